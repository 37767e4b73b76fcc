package org.evvatix.pbc.player;

import static org.lwjgl.opengl.GL11.GL_QUADS;
import static org.lwjgl.opengl.GL11.glTranslatef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.pbc.player.item.Item;
import org.evvatix.pbc.player.item.ItemInformation;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.player.item.WeaponType;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.ui.button.Button;

/**
 * Inventory screen: render() draws it on the caller's thread, while run() polls mouse and keyboard
 * on its own thread started by the constructor, so both threads read and write the slot arrays and
 * grab state.
 */
public class Inventory implements Runnable, ActionListener {
	public static final int TOTAL_WIDTH = 600;
	public static final int TOTAL_HEIGHT = 400;
	private boolean open;
	private boolean itemMenuLock; // Used to lock the menu when the player right clicks
	private int x;
	private int y;
	private int[] itemMenuLockPos = new int[2]; // When the player right clicks, lock the menu at the location
	private Player player;
	private PBCMain mainClass;
	private Item menuItem; // Used to display the menu for the item
	private Button exitButton; // The exit and save button for the inventory
	private ItemInformation itemInformation;

	/**
	 * Determines whether the player is over a slot
	 */
	private int[] overPos = null; // {ARRAY X, ARRAY Y, IS_WEAPON}
	/**
	 * Single-element holder; index 0 is null when nothing is being dragged.
	 */
	private Item[] grabbedItem = new Item[1];
	private Weapon[] weaponSlots = new Weapon[3];
	/**
	 * Indexed [x][y]: 4 columns by 6 rows, matching the grid tested in run().
	 */
	private Item[][] itemSlots = new Item[4][6]; // The players inventory
	private Button[] itemMenu; // The menu for the player when they right click on an item

