/*
 * Written by Input.deliver before each event is dispatched, and read through Input.getPointer.
 */
package com.privalor.basket;

/**
 * Where a pointer is, in view units from the top-left corner, y down.
 */
public class Pointer {
	public float x;
	public float y;
}
