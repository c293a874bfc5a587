/*
 * Empty final class with no fields, methods or declared constructors.
 */
package com.raltatia.sdk.framework;

public final class FrameworkMarker {}
