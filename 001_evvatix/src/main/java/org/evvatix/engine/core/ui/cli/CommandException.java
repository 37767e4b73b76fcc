package org.evvatix.engine.core.ui.cli;

/**
 * Thrown by a command that cannot run; the console shows its message.
 */
public class CommandException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public CommandException(String message) {
		super(message);
	}
}
