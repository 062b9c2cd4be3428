/*
 * Empty public class that declares no fields, methods or behavior.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

public class VastController {
}
