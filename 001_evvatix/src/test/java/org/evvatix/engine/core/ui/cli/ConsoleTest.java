/*
 * Registers one command and checks how Console.execute handles lines. The first word picks the
 * command and extra spaces are dropped. Each line is echoed with "> ", and a CommandException's
 * message is written. A false result writes the man page, an unknown name writes an error, and a
 * blank line writes nothing.
 */
package org.evvatix.engine.core.ui.cli;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConsoleTest {
	
	@Test
	public void linesReachTheNamedCommandAndProblemsAreWritten() {
		List<String[]> calls = new ArrayList<String[]>();
		Console console = new Console();
		console.getCommands().add(new Executable() {
			public boolean execute(String[] args) throws CommandException {
				calls.add(args);
				if(args.length < 2) throw new CommandException("frametime needs true or false");
				return args[1].equals("true");
			}
			public String getManPage() {return "frametime true|false";}
			public String getName() {return "frametime";}
		});
		
		assertTrue(console.execute(" frametime  true"));
		assertArrayEquals(new String[] {"frametime", "true"}, calls.get(0));
		assertFalse(console.execute("frametime"));
		assertFalse(console.execute("frametime no"));
		assertFalse(console.execute("position true"));
		assertFalse(console.execute("   "));
		// Only three lines reach the command: "position" and the blank line never do.
		assertEquals(3, calls.size());
		assertEquals(Arrays.asList("> frametime  true", "> frametime", "frametime needs true or false", "> frametime no", "frametime true|false",
				"> position true", "Unknown command: position"), console.getLines());
	}
}
