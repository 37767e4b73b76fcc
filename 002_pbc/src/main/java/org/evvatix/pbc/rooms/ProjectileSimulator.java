/*
 * Runs a loop that steps every projectile of the current room. When `timer.time()` reports a tick,
 * the game is in play and the room has no pending room change, it moves each projectile toward the
 * player's position and removes the destroyed ones. Exceptions are printed and the loop goes on.
 */
package org.evvatix.pbc.rooms;

import org.evvatix.engine.core.Timer;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.renderEngine.core.camera.StandardCamera;

class ProjectileSimulator implements Runnable{

	private StandardCamera camera;
	private CurrentRoom currentRoom;
	
	public ProjectileSimulator(CurrentRoom room){
		this.currentRoom = room;
		this.camera = PBCMain.main.getMoveHandler().getCamera();
	}
	
	@Override
	public void run() {
		
		Timer timer = new Timer(60f);
		
		while(true){
			try {
				boolean action = false;
				
				if(timer.time()){
					if(PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME && !Room.CURRENT_ROOM.nextRoomLock()){
						// The player's position is the negated camera coordinates on each axis.
						double[] playerPos = new double[] {
							-camera.getCameraCords('x'),
							-camera.getCameraCords('y'),
							-camera.getCameraCords('z')
						};
						// Iterating over an array copy lets destroyed projectiles be removed from
						// the live list mid-loop without a ConcurrentModificationException.
						for(SuperProjectile projectile : currentRoom.getProjectiles().toArray(new SuperProjectile[currentRoom.getProjectiles().size()])){
							projectile.updateProjectile(playerPos);
							if(projectile.isDestroyed()){
								projectile.whenDestroyed();
								currentRoom.getProjectiles().remove(projectile);
								projectile = null;
							}
						}
						playerPos = null;
					}
					action = true;
				}
				if(PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME){
					action = true;
				}
				// The thread sleeps 100 ms only when no tick fired and the game is not in play;
				// while playing it spins on the timer.
				if(!action){
					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
