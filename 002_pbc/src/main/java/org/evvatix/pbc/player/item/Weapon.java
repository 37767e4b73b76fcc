/*
 * Weapon items whose firing is driven by the weapon_spec object of their type's JSON. The
 * constructor may append an Equip button and store its menu index in a static field that every
 * Weapon shares. Each attack call asks the type's fire timer for permission, then spawns
 * projectiles into the current room and plays the fire sound once.
 */
package org.evvatix.pbc.player.item;

import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.player.WeaponStatic;
import org.evvatix.pbc.projectile.SpriteProjectile;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.ui.button.Button;

/**
 * The player can own Weapons and use them.
 * 
 */
public class Weapon extends Item
{
	/** The index of the equip button in the item menu. */
	public static int buttonItemMenuPos;
	
	/**
	 * Constructor
	 */
	public Weapon(double[] position, ItemType type)
	{
		super(position, type);
		if (type.getJSON().getBody().getObject("weapon_spec").getValue("can_equip").getBooleanValue())
		{
			Button button = this.getStandardButton("Equip", this.player.getInventory());
			
			// The button is placed at the end of the menu: with three buttons already there it
			// goes to y = 45 and buttonItemMenuPos becomes 3. The length is read before addButton
			// grows the menu, so the index matches the new button.
			button.setPosition(0, 15 * this.itemMenu.length);
			Weapon.buttonItemMenuPos = this.itemMenu.length;
			this.addButton(button);
		}
	}
	/**
	 * An index outside the menu throws ArrayIndexOutOfBoundsException.
	 */
	public Button getButton (int index)
	{
		return this.itemMenu[index];
	}
	/**
	 * Makes the weapon shoot.
	 */
	public void attack()
	{
		// The literal string "null" means the weapon fires nothing, and the timer is then not
		// consulted.
		if (!this.type.getJSON().getBody().getObject("weapon_spec").getValue("projectile").getStringValue().equals("null"))
		{
			// The timer lives on the WeaponType, so all Weapons of one type share one rate of
			// fire. The cast throws if the type is not a WeaponType.
			if (((WeaponType) this.type).getFireTimer().time())
			{
				// One volley spawns this amount at every spawn position; for example, 3 with 2
				// positions gives 6 projectiles.
				for (int i = 0; i < this.type.getJSON().getBody().getObject("weapon_spec").getValue("projectile_spawn_amount").getIntegerValue(); i++)
				{
					for (int c = 0; c < this.type.getJSON().getBody().getObject("weapon_spec").getArray("projectile_spawn_pos").length(); c++)
					{
						JSONObject posObject = this.type.getJSON().getBody().getObject("weapon_spec").getArray("projectile_spawn_pos").getO(c);
						
						// The forward vector (0,0,-1) is tilted about y by a random angle up to
						// half of spread, then turned about z by a random 0-360 degrees. This
						// scatters shots in a cone; a spread of 10 tilts at most 5 degrees.
						double spread = Math.random() * (this.type.getJSON().getBody().getObject("weapon_spec").getValue("spread").getFloatValue() / 2);
						double srx = Math.toRadians(spread);
						double srz = Math.toRadians(Math.random() * 360);
						double[][] spreadMatrix = new double[4][4];
						spreadMatrix[0] = new double[]{Math.cos(srx), 0, -Math.sin(srx),0};
						spreadMatrix[1] = new double[]{0, 1, 0, 0};
						spreadMatrix[2] = new double[]{Math.sin(srx), 0, Math.cos(srx), 0};
						spreadMatrix[3] = new double[]{0, 0, 0, 1};
						double[] dir = MathAddons.vmMultiplication(new double[]{0, 0, -1, 0}, spreadMatrix);
						spreadMatrix[0] = new double[]{Math.cos(srz), Math.sin(srz), 0, 0};
						spreadMatrix[1] = new double[]{-Math.sin(srz), Math.cos(srz), 0, 0};
						spreadMatrix[2] = new double[]{0, 0, 1, 0};
						spreadMatrix[3] = new double[]{0, 0, 0, 1};
						// Spawn point and direction are given in weapon space and converted by
						// WeaponStatic.
						double[] pos1 = WeaponStatic.getTranslatedPoint(new double[]{posObject.getValue("x").getFloatValue(), posObject.getValue("y").getFloatValue(), posObject.getValue("z").getFloatValue(), 1});
						double[] dir1 = WeaponStatic.getTranslatedDirection(MathAddons.vmMultiplication(dir, spreadMatrix));
						spreadMatrix = null;
						
						Room.CURRENT_ROOM.getProjectiles().add(new SpriteProjectile(false, SuperProjectile.COLLISION_ROOM_AND_ENTITY, pos1, dir1, SuperProjectile.PROJECTILE_TYPES.get(this.type.getJSON().getBody().getObject("weapon_spec").getValue("projectile").getStringValue())));
					}
				}
				if (!this.type.getJSON().getBody().getObject("weapon_spec").getValue("fire_audio").getStringValue().equals("null"))
				{
					AudioHandler.INSTANT_AUDIO.addAudio(AudioThread.AUDIO_PLAIN, AudioHandler.AUDIO_MAP.get(this.type.getJSON().getBody().getObject("weapon_spec").getValue("fire_audio").getStringValue()));
				}
			}
		}
	}
}
