package org.evvatix.pbc.main;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.evvatix.pbc.GameHarness;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.junit.Test;

/** Quit ends the program. The game runs in a child JVM, as its System.exit would end this one. */
public class QuitTest {
	
	/** The child: starts the game, clicks Quit, and exits with 2 if the game is still running after a minute. */
	public static class ClickQuit {
		public static void main(String[] args) throws Exception {
			try {
				GameHarness.start("false", "false");
				GameHarness.click((Button) GameHarness.field(MainMenu.mainMenu, "quit"));
				GameHarness.sleep(60000);
			} finally {
				System.exit(2);
			}
		}
	}
	
	@Test
	public void quitEndsTheProgram() throws Exception {
		File log = Files.createTempFile("pbc-quit", ".log").toFile();
		Process game = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + Files.createTempDirectory("pbc-home"),
				ClickQuit.class.getName())
				.directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue("the game did not end in time", game.waitFor(180, TimeUnit.SECONDS));
			assertEquals(Files.readString(log.toPath()), 0, game.exitValue());
		} finally {
			game.destroyForcibly();
		}
	}
}
