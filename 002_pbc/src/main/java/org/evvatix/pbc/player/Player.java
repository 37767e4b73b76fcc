/*
 * Keeps the player's health, water and food levels, equipped weapon, inventory and pending scratch
 * marks. simulate() drains food and water on each call, then drains health once either is empty,
 * and switches the game to the game-over state when health reaches zero. render2D() draws the
 * weapon overlay, scratch marks, status bars, inventory and the room-change fade. render3D()
 * advances and prepares the equipped weapon. reset() returns all of this to a fresh start.
 */
package org.evvatix.pbc.player;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.entities.ScratchMark;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.player.item.WeaponType;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;

public class Player {

    /**
     * Levels are fractions where 1 is full; the setter caps them at 1, and simulate() keeps food
     * and water at 0 or above.
     */
    private float health = 1f;
    private float water = 1f;
    private float food = 1f;

    private Weapon equippedWeapon;
    private Inventory inventory;

    private volatile ArrayList<ScratchMark> scratchList = new ArrayList<ScratchMark>();

    public float getHealth() { return health; }
    public float getWater() { return water; }
    public float getFood() { return food; }
    public Weapon getEquippedWeapon() { return equippedWeapon; }
    public Inventory getInventory() { return inventory; } 
    
    public Player(PBCMain mainClass) {
        this.inventory = new Inventory(PBCMain.main, this);
    }

    /**
     * A non-null weapon refreshes the weapon light and state and may play its equip sound; null
     * instead switches the room's player light off.
     */
    public Player setEquippedWeapon(Weapon weapon) {
        equippedWeapon = weapon;

        if (weapon != null) {
            WeaponStatic.updateLight(equippedWeapon);
            WeaponStatic.reset();

            // The literal string "null" in equip_audio means the weapon has no equip sound.
            if (!equippedWeapon.getItemType().getJSON().getBody().getObject("weapon_spec").getValue("equip_audio").getStringValue().equals("null")) {
                AudioHandler.INSTANT_AUDIO.addAudio(AudioThread.AUDIO_PLAIN, AudioHandler.AUDIO_MAP.get(equippedWeapon.getItemType().getJSON().getBody().getObject("weapon_spec").getValue("equip_audio").getStringValue()));
            }
        }
        else
            Room.CURRENT_ROOM.setPlayerLightActive(false);
        return this;
    }

    /**
     * Only the upper bound is enforced, so 1.5 becomes 1 while a negative value is stored as
     * given.
     */
    public Player setPlayerLevels(float health, float water, float food) {
        this.health = health <= 1f ? health : 1f;
        this.water = water <= 1f ? water : 1f;
        this.food = food <= 1f ? food : 1f;
        return this;
    }

    public Player scratch() {
        scratchList.add(new ScratchMark());
        AudioHandler.INSTANT_AUDIO.addAudio(AudioThread.AUDIO_PLAIN, AudioHandler.AUDIO_MAP.get("ingame/player/punch"));
        return this;
    }

    public void reset() {
        // Passing null here also switches off the player light.
        this.setPlayerLevels(1f, 1f, 1f).setEquippedWeapon(null);
        WeaponStatic.reset();
        inventory.clear();
        scratchList.clear();
    }

    public void simulate() {
        // Gamemode drain values are divided by 60 per call; with drain_food 0.01, a full bar
        // empties after about 6000 calls.
        food -= (PBCMain.main.getGamemode().getJSON().getBody().getValue("drain_food").getFloatValue() / 60f);
        water -= (PBCMain.main.getGamemode().getJSON().getBody().getValue("drain_water").getFloatValue() / 60f);

        food = food >= 0f ? food : 0f;
        water = water >= 0f ? water : 0f;

        // Health only drains while food or water is empty.
        if (food <= 0 || water <= 0) {
            health -= (PBCMain.main.getGamemode().getJSON().getBody().getValue("drain_health").getFloatValue() / 60f);
            if (health <= 0) {
                health = 0f;

                // Food is checked first, so when both are empty the recorded cause is hunger.
                if (food <= 0f) {
                    GameOverScreen.gameOverScreen.setDeathText(Room.CURRENT_ROOM.getRoomIndex() - 1, PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getIntegerValue(), Entity.killedEntities, "hunger");
                }
                else if (water <= 0f) {
                    GameOverScreen.gameOverScreen.setDeathText(Room.CURRENT_ROOM.getRoomIndex() - 1, PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getIntegerValue(), Entity.killedEntities, "thirst");
                }
                AudioHandler.BACKGROUND_AUDIO.clear();
                PBCMain.main.setGameState(PBCMain.GAMESTATE_GAMEOVER);
            }
        }
    }


