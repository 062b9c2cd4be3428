/*
 * Empty interface with no members, so implementers have nothing to provide.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

public interface ParsingContext {	
}
