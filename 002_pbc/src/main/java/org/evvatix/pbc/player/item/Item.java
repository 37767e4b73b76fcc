package org.evvatix.pbc.player.item;

import static org.lwjgl.opengl.GL11.*;
import static org.evvatix.engine.core.MathAddons.*;

import java.awt.event.ActionListener;

import org.lwjgl.input.Keyboard;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.col.CollisionAnswer;
import org.evvatix.pbc.col.MoveHandler;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.player.Player;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.pbc.rooms.RoomObject;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.texture.DepthSprite;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.ui.button.Button;

/**
 * An item exists both as a 3D sprite in the room and as a 2D icon in the inventory. The
 * constructor keeps the given position array itself, so setWorldPos writes into the caller's array
 * until updateItem3D first replaces it.
 */
public class Item implements RoomObject{

	public static final int INVENTORY_ITEM_WIDTH=40,
			INVENTORY_ITEM_HEIGHT=40,
			INVENTORY_WEAPON_WIDTH=40,
			INVENTORY_WEAPON_HEIGHT=100;
		/**
		 * Compared against distanceToPlayer, which updateItem3D measures in the same units as the
		 * room positions.
		 */
		public static final float ITEM_PICKUP_RANGE=0.11f;
		
		protected boolean grabbed;
		
		protected int arrayX, arrayY, usages;
		
		protected double distanceToPlayer;
		
		public boolean isGrabbed() {
			return grabbed;
		}
		public int getArrayX() {
			return arrayX;
		}
		public int getArrayY() {
			return arrayY;
		}
		@Override
		public double getLengthToPlayer() {
			return distanceToPlayer;
		}
		public ItemType getItemType() {
			return type;
		}
		public double[] getPosition() {
			return position;
		}
		protected DepthSprite sprite;
		
		protected ItemType type;
		
		protected Player player;
		
		protected double[] position;
		
		protected Button[] itemMenu=new Button[0];
		
		/**
		 * The getStandardButton() method returns a new instance of a preprogrammed button set for items.
		 * @param buttonName the button name.
		 * @param toAdd the action listener of the button.
		 * @return the standard button with the given name and action listener.
		 */
		public static Button getStandardButton(String buttonName, ActionListener toAdd) {
			// The steps are 1/800 and 1/600, so the coordinates below are pixel positions in an
			// 800x600 texture. For example, tw*600 = 0.75 and th*90 = 0.15.
			float tw=0.00125f, th=0.0016666666666667f;
			Button ret=new Button(0, toAdd);
			ret.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
			ret.setButtonText(buttonName);
			ret.setButtonDynamicFont(PBCMain.main.getButtonMainFont());
			// Four quads of four corners each. The first and last quads are identical, and every
			// quad is 100x15 pixels, matching setSize below.
			ret.setButtonTextureCoordinates(new float[] {
					tw*600, th*90,
					tw*700, th*90,
					tw*700, th*105,
					tw*600, th*105,
					
					tw*700, th*90,
					tw*800, th*90,
					tw*800, th*105,
					tw*700, th*105,
					
					tw*600, th*105,
					tw*700, th*105,
					tw*700, th*120,
					tw*600, th*120,
					
					tw*600, th*90,
					tw*700, th*90,
					tw*700, th*105,
					tw*600, th*105
			});
			// The 15-pixel height is also the vertical step the constructor uses to stack the menu
			// buttons.
			ret.setSize(100, 15);
			return ret;
		}
		/**
		 * Constructs a new Item with the given parameters. </br>
		 * @param pos The world position.
		 * @param type The item type.
		 */
		public Item(double[] pos, ItemType type) {
			this.type=type;
			this.position=pos;
			player=PBCMain.main.getPlayer();
			try{
				// If the sprite cannot be loaded, the error is printed and construction continues
				// without a sprite.
				sprite=SpriteHandler.loadGivenDepthSprite(type.json.getBody().getValue("sprite").getStringValue());
			}catch(Exception e) {
				System.err.println("Error: The given sprite for "+type.getName()+" does not exist or is not set correctly.");
			}
			
			// Each button's y is taken from itemMenu.length before it is added, so the buttons
			// stack downward in the order added. With Use and Information present, Drop sits at
			// y=30. Drop is always added, and always last.
			Button use, info, drop;
			if(type.getJSON().getBody().getValue("can_use").getBooleanValue()) {
				use=getStandardButton("Use", player.getInventory());
				use.setPosition(0, itemMenu.length*15);
				this.addButton(use);
			}
			if(type.getJSON().getBody().getValue("info")!=null) {
				info=getStandardButton("Information", player.getInventory());
				info.setPosition(0, itemMenu.length*15);
				this.addButton(info);
			}
			drop=getStandardButton("Drop", player.getInventory());
			drop.setPosition(0, itemMenu.length*15);
			this.addButton(drop);
		}
		
