/*
 * Forwards the action and pointer coordinates to the wrapped MotionEvent without changing them.
 * The constructor and field are protected, so outside code outside this package gets an instance
 * only through wrap.
 */
package com.telredex.app.iconshop.maker;

import android.view.MotionEvent;

/**
 * Thin wrapper over a MotionEvent for the crop viewer's touch handling: the action and the
 * coordinates of the first pointer or of a pointer by index.
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	/**
	 * The raw action, pointer index bits included; callers mask it themselves.
	 */
	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	/**
	 * pointerIndex must be below the event's pointer count; it is passed straight through.
	 */
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
