package com.nordano.smart.assistant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
