package com.garvevo.mobilesdk.publisher.vast.parsing;

/**
 * Handles the VAST elements a Parser dispatches to it.
 */
public interface ElementHandler {
}