		/**
		 * The used() method calls to use the item (which translates to a usages++ and if usages=>uses) and will return true of false depending on
		 * if the item is now supposed to be deleted or not.
		 * @return deleted if the item is now supposed to be deleted or not.
		 */
		public boolean used() {
			// The count is raised before the comparison, so "uses": 1 deletes the item on its
			// first use, and a value of 0 or less does too.
			usages++;
			if(usages>=type.json.getBody().getObject("use_spec").getValue("uses").getIntegerValue()) {
				return true;
			}
			return false;
		}
		/**
		 * Sets the array position to the given values.
		 * @param x the array X value.
		 * @param y the array Y value.
		 * @return itself for chaining.
		 */
		public Item setArrayPos(int x, int y) {
			arrayX=x;
			arrayY=y;
			return this;
		}
		/**
		 * Sets the position to the given coordinates.
		 * @param x sets the x position.
		 * @param y sets the y position.
		 * @param z sets the z position.
		 * @return itself for chaining.
		 */
		public Item setWorldPos(float x, float y, float z) {
			position[0]=x;
			position[1]=y;
			position[2]=z;
			return this;
		}
		/**
		 * The addButton() method adds an additional button to the item for the player to use (and so the buttons have to be set before
		 * the item-menu is rendered).
		 * @param button the button to add.
		 * @return itself for chaining.
		 */
		public Item addButton(Button button) {
			// The array grows by one on every call. Insertion order is the menu order and the
			// stacking order.
			Button[] cache=itemMenu.clone();
			itemMenu=new Button[cache.length+1];
			for(int i=0; i<cache.length; i++) {
				itemMenu[i]=cache[i];
			}
			itemMenu[itemMenu.length-1]=button;
			return this;
		}
		/**
		 * The onRightClick() method is called to do stuff when the item was right-clicked.
		 */
		public void onRightClick(){ 
			// The inventory gets the menu owner before the buttons that act for it.
			player.getInventory().setMenuItem(this);
			player.getInventory().setItemMenu(itemMenu);
		}
		/**
		 * The render2d() mehtod is called to render the 2D representation of this item.
		 */
		public void render2d(){
			// The same sprite serves both the 2D and 3D paths, which need 2- and 3-component
			// texture coordinates. The coordinates are rebuilt only when the mode actually
			// changes.
			if(sprite.getTexCoordDimensions()!=2) {
				sprite.setTexCoordDimensions(2);
				sprite.updateCurrentTexCoords();
			}
			sprite.tick();
			// This is an exact class comparison, so only WeaponType itself gets the tall 40x100
			// slot. Any other type, including a subclass, gets 40x40.
			if(type.getClass()==WeaponType.class) {
				OpenGLWorker.render2d(GL_QUADS, sprite.getTexture(), 
						new int[] {0, 0, 
								INVENTORY_WEAPON_WIDTH, 0, 
								INVENTORY_WEAPON_WIDTH, INVENTORY_WEAPON_HEIGHT, 
								0, INVENTORY_WEAPON_HEIGHT}, 
						sprite.getCurrentSprite());
			}else {
				OpenGLWorker.render2d(GL_QUADS, sprite.getTexture(), 
						new int[] {0, 0, 
								INVENTORY_ITEM_WIDTH, 0, 
								INVENTORY_ITEM_WIDTH, INVENTORY_ITEM_HEIGHT, 
								0, INVENTORY_ITEM_HEIGHT}, 
						sprite.getCurrentSprite());
			}
		}
		/**
		 * The render() mehtod is called to render the 3D representation of this item.
		 * @param camera the camera to use to determine rotation.
		 */
		@Override
		public void render(StandardCamera camera){
			if(sprite.getTexCoordDimensions()!=3) {
				sprite.setTexCoordDimensions(3);
				sprite.updateCurrentTexCoords();
			}
			// The sprite is drawn half its height above the stored position. The position itself
			// is left unchanged.
			sprite.setX((float)position[0]).setY((float)position[1]+sprite.getHeight()/2).setZ((float)position[2]);
			sprite.tick();
			float[] vertices=sprite.getVertexArray(SpriteHandler.getRotationMode(type.json.getBody().getValue("sprite_rotationmode").getStringValue()),
					camera.getCameraRotationVariables("yaw"), camera.getCameraRotationVariables("pitch"));
			// The normal is (v2-v0) x (v1-v0). Swapping the operands flips the normal and so which
			// side is lit.
			float[] normal=normalize(cross(new float[] {
					vertices[6]-vertices[0], vertices[7]-vertices[1], vertices[8]-vertices[2]
			}, new float[] {
					vertices[3]-vertices[0], vertices[4]-vertices[1], vertices[5]-vertices[2]
			}));
			float[] texCoords=sprite.getCurrentSprite();
			
			glBindTexture(GL_TEXTURE_2D, sprite.getTexture().getTextureId());
			glBegin(GL_QUADS);
				for(int i=0; i<4; i++) {
					glNormal3f(normal[0], normal[1], normal[2]);
					// Three components per corner, because render forced the sprite to 3D texture
					// coordinates above.
					glTexCoord3f(texCoords[i*3], texCoords[i*3+1], texCoords[i*3+2]);
					glVertex3f(vertices[i*3], vertices[i*3+1], vertices[i*3+2]);
				}
			glEnd();
		}
		/**
		 * The updateItem3D() method is called to update the 3D position (gravity and collision) and if the
		 * player is in range and decides to interact then it will be picked up. 
		 * @param playerPos the player position.
		 * @return if the item was picked up.
		 */
		public boolean updateItem3D(double[] playerPos) {
			//collision handling
			double[] temp=position.clone();
			int i;
			JSONObject gravity=Room.CURRENT_ROOM.getRoom().getJSON().getBody().getObject("gravity");
			double[] gravityV=new double[] {
					gravity.getValue("x").getFloatValue()*10,
					gravity.getValue("y").getFloatValue()*10,
					gravity.getValue("z").getFloatValue()*10
			};
			// The room's gravity components are multiplied by 10, then passed with 60 to
			// vnSafeDivision to give this update's gravity step.
			gravityV=vnSafeDivision(60, gravityV);
			// Worked out on a local copy: other threads, such as saving, read the field, which
			// gets only the settled position.
			double[] position=vvAddition(this.position, gravityV);
			gravityV=null;
			// This is the movement actually applied this update, taken after gravity. It is passed
			// to every collision test below.
			double[] dir=vvSubtraction(position, temp);
			// The mesh holds 9 values per triangle (three xyz corners). The normals also hold 9
			// per triangle, one per corner, and the thicknesses hold 3. A trailing partial
			// triangle is dropped by the integer division.
			for(i=0; i<Room.CURRENT_ROOM.getRoom().getCollisionMesh().size()/9; i++) {//checks every triangle
				double triangle[][]=new double[3][3];
				triangle[0]=new double[] {//x, y, z
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+1), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+2)};
				triangle[1]=new double[] {//x, y, z
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+3), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+4), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+5)};
				triangle[2]=new double[] {//x, y, z
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+6), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+7), 
					Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+8)};
				double collisionBox[][]=new double[2][3];
				// These bounding-box tests are a cheap rejection made before the costlier
				// MoveHandler.collide call. Each reads collision_offset from the options.
				collisionBox[0]=new double[] {//min: x, y, z
					Math.min(Math.min(triangle[0][0], triangle[1][0]), Math.min(triangle[1][0], triangle[2][0])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), 
					Math.min(Math.min(triangle[0][1], triangle[1][1]), Math.min(triangle[1][1], triangle[2][1])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), 
					Math.min(Math.min(triangle[0][2], triangle[1][2]), Math.min(triangle[1][2], triangle[2][2])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue()};
				double[] minOff=vvSubtraction(collisionBox[0], position);
				if(!(Math.min(Math.min(minOff[0], minOff[1]), Math.min(minOff[2], minOff[1]))<=0)) {
					minOff=null;
					continue;
				}
				minOff=null;
				collisionBox[1]=new double[] {//max: x, y, z
					Math.max(Math.max(triangle[0][0], triangle[1][0]), Math.max(triangle[1][0], triangle[2][0])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), 
					Math.max(Math.max(triangle[0][1], triangle[1][1]), Math.max(triangle[1][1], triangle[2][1])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), 
					Math.max(Math.max(triangle[0][2], triangle[1][2]), Math.max(triangle[1][2], triangle[2][2])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue()};
				double[] maxOff=vvSubtraction(position, collisionBox[1]);
				if(!(Math.min(Math.min(maxOff[0], maxOff[1]), Math.min(maxOff[2], maxOff[1]))<=0)) {
					maxOff=null;
					continue;
				}
				maxOff=null;
				collisionBox=null;
				double[][] normal=new double[3][3];
				normal[0]=normalize(new double[] {//x, y, z
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+1), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+2)});
				
				normal[1]=normalize(new double[] {//x, y, z
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+3), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+4), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+5)});
				normal[2]=normalize(new double[] {//x, y, z
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+6), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+7), 
						Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+8)});
				
				// A copy is passed so that collide cannot touch position. Corrections accumulate,
				// so later triangles are tested against the already corrected position.
				CollisionAnswer col=MoveHandler.collide(position.clone(), dir, new double[] {
						Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3), 
						Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3+1), 
						Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3+2)}, 
						normal, triangle);
				if(col.collision) {
					position=vvSubtraction(position, col.toPlateVec);
				}
				normal=null;
				triangle=null;
			}
			this.position=position;
			dir=null;
			// Measured after collision so that pickup uses the settled position. The value is also
			// returned by getLengthToPlayer.
			distanceToPlayer=length(vvSubtraction(playerPos, position));
			//item pick up
			if(distanceToPlayer<ITEM_PICKUP_RANGE) {
				// The action key is looked up by name in the options' key bindings. A pickup
				// happens only while that key is held and the item is in range, and the result is
				// whatever pickUpItem returns.
				if(Keyboard.isKeyDown(Keyboard.getKeyIndex(PBCMain.main.getOptions().getBody().getObject("key_bindings").getValue("action").getStringValue()))) {
					return (player.getInventory().pickUpItem(this));
				}
			}
			return false;
		}
	
}
