package com.nordano.smart.assistant.utils;

/**
 * Listener interface for performing search
 * 
 */
public interface SearchPerformListener {

	public void performSearch();
}
