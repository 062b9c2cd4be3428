package com.garvevo.mobilesdk.publisher.vast.parsing;

/**
 * Thrown when a VAST document cannot be parsed.
 */
public class XMLSAXParserException extends Exception {
}
