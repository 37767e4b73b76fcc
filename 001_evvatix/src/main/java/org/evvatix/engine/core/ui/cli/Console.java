package org.evvatix.engine.core.ui.cli;

import java.util.ArrayList;

/**
 * The commands and the text of the game's console. Needs no GL: the display draws getLines().
 */
public class Console {
	
	private ArrayList<Executable> commands = new ArrayList<Executable>();
	private ArrayList<String> lines = new ArrayList<String>();
	
	public ArrayList<Executable> getCommands() {
		return commands;
	}
	
	/**
	 * Everything written to the console, oldest first.
	 */
	public ArrayList<String> getLines() {
		return lines;
	}
	
	/**
	 * Adds text to the console, one line per "\n" separated part.
	 */
	public void write(String text) {
		for(String line : text.split("\n", -1))
			lines.add(line);
	}
	
	/**
	 * Runs a typed line: it is echoed after "> ", split on spaces and handed whole to the command
	 * whose name is its first word ("frametime true" gives {"frametime", "true"}). An unknown name
	 * writes "Unknown command: NAME", a CommandException its message, and a false return the command's
	 * manual page. A blank line does nothing.
	 *
	 * @return Whether a command ran and returned true.
	 */
	public boolean execute(String line) {
		
		String[] args = line.trim().split(" +");
		
		if(args[0].isEmpty())
			return false;
		
		write("> " + line.trim());
		
		for(int i = 0;i < commands.size();i++) {
			
			Executable command = commands.get(i);
			
			if(command.getName().equals(args[0])) {
				
				try {
					if(command.execute(args))
						return true;
					
					write(command.getManPage());
				}catch(CommandException e) {
					write(String.valueOf(e.getMessage()));
				}
				return false;
			}
		}
		
		write("Unknown command: " + args[0]);
		return false;
	}
}
