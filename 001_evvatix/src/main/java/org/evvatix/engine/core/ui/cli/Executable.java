package org.evvatix.engine.core.ui.cli;

/**
 * A console command. A typed line reaches execute split on spaces, the command's own name first;
 * the display also calls execute({"render"}) once a frame so that a command can draw.
 */
public interface Executable {
	
	public boolean execute(String[] args) throws CommandException;
	
	public String getManPage();
	
	public String getName();
}
