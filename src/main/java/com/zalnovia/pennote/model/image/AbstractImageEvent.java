/*
 * Base for notepad events that act on an image. It holds the image event it belongs to and a
 * position that stays null until setPosition is called.
 */
package com.zalnovia.pennote.model.image;

import com.zalnovia.pennote.model.NotepadEvent;

public abstract  class AbstractImageEvent implements NotepadEvent {

	protected ImageEvent parentEvent;
	protected ImageEvent.Position position;
	
	public AbstractImageEvent(ImageEvent parentEvent) {
		super();
		this.parentEvent = parentEvent;
	}

	public ImageEvent getParentEvent() {
		return parentEvent;
	}
	
	public void setPosition(ImageEvent.Position position) {
		this.position = position;
	}
	
	public ImageEvent.Position getPosition() {
		return this.position;
	}
}
