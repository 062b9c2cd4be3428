package com.garvevo.mobilesdk.publisher.bridge.controllers;

/**
 * Base of the bridge controllers.
 */
public class Controller {

	/**
	 * A width and height in pixels.
	 */
	public static class Dimensions {
		/**
		 * Plain mutable fields. Both are 0 until assigned.
		 */
		public int width;
		public int height;
	}
}
