/*
 * Puts stray .DS_Store files into each folder the loaders scan and copies an entity JSON and a
 * projectile JSON into new extra subfolders. It then runs the five loaders with System.err
 * captured and deletes what it wrote. Finally it checks that nothing printed a
 * NullPointerException, that the stray files were not counted and that the copies loaded under
 * their subfolder path.
 */
package org.evvatix.pbc.main;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.player.item.ItemType;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.junit.Test;

/** The start-up loading, of folders that hold more than the game's own files, as a copy of it can. */
public class LoadingTest {
	
	@Test
	public void strayFilesArePassedOverAndSubfoldersLoadUnderTheirPath() throws Exception {
		// Every written file is recorded, so the finally block removes it even when a loader
		// throws.
		List<File> made = new ArrayList<File>();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// The metadata file a Mac leaves in each folder it opened.
			for(String folder : new String[] {"assets/img", "assets/gamemodes", "assets/items/generic_items", "assets/projectiles", "entities"})
				made.add(write(folder + "/.DS_Store", "Bud1"));
			made.add(write("entities/extra/lurker.json", Files.readString(new File("entities/crawler.json").toPath())));
			made.add(write("assets/projectiles/extra/dart.json", Files.readString(new File("assets/projectiles/pellet.json").toPath())));
			// The error stream is redirected only after writing, so the buffer holds loader output
			// alone.
			System.setErr(new PrintStream(printed, true));
			SpriteHandler.loadAllTextures();
			Gamemode.loadAll();
			ItemType.loadAll();
			SuperProjectile.loadJSONs();
			Entity.loadJSONs();
		} finally {
			System.setErr(err);
			for(File f : made) {
				f.delete();
				// Each extra folder held one file, so it is empty now and File.delete can remove
				// it.
				if(f.getParentFile().getName().equals("extra")) f.getParentFile().delete();
			}
		}
		assertFalse(printed.toString(), printed.toString().contains("NullPointerException"));
		assertNotNull(SpriteHandler.TEXTURES.get("gui/title"));
		// The folder is listed after cleanup, so equal counts mean the .DS_Store was passed over;
		// the same holds for the items below.
		assertEquals(new File("assets/gamemodes").list().length, Gamemode.GAMEMODES.size());
		assertEquals(new File("assets/items/generic_items").list().length, ItemType.ITEM_MAP.size());
		assertTrue(Entity.ENTITY_JSON_READERS.containsKey("extra/lurker"));
		assertTrue(SuperProjectile.PROJECTILE_TYPES.containsKey("extra/dart"));
	}
	
	private static File write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}
}
