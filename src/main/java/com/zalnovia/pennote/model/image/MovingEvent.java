/*
 * Subclass of AbstractImageEvent with no state or behaviour of its own.
 */
package com.zalnovia.pennote.model.image;

public class MovingEvent extends AbstractImageEvent {

	public MovingEvent(ImageEvent parentEvent) {
		super(parentEvent);
	}

}
