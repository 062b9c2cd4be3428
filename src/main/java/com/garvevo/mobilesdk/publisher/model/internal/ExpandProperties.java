package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Properties of an MRAID expand request.
 */
public class ExpandProperties {
}
