/*
 * Declares an XML parser that takes an input stream, may throw XMLSAXParserException, and lets
 * element handlers be registered and unregistered.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import java.io.InputStream;

public interface Parser {
	
	public void parse(InputStream xmlInputStream) throws XMLSAXParserException;
	
	public void registerHandler(ElementHandler handler);
	
	public void unRegisterHandler(ElementHandler handler);
}
