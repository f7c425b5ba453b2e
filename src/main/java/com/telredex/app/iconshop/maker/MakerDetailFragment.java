/*
 * An empty class with no fields, methods or behaviour.
 */
package com.telredex.app.iconshop.maker;

public class MakerDetailFragment {}
