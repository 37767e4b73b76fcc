/*
 * Keeps a line's info, its fixed controls (looked up by type), an open flag, and listeners, which
 * fire() calls one by one on the caller's thread.
 */
package org.evvatix.stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Stand-in for a sound device on machines without one: what the stand-in mixer and its lines
 * share as Java Sound lines (line info, open state, controls and line listeners).
 */
abstract class StubLine implements Line {
	
	private final Line.Info info;
	private final Control[] controls;
	private final List<LineListener> listeners=new CopyOnWriteArrayList<LineListener>();
	
	protected volatile boolean open=false;
	
	protected StubLine(Line.Info info, Control... controls) {
		this.info=info;
		this.controls=controls;
	}
	
	@Override
	public Line.Info getLineInfo() {
		return info;
	}
	
	@Override
	public boolean isOpen() {
		return open;
	}
	
	@Override
	public Control[] getControls() {
		return controls.clone();
	}
	
	@Override
	public boolean isControlSupported(Control.Type type) {
		for(Control c:controls) if(c.getType()==type) return true;
		return false;
	}
	
	@Override
	public Control getControl(Control.Type type) {
		for(Control c:controls) if(c.getType()==type) return c;
		throw new IllegalArgumentException("Unsupported control type: "+type);
	}
	
	@Override
	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}
	
	protected void fire(LineEvent.Type type, long position) {
		LineEvent event=new LineEvent(this,type,position);
		for(LineListener l:listeners) l.update(event);
	}
}