    public void render2D() {
        float width = PBCMain.main.getOptions().getBody().getValue("screen_width").getFloatValue();
        float height = PBCMain.main.getOptions().getBody().getValue("screen_height").getFloatValue();
        // Texture coordinates select a strip of the overlay texture, which is sampled in columns
        // 1/30 wide.
        float[] back = new float[] {0.9333334f, 0, 0.9666667f, 0, 0.9666667f, 1, 0.9333334f, 1};

        WeaponStatic.renderOverlay(equippedWeapon);

        // render scratchmarks and remove the finished ones from the list
        {
            // Finished marks are gathered first and removed after the loop, because removing them
            // while iterating the list would throw.
            ArrayList<ScratchMark> remList = new ArrayList<ScratchMark>();
            for (ScratchMark s : scratchList) {
                if(!s.render())
                    remList.add(s);
            }
            scratchList.removeAll(remList);
            remList = null;
        }

        // render gui
        {
            OpenGLWorker.render2d(GL11.GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {0f, 0f, width, 0, width, 10, 0, 10}, back); // background
            OpenGLWorker.render2d(GL11.GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {0f, 10, 200, 10, 200, 40, 0, 40}, back); // background text

            // The bar width is width * roomIndex / length; with width 1000, length 10 and room
            // index 3 it is 300.
            OpenGLWorker.render2d(GL11.GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {0f, 0f, width * (1f / PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getFloatValue() * (Room.CURRENT_ROOM.getRoomIndex())), 0, width * (1f / PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getFloatValue() * (Room.CURRENT_ROOM.getRoomIndex())), 10, 0, 10}, new float[] {0f, 0f, 1f / 30f, 0f, 1f / 30f, 1f, 0f, 1f}); // progress-bar
            // The bar is 200 pixels wide at full health, so a health of 0.5 draws 100.
            OpenGLWorker.render2d(GL11.GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {0f, 10, 200 * health, 10, 200 * health, 40, 0, 40}, new float[] {1f / 30f, 0f, 2f / 30f, 0f, 2f / 30f, 1f, 1f / 30f, 1f}); // health-bar
        }

        // render inventory
        inventory.render();

        // play room transition effect
        if (Room.CURRENT_ROOM.getRoomChangeBlur() != 0f) {
            PBCMain.SHADERS.get("overlay/black_alpha").bind();
            GL20.glUniform1i(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/black_alpha").getId(), "texture"), 0);
            GL20.glUniform1f(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/black_alpha").getId(), "index"), Room.CURRENT_ROOM.getRoomChangeBlur());
            GL20.glUniform1f(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/black_alpha").getId(), "index_max"), 1f);
            GL20.glUniform1f(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/black_alpha").getId(), "x_size"), width);
            GL20.glUniform1f(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/black_alpha").getId(), "y_size"), height);
            // A square as wide as the screen, moved up by (width-height)/2, covers the screen
            // centred vertically; at 1280x720 it starts at y -280.
            OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/blank"), 0, (int) -((width - height) / 2f), (int) width, (int) width);
            PBCMain.SHADERS.get("overlay/black_alpha").release();

            // render room transition text
            if (Room.CURRENT_ROOM.getRoomTextTick() > 0) {
                PBCMain.main.getBigFont().render((byte) 0, (byte) 0, (int) width / 2, (int) height / 2, 20, 60, 1, new float[] {1f, 1f, 1f, 1f}, Room.CURRENT_ROOM.getRoom().getJSON().getBody().getValue("room_text").getStringValue());
            }
        }
    }

    public void render3D() {
        if (equippedWeapon != null) {
            // The weapon's type string from its spec sets how it is simulated before it is
            // pre-rendered; nothing runs when no weapon is equipped.
            WeaponStatic.simulate(((WeaponType) equippedWeapon.getItemType()).getJSON().getBody().getObject("weapon_spec").getValue("type").getStringValue());
            WeaponStatic.preRender(equippedWeapon);
        }
    }
}
