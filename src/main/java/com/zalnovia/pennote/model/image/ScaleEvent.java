/*
 * Subclass of AbstractImageEvent with no state or behaviour of its own.
 */
package com.zalnovia.pennote.model.image;

public class ScaleEvent extends AbstractImageEvent {

	public ScaleEvent(ImageEvent parentEvent) {
		super(parentEvent);
	}

}