	/**
	 * @return If the inventory is open
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * @return If the item slots {@link #itemSlots} have an empty slot
	 */
	public boolean hasItemSpace() {
		boolean found = false;
		for(int x = 0; x < itemSlots.length; x++) {
			for(int y = 0; y < itemSlots[0].length; y++) {
				if(itemSlots[x][y] == null) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * @return If the weapon slots {@link #weaponSlots} have an empty slot
	 */
	public boolean hasWeaponSpace() {
		boolean found = false;
		for(int y = 0; y < weaponSlots.length; y++) {
			if(weaponSlots[y] == null) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Finds the first empty slot for the item and adds the item to it, if the item is a weapon put it in {@link #weaponSlots} {@link #itemSlots} otherwise
	 */
	public boolean pickUpItem(Item item) {
		boolean found = false;
		// Exact class match: only items whose class is exactly Weapon go to weapon slots; any
		// other class, including a Weapon subclass, goes to the item grid.
		if(item.getClass() == Weapon.class) {
			if(hasWeaponSpace()) {
				found = true;
				for(int y = 0; y < weaponSlots.length; y++) {
					if(weaponSlots[y] == null) {
						weaponSlots[y] = (Weapon) item;
						break;
					}
				}
			}
		} else {
			if(hasItemSpace()) {
				found = true;
				boolean lock = false;
				// Row-first fill: y is the outer loop, so the top row fills left to right before
				// the next row starts.
				for(int y = 0; y < itemSlots[0].length; y++) {
					for(int x = 0; x < itemSlots.length; x++) {
						if(itemSlots[x][y] == null) {
							itemSlots[x][y] = item;
							lock = true;
							break;
						}
					}

					if(lock) {
						break;
					}
				}
			}
		}

		// False means no slot was free and the item was not stored.
		return found;
	}

	/**
	 * @param index The index of the weapon slot to return
	 * @return The value from the weapon slot {@link #weaponSlots} specifed
	 */
	public Weapon getWeapon(int index) {
		// Valid indices are 0 to 2; any other index throws.
		return weaponSlots[index];
	}

	public ItemInformation getItemInformation() {
		return itemInformation;
	}

	public Inventory(PBCMain mainClass, Player player) {
		this.mainClass = mainClass;
		this.player = player;
		this.exitButton = new Button(0, this);
		this.exitButton.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		this.exitButton.setButtonDynamicFont(mainClass.getButtonMainFont());
		this.exitButton.setSize(200, 30);
		this.exitButton.setButtonText("Save and exit");
		this.exitButton.setButtonTextureCoordinates(new float[] {
				0.75f, 0.0f,
				1.0f, 0.0f,
				1.0f, 0.05f,
				0.75f, 0.05f,
				0.75f, 0.05f,
				1.0f, 0.05f,
				1.0f, 0.10f,
				0.75f, 0.10f,
				0.75f, 0.10f,
				1.0f, 0.10f,
				1.0f, 0.15f,
				0.75f, 0.15f,
				0.75f, 0.0f,
				1.0f, 0.0f,
				1.0f, 0.05f,
				0.75f, 0.05f,
		});
		this.itemInformation = new ItemInformation();
		// Starts the input loop in run(); it runs for the life of the program, not just while the
		// screen is open.
		new Thread(this).start();
	}

	public Inventory setMenuItem(Item item) {
		this.menuItem = item;
		return this;
	}

	public Inventory setItemMenu(Button[] menu) {
		this.itemMenu = menu;
		return this;
	}

	/**
	 * Removes an item from the inventory by reference
	 */
	public Inventory removeItem(Item item) {
		if(item.getClass() == Weapon.class) {
			for(int i = 0; i < weaponSlots.length; i++) {
				if(weaponSlots[i] == item) {
					weaponSlots[i] = null;
					break;
				}
			}
		} else {
			boolean lock = false;
			for(int x = 0; x < itemSlots.length; x++) {
				for(int y = 0; y < itemSlots[0].length; y++) {
					if(itemSlots[x][y] == item) {
						itemSlots[x][y] = null;
						lock = true;
						break;
					}
				}
				if(lock) {
					break;
				}
			}
		}

		return this;
	}

	/**
	 * Clears both the weapon and item slots {@link #weaponSlots} {@link #itemSlots}
	 */
	public void clear() {
		// Clearing also closes the screen.
		open = false;
		for(int y = 0; y < itemSlots[0].length; y++) {
			for(int x = 0; x < itemSlots.length; x++) {
				itemSlots[x][y] = null;
			}
		}

		for(int y = 0; y < weaponSlots.length; y++) {
			weaponSlots[y] = null;
		}
	}

	public void render() {
		if(!open) {
			return;
		}
		// Centres the panel, e.g. a screen_width of 1280 gives x = (1280 - 600) / 2 = 340.
		this.x = (mainClass.getOptions().getBody().getValue("screen_width").getIntegerValue() - TOTAL_WIDTH) / 2;
		this.y = (mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - TOTAL_HEIGHT) / 2;
		this.exitButton.setPosition(x + 20, y + 354);
		if(grabbedItem[0] == null) {
			// LWJGL reports Y from the bottom, so it is flipped to top-down screen coordinates;
			// hover is skipped while dragging so the button does not highlight under a dragged
			// item.
			this.exitButton.checkCursorOver(Mouse.getX(), mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY());
		}
		OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/inventory"), new int[] {
				x, y,
				x + TOTAL_WIDTH, y,
				x + TOTAL_WIDTH, y + TOTAL_HEIGHT,
				x, y + TOTAL_HEIGHT
		}, new float[] {
				0.0f, 0.0f,
				0.75f, 0.0f,
				0.75f, 0.66f,
				0.0f, 0.66f,
		});

		this.exitButton.renderDynamicFont((byte) 0, 5, 15, 1, new float[] {
				1, 1, 1, 1
		});
		// Bar width scales with the level, e.g. a water value of 0.5 draws 70 of 140 pixels.
		OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {
				x + 70, y + 29,
				x + 70 + 140.0f * player.getWater(), y + 29,
				x + 70 + 140.0f * player.getWater(), y + 60,
				x + 70, y + 60
		}, new float[] {
				0.067f, 0.0f,
				0.1f, 0.0f,
				0.1f, 1.0f,
				0.067f, 1.0f
		});

		OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {
				x + 70, y + 100,
				x + 70 + 140.0f * player.getFood(), y + 100,
				x + 70 + 140.0f * player.getFood(), y + 130,
				x + 70, y + 130
		}, new float[] {
				0.1f, 0.0f,
				0.133f, 0.0f,
				0.133f, 1.0f,
				0.1f, 1.0f
		});

		// From here on drawing is relative to the panel corner; every later translate is undone in
		// reverse until the matching -x, -y.
		glTranslatef(x, y, 0);

		// The input thread may clear overPos and the grabbed item at any time, so each is read
		// once here.
		int[] overPos = this.overPos;
		Item grabbed = grabbedItem[0];
		if(overPos != null) {
			if(overPos[2] == 1) { // Over a weapon slot
				glTranslatef(540, overPos[1] * 131.5f + 20, 0);
				if(grabbed == null) { // Nothing is grabbed
					OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new int[] {
							0, 0,
							40, 0,
							40, 101,
							0, 101
					}, new float[] {
							0.9666667f, 0.000f,
							1.0f, 0.000f,
							1.0f, 0.033333335f,
							0.9666667f, 0.033333335f
					});
				} else {
					if(grabbed.getClass() == Weapon.class) { // This is a weapon
						OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new int[] {
								0, 0,
								40, 0,
								40, 101,
								0, 101
						}, new float[] {
								0.9666667f, 0.06666667f,
								1.0f, 0.06666667f,
								1.0f, 0.100000009f,
								0.9666667f, 0.100000009f
						});
					} else { // This is an item
						OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new int[] {
								0, 0,
								40, 0,
								40, 101,
								0, 101
						}, new float[] {
								0.9666667f, 0.03333333333f,
								1.0f, 0.03333333333f,
								1.0f, 0.06666667f,
								0.9666667f, 0.06666667f
						});
					}
				}

				glTranslatef(-540, -(overPos[1] * 131.5f + 20), 0);
			} else { // The player is over an item slot
				glTranslatef((overPos[0] * 60) + 270, (overPos[1] * 64.5f) + 20, 0);
				if(grabbed == null) {
					OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {
							0, 0,
							40, 0,
							40, 41,
							0, 41
					}, new float[] {
							0.9666667f, 0.000f,
							1.0f, 0.000f,
							1.0f, 0.033333335f,
							0.9666667f, 0.033333335f
					});
				} else {
					if(grabbed.getClass() == Weapon.class) { // This is a weapon
						OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {
								0, 0,
								40, 0,
								40, 41,
								0, 41
						}, new float[] {
								0.9666667f, 0.03333333333f,
								1.0f, 0.03333333333f,
								1.0f, 0.06666667f,
								0.9666667f, 0.06666667f
						});
					} else { // This is an item
						OpenGLWorker.render2d(GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new float[] {
								0, 0,
								40, 0,
								40, 40.5f,
								0, 40.5f
						}, new float[] {
								0.9666667f, 0.06666667f,
								1.0f, 0.06666667f,
								1.0f, 0.100000009f,
								0.9666667f, 0.100000009f
						});
					}
				}

				glTranslatef(-((overPos[0] * 60) + 270), -((overPos[1] * 64.5f) + 20), 0);
			}
		}

		for(int x = 0; x < itemSlots.length; x++) {
			for(int y = 0; y < itemSlots[0].length; y++) {
				if(itemSlots[x][y] != null) { // Item is there ^^^
					// The dragged item is skipped in its slot so it is drawn only once, at the
					// cursor below.
					if(itemSlots[x][y] == grabbedItem[0]) { // I am in this slot, so I need to be dragged with the mouse ^^^
						grabbedItem[0] = itemSlots[x][y];
					} else {
						glTranslatef(270 + (x * 60), 20 + (y * 64), 0);
						itemSlots[x][y].render2d();
						glTranslatef(-(270 + (x * 60)), -(20 + (y * 64)), 0);
					}
				}
			}
		}

		for(int y = 0; y < weaponSlots.length; y++) {
			if(weaponSlots[y] != null) {
				if(weaponSlots[y] == grabbedItem[0]) { // I am in this slot, so I need to be dragged with the mouse around ^^^
					grabbedItem[0] = weaponSlots[y]; // Set me to follow the mouse
				} else {
					glTranslatef(540, 20 + (y * 131.5f), 0);
					weaponSlots[y].render2d();
					glTranslatef(-540, -(20 + (y * 131.5f)), 0);
				}
			}
		}
		/*

		 Position the item menu options

		 */
		Button[] menu = this.itemMenu;
		if(menu != null) { // The menu is active ^^^^
			for(int i = 0; i < menu.length; i++) {
				// Options stack 15 pixels apart from the right-click point, in panel-local
				// coordinates like the cursor check below.
				menu[i].setPosition(itemMenuLockPos[0], itemMenuLockPos[1] + 15 * i);
				/*

				 Check if the cursor is over the menu option and relative to the inventory screen

				 */
				menu[i].checkCursorOver(Mouse.getX() - x, mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - y);
				/*

				 Render the menu option

				 */
				menu[i].renderDynamicFont((byte) 0, 5, 15, 1, new float[] {1, 1, 1, 1});
			}

		}
		/*

		 Translate so that we can go back to other GUIS ^^^^

		 */
		glTranslatef(-x, -y, 0.0f);
		/*

		 If an item is being dragged, render it at the cursor

		 */
		if(grabbed != null) { // An item is being dragged
			if(grabbed.getItemType().getClass() == WeaponType.class) {
				// Weapons are offset 50 pixels vertically instead of 20 because weapon slots are
				// 101 pixels tall instead of 41.
				glTranslatef(Mouse.getX() - 20, mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - 50, 0);
				grabbed.render2d();
				glTranslatef(-(Mouse.getX() - 20), -(mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - 50), 0.0f);
			} else {
				glTranslatef(Mouse.getX() - 20, mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - 20, 0);
				grabbed.render2d();
				glTranslatef(-(Mouse.getX() - 20), -(mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - 20), 0.0f);
			}
		}

		if(itemInformation.isOpen()) { // Render the item information window if it is enabled
			itemInformation.update();
			itemInformation.render();
		}
	}

	@Override
	public void run() {
		try {
			Timer timer = new Timer(60);
			boolean openDown = false;
			while(true) {
				if(timer.time()) {
					// Input is handled only in game state 100; any other state forces the screen
					// closed.
					if(mainClass.getGameState() == PBCMain.GAMESTATE_INGAME) {
						if(open) { // Is the inventory open?
							boolean over = false;
							int mouseX = Mouse.getX() - this.x;
							int mouseY = mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY() - this.y;
							if(!this.exitButton.isCursorOver()) { // Have we not hit the exit button when executing code in inventory ^^^
								// Grid spans 270-490 by 20-380 in panel coordinates. Slots repeat
								// every 60 x 64 pixels and only the first 41 of each are a slot,
								// e.g. mouseX 400 gives tmx 130, column 2, offset 10, which is
								// inside a slot.
								if(mouseX >= 270 && mouseX <= 270 + 220 && mouseY >= 20 && mouseY <= 380) { // Item grid ^^^^
									/*

									 Position relative to the item grid

									 */
									int tmx = mouseX - 270;
									int tmy = mouseY - 20;
									int xSquare = tmx / 60;
									int ySquare = tmy / 64;

									int xSquareOff = tmx % 60;
									int ySquareOff = tmy % 64;
									// The index checks keep xSquare and ySquare inside the 4 x 6
									// array.
									if(xSquareOff <= 40 && ySquareOff <= 40 && xSquare < 4 && ySquare < 6) { // Only execute if we are on a slot
										if(Mouse.isButtonDown(1) && grabbedItem[0] == null) { // 1 = right button ^^^^ && no item is grabbed
											// itemMenuLock stops onRightClick from firing again on
											// every tick while the right button is held; it is
											// cleared once neither button 1 is down nor an item is
											// grabbed.
											if(itemMenu == null && !itemMenuLock && itemSlots[xSquare][ySquare] != null) { // No item menu is active and not locked ^^^
												/*

												 Set item menu and lock it

												 */
												itemMenuLockPos = new int[] {mouseX, mouseY};
												itemSlots[xSquare][ySquare].onRightClick();
												itemMenuLock = true;
											}
										} else if(Mouse.isButtonDown(0) && grabbedItem[0] == null && itemMenu == null) { // No item is grabbed ^^^^^
											if(itemSlots[xSquare][ySquare] != null) { // There is an item there ^^^^^^
												/*

												 Grab the item

												 */
												grabbedItem[0] = itemSlots[xSquare][ySquare];
												// Records the origin slot so the drop can clear it
												// or swap into it; the item stays in its slot until
												// dropped.
												grabbedItem[0].setArrayPos(xSquare, ySquare);
											}
										} else if(!Mouse.isButtonDown(0) && grabbedItem[0] != null) { // Not left click and item is grabbed ^^^^^^
											// Only non-weapons can land on the grid; a weapon
											// released here is released by the check below and
											// stays in its weapon slot.
											if(grabbedItem[0].getClass() != Weapon.class) { // Drop the item if it is not a weapon
												if(itemSlots[xSquare][ySquare] != null) { // There is an item there ^^^^^^
													// Swap the two items ^^^^
													itemSlots[grabbedItem[0].getArrayX()][grabbedItem[0].getArrayY()] = itemSlots[xSquare][ySquare];
													itemSlots[grabbedItem[0].getArrayX()][grabbedItem[0].getArrayY()].setArrayPos(grabbedItem[0].getArrayX(), grabbedItem[0].getArrayY());
													grabbedItem[0].setArrayPos(xSquare, ySquare);
													itemSlots[xSquare][ySquare] = grabbedItem[0];
													grabbedItem[0] = null;
												} else {
													/*

													 Move the item

													 */
													itemSlots[grabbedItem[0].getArrayX()][grabbedItem[0].getArrayY()] = null;
													grabbedItem[0].setArrayPos(xSquare, ySquare);
													itemSlots[xSquare][ySquare] = grabbedItem[0];
													grabbedItem[0] = null;
												}
											}
										} else if(grabbedItem[0] == null && !Mouse.isButtonDown(1)) {
											itemMenuLock = false;
										}
										overPos = new int[] {xSquare, ySquare, 0};
										over = true;
									}
								} else if(mouseX >= 540 && mouseX <= 580 && mouseY >= 20 && mouseY <= 380) { // Weapon field ^^^^^^^
									int tmy = (mouseY - 20);
									// Weapon slots repeat every 132 pixels and the first 102 are
									// the slot, e.g. mouseY 300 gives tmy 280, slot 2, offset 16.
									int ySquare = tmy / 132;
									int ySquareOff = tmy % 132;
									if(ySquareOff <= 101 && ySquare < 3) { // Over a weapon slot ^^^^^
										if(Mouse.isButtonDown(1) && grabbedItem[0] == null) { // 1 = right button ^^^^ && no item is grabbed
											if(itemMenu == null && !itemMenuLock && weaponSlots[ySquare] != null) { // No item menu is active and not locked ^^^
												// Set item menu and lock it
												itemMenuLockPos = new int[] {mouseX, mouseY};
												weaponSlots[ySquare].onRightClick();
												itemMenuLock = true;
											}
										} else if(Mouse.isButtonDown(0) && grabbedItem[0] == null && itemMenu == null) { // No item is grabbed ^^^^^
											if(weaponSlots[ySquare] != null) { // There is a weapon there ^^^^^^
												/*

												 Grab the weapon

												 */
												grabbedItem[0] = weaponSlots[ySquare];
												grabbedItem[0].setArrayPos(0, ySquare);
											}
										} else if(!Mouse.isButtonDown(0) && grabbedItem[0] != null) { // Not left click and item is grabbed ^^^^^^
											// Only weapons can land on weapon slots; other items
											// are released by the check below without moving.
											if(grabbedItem[0].getClass() == Weapon.class) {
												if(weaponSlots[ySquare] != null) { // There is an item there ^^^^^^
													/*

													 Swap the two items

													 */
													weaponSlots[grabbedItem[0].getArrayY()] = weaponSlots[ySquare];
													weaponSlots[grabbedItem[0].getArrayY()].setArrayPos(0, grabbedItem[0].getArrayY());
													grabbedItem[0].setArrayPos(0, ySquare);
													weaponSlots[ySquare] = (Weapon) grabbedItem[0];
													grabbedItem[0] = null;
												} else {
													/*

													 Move the item

													 */
													weaponSlots[grabbedItem[0].getArrayY()] = null;
													grabbedItem[0].setArrayPos(0, ySquare);
													weaponSlots[ySquare] = (Weapon) grabbedItem[0];
													grabbedItem[0] = null;
												}
											}
										} else if(grabbedItem[0] == null && !Mouse.isButtonDown(1)) {
											itemMenuLock = false;
										}
										overPos = new int[] {0, ySquare, 1}; // 1 = weapon
										over = true;
									}
								}
								// Releasing anywhere that did not place the item ends the drag;
								// the item stays in the slot it was grabbed from.
								if(grabbedItem[0] != null && !Mouse.isButtonDown(0)) {
									grabbedItem[0] = null;
								}
							}
							/*

							 Close the item menu when clicking outside of it or right clicking

							 */
							if(!itemMenuLock && itemMenu != null) {
								if(Mouse.isButtonDown(0) && (mouseX < itemMenuLockPos[0] || mouseX > itemMenuLockPos[0] + 100 || mouseY < itemMenuLockPos[1] || mouseY > itemMenuLockPos[1] + 15 * itemMenu.length)) {
									itemMenu = null;
									menuItem = null;
								} else if(Mouse.isButtonDown(1)) {
									itemMenu = null;
									menuItem = null;
								}
							}
							if(!over) {
								overPos = null;
							}
						}
						// Edge-triggered via openDown, so holding the key toggles only once.
						// Closing grabs the mouse and opening releases it.
						if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("inventory").getStringValue()))) {
							if(!openDown) {
								if(open) { // Close and grab mouse
									open = false;
									itemMenu = null;
									menuItem = null;
									Mouse.setGrabbed(true);
								} else {
									open = true;
									Mouse.setGrabbed(false);
								}
							}
							openDown = true;
						} else {
							openDown = false;
						}
					} else {
						open = false;
					}
				} else {
					// Sleeps between timer ticks so the loop does not spin.
					Thread.sleep(10);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == this.exitButton) {
			try {
				File file = new File(Computer.getStandardSavePath() + "/" + Game.getGameName() + "/save.dat");
				if(!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}

				// Format: one "key:value" line per entry, lists end each entry with '#', and
				// fields within an entry are split by '@'.
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				writer.write("1:" + PBCMain.main.getGamemode().getJSON().getBody().getValue("name").getStringValue() + "\n");
				writer.write("2:" + Room.CURRENT_ROOM.getRoomIndex() + "\n");

				// Always exactly 3 entries, e.g. "3:null#<path>#null#".
				String data = "3:";
				for(int y = 0; y < weaponSlots.length; y++) {
					if(weaponSlots[y] == null) {
						data += "null#";
					} else {
						data += weaponSlots[y].getItemType().getPath() + "#";
					}
				}

				writer.write(data + "\n");

				data = "4:";
				// Column by column (x outer), always 24 entries, which is a different order from
				// the row-first fill in pickUpItem.
				for(int x = 0; x < itemSlots.length; x++) {
					for(int y = 0; y < itemSlots[0].length; y++) {
						if(itemSlots[x][y] == null) {
							data += "null#";
						} else {
							data += itemSlots[x][y].getItemType().getPath() + "#";
						}
					}
				}
				writer.write(data + "\n");

				writer.write("5:" + player.getHealth() + "\n");
				writer.write("6:" + player.getFood() + "\n");
				writer.write("7:" + player.getWater() + "\n");

				writer.write("8:" + Room.CURRENT_ROOM.getRoom().getName() + "\n");
				/*

				 Entities

				 */
				data = "9:";
				for(int i = 0; i < Room.CURRENT_ROOM.getEntities().size(); i++) {
					double[] pos = Room.CURRENT_ROOM.getEntities().get(i).getPosition();
					data += Room.CURRENT_ROOM.getEntities().get(i).getType() + "@" + pos[0] + "@" + pos[1] + "@" + pos[2] + "@" + Room.CURRENT_ROOM.getEntities().get(i).getHealth() + "#";
					pos = null;
				}
				writer.write(data + "\n");

				/*

				 Last Room Entities

				 */
				data = "10:";
				// If this fails, line 10 is written empty so the rest of the save still goes
				// through.
				try {
					for(int i = 0; i < Room.CURRENT_ROOM.getLastRoomEntities().size(); i++) {
						data += Room.CURRENT_ROOM.getLastRoomEntities().get(i).getType() + "@" + Room.CURRENT_ROOM.getLastRoomEntities().get(i).getHealth() + "#";
					}
				} catch(Exception e) {
					e.printStackTrace();
					data = "10:";
				}

				writer.write(data + "\n");

				/*

				 Items

				 */
				data = "11:";
				for(int i = 0; i < Room.CURRENT_ROOM.getItems().size(); i++) {
					// Exact class matches split the room items into plain items on line 11 and
					// weapons on line 12; items of any other class are not written.
					if(Room.CURRENT_ROOM.getItems().get(i).getClass() == Item.class) {
						double[] pos = Room.CURRENT_ROOM.getItems().get(i).getPosition();
						data += Room.CURRENT_ROOM.getItems().get(i).getItemType().getPath() + "@" + (pos[0]) + "@" + (pos[1]) + "@" + (pos[2]) + "#";
					}
				}
				writer.write(data + "\n");

				/*

				 Weapons

				 */
				data = "12:";
				for(int i = 0; i < Room.CURRENT_ROOM.getItems().size(); i++) {
					if(Room.CURRENT_ROOM.getItems().get(i).getClass() == Weapon.class) {
						double[] pos = Room.CURRENT_ROOM.getItems().get(i).getPosition();
						data += Room.CURRENT_ROOM.getItems().get(i).getItemType().getPath() + "@" + (pos[0]) + "@" + (pos[1]) + "@" + (pos[2]) + "#";
					}
				}
				writer.write(data + "\n");
				/*

				 Camera

				 */
				writer.write("13:" + PBCMain.main.getMoveHandler().getCamera().getCameraCords('x') + "\n");
				writer.write("14:" + PBCMain.main.getMoveHandler().getCamera().getCameraCords('y') + "\n");
				writer.write("15:" + PBCMain.main.getMoveHandler().getCamera().getCameraCords('z') + "\n");

				writer.write("16:" + PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("yaw") + "\n");
				writer.write("17:" + PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("pitch") + "\n");

				/*

				 Entities killed

				 */
				writer.write("18:" + Entity.killedEntities + "\n");

				/*

				 Entities evaded

				 */
				writer.write("19:" + Entity.evadedEntities);

				writer.close();
				MainMenu.mainMenu.updateResume();
				// After saving, switches to game state 10 and refreshes the main menu's resume
				// option.
				PBCMain.main.setGameState(PBCMain.GAMESTATE_MAIN_MENU);
			} catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error when saving!");
			}
		} else {
			if(itemMenu != null) {
				for(int i = 0; i < itemMenu.length; i++) {
					if(event.getSource() == itemMenu[i]) { // We have hit an item menu
						// Options are matched by their action command text, so the button labels
						// must stay exactly these strings.
						if(event.getActionCommand().equals("Information")) {
							itemInformation.setText(menuItem.getItemType().getJSON().getBody().getValue("info").getStringValue());
							itemInformation.setOpen(true);
						} else if(event.getActionCommand().equals("Drop")) {
							// Dropping the equipped weapon unequips it first and resets its label.
							if(player.getEquippedWeapon() == menuItem) {
								player.getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
								player.setEquippedWeapon(null);
							}
							// The item is placed in the world at the negated camera coordinates.
							menuItem.setWorldPos((float) -PBCMain.main.getMoveHandler().getCamera().getCameraCords('x'), (float) -PBCMain.main.getMoveHandler().getCamera().getCameraCords('y'), (float) -PBCMain.main.getMoveHandler().getCamera().getCameraCords('z'));
							Room.CURRENT_ROOM.getItems().add(menuItem);
							removeItem(menuItem);
						} else if(event.getActionCommand().equals("Equip")) {
							if(player.getEquippedWeapon() != null) {
								player.getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
							}
							WeaponStatic.reset();
							player.setEquippedWeapon((Weapon) menuItem);
							itemMenu = null;
							menuItem = null;
							// The same menu button toggles between Equip and Unequip through its
							// label.
							player.getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Unequip");
						} else if(event.getActionCommand().equals("Unequip")) {
							if(player.getEquippedWeapon() != null) {
								itemMenu = null;
								menuItem = null;
								player.getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
							}
							player.setEquippedWeapon(null);
						} else if(event.getActionCommand().equals("Use")) {
							JSONObject object = menuItem.getItemType().getJSON().getBody().getObject("use_spec");
							player.setPlayerLevels(player.getHealth() + object.getValue("health").getFloatValue(), player.getWater() + object.getValue("water").getFloatValue(), player.getFood() + object.getValue("food").getFloatValue());
							// Removed only when used() reports true, so an item can be used more
							// than once.
							if(menuItem.used()) {
								removeItem(menuItem); // Remove the item now
							}
						}

						// Any chosen option closes the menu.
						itemMenu = null;
						menuItem = null;
						break;
					}
				}
			}
		}
		Button.overLock = null;
	}
}
