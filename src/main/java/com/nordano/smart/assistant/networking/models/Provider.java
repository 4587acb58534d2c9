package com.nordano.smart.assistant.networking.models;

/**
 * An operator in the server's operator list; only its type is needed to parse that reply.
 */
public class Provider {
}
