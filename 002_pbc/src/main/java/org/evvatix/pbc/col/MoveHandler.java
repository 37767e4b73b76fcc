/*
 * Drives the player each frame. move() turns the camera from mouse input, rebuilds the player
 * position from the camera, runs calculatePlayerRoomPhysics, and then handles attacking and the
 * three weapon-slot keys. The physics step adds room gravity to a per-frame force vector that
 * persists between frames, moves the position, and tests it against the current room's collision
 * triangles through the static collide. On contact it pushes the position back, damps the force,
 * and reads walking and jump keys. noClipMove replaces the gravity and collision response with
 * direct key movement. The final position goes back to the camera through teleport, so the camera
 * carries state between frames and move() must run before the other update methods.
 */
package org.evvatix.pbc.col;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.player.WeaponStatic;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.camera.StandardCamera;

public class MoveHandler {
	
	private Timer timer = new Timer(60f);
	/**
	 * Its coordinates are the player position negated. move() rebuilds playerCalPos from them each
	 * frame, and calculatePlayerRoomPhysics writes the result back with teleport.
	 */
	private StandardCamera scamera = new StandardCamera(0.01f);
	
	/**
	 * Moves by half the frame's move speed per held direction key. In normal mode this happens
	 * only on contact frames where no earlier triangle already took input; in no-clip mode it
	 * happens every frame.
	 */
	private double[] playerCamSpaceCoords = new double[3];
	
	/**
	 * Null until the first move(). calculatePlayerRoomPhysics and noClipMove index into it, so
	 * move() has to run first.
	 */
	private double[] playerCalPos;
	/**
	 * Per-frame displacement kept across frames. Gravity adds to it each frame, contacts scale it
	 * down per axis, and walking input replaces its x and z.
	 */
	private double[] playerForceVec = new double[3];
	/**
	 * Set when a weapon-slot key acts. It is cleared only once all three slot keys are up, so a
	 * held key acts once.
	 */
	private boolean equipLock;
	/**
	 * Zero means a jump is allowed; after a jump it counts contact frames until it resets.
	 */
	private int jumpTick = 0;
	
	/**
	 * Source of the framerate, key_bindings, mouse_sense and collision_offset options and of the
	 * player used for attacking.
	 */
	private PBCMain mainClass;
	
	/**
	 * 
	 * @param index
	 * @return The player's camera space coordinates
	 * @category Accessor
	 */
	public double getPlayerCamSpaceCoords(int index) {
		// Valid indices are 0 to 2. Index 2 changes with the forward and back keys and index 0
		// with left and right. Nothing changes index 1.
		return playerCamSpaceCoords[index];
	}
	
	/*
	 * Finds the triangle edge closest to the point, projects the point onto it and
	 * reports a collision when the point lies behind the edge's normal within either
	 * three times its velocity towards the plate or the edge's thickness.
	 */
	public static CollisionAnswer collide(double[] point, double[] pointVel, double[] thicknesses, double[][] normal, double[][] triangle) {
		
		// Each qp vector goes from the point to the nearest point on the line through one edge:
		// edge 0 runs from corner 0 to 1, edge 1 from 1 to 2, and edge 2 from 2 to 0. Its length
		// is the sine of the angle between the point offset and the edge, times the offset length.
		// Its direction is (offset × edge) × edge normalized, which points from the point back
		// toward the line.
		double[] qcUnitVectorPlate = null;
		double[] qpWithQcPlate = null;
		double[] qp1 = null;
		double[] qp2 = null;
		double[] qp3 = null;
		
		double angle = Math.acos(MathAddons.dot(MathAddons.normalize(MathAddons.vvSubtraction(point, triangle[0])), MathAddons.normalize(MathAddons.vvSubtraction(triangle[1], triangle[0]))));
		qcUnitVectorPlate = MathAddons.vvSubtraction(point, triangle[0]);
		qpWithQcPlate = MathAddons.cross(qcUnitVectorPlate, MathAddons.vvSubtraction(triangle[1], triangle[0]));
		qp1 = MathAddons.vnMultiplication(Math.sin(angle) * MathAddons.length(MathAddons.vvSubtraction(point, triangle[0])), MathAddons.normalize(MathAddons.cross(qpWithQcPlate, MathAddons.vvSubtraction(triangle[1], triangle[0]))));
		double qp1Scalar = MathAddons.length(qp1);
		qcUnitVectorPlate = null;
		qpWithQcPlate = null;
		angle = Math.acos(MathAddons.dot(MathAddons.normalize(MathAddons.vvSubtraction(point, triangle[1])), MathAddons.normalize(MathAddons.vvSubtraction(triangle[2], triangle[1]))));
		qcUnitVectorPlate = MathAddons.vvSubtraction(point, triangle[1]);
		qpWithQcPlate = MathAddons.cross(qcUnitVectorPlate, MathAddons.vvSubtraction(triangle[2], triangle[1]));
		qp2 = MathAddons.vnMultiplication(Math.sin(angle) * MathAddons.length(MathAddons.vvSubtraction(point, triangle[1])), MathAddons.normalize(MathAddons.cross(qpWithQcPlate, MathAddons.vvSubtraction(triangle[2], triangle[1]))));
		double qp2Scalar = MathAddons.length(qp2);
		qcUnitVectorPlate = null;
		qpWithQcPlate = null;
		angle = Math.acos(MathAddons.dot(MathAddons.normalize(MathAddons.vvSubtraction(point, triangle[2])), MathAddons.normalize(MathAddons.vvSubtraction(triangle[0], triangle[2]))));
		qcUnitVectorPlate = MathAddons.vvSubtraction(point, triangle[2]);
		qpWithQcPlate = MathAddons.cross(qcUnitVectorPlate, MathAddons.vvSubtraction(triangle[0], triangle[2]));
		qp3 = MathAddons.vnMultiplication(Math.sin(angle) * MathAddons.length(MathAddons.vvSubtraction(point, triangle[2])), MathAddons.normalize(MathAddons.cross(qpWithQcPlate, MathAddons.vvSubtraction(triangle[0], triangle[2]))));
		double qp3Scalar = MathAddons.length(qp3);
		qcUnitVectorPlate = null;
		qpWithQcPlate = null;
		
		// The nearest edge line wins, and a tie goes to the lower edge index because its test
		// comes first. Only that one edge is tested further, so a point near a corner is judged
		// against a single edge.
		if(qp1Scalar <= qp2Scalar && qp1Scalar <= qp3Scalar){
			
			// tan0 is perpendicular to both the edge and normal[0]; angle is measured between qp1
			// and tan0. vp1ProjPlate is therefore the part of qp1 along tan0.
			double[] tan0 = MathAddons.normalize(MathAddons.cross(normal[0], MathAddons.vvSubtraction(triangle[1], triangle[0])));
			angle = Math.acos(MathAddons.dot(MathAddons.normalize(qp1), tan0));
			double[] vp1ProjPlate = MathAddons.vnMultiplication(Math.cos(angle) * qp1Scalar, tan0);
			// vq1 is the foot of qp1 on the edge line, relative to corner 0. Taking away the part
			// along tan0 leaves vq2. When normal[0] is perpendicular to the edge, vq2 is the point
			// dropped onto the plate along the normal.
			double[] vq1 = MathAddons.vvAddition(MathAddons.vvSubtraction(point, triangle[0]), qp1);
			double[] vq2 = MathAddons.vvSubtraction(vq1, vp1ProjPlate);
			double[] vq1q2 = MathAddons.vvSubtraction(vq1, vq2);
			// Each per-axis sign is taken as v / |v|, and factors divides the signs of vq1q2 by
			// those of tan0. vq1q2 equals vp1ProjPlate, so for a nonzero x component factors[0] is
			// +1 when angle is at most 90° and -1 otherwise.
			double[] factors = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vq1q2, new double[] { Math.abs(vq1q2[0]), Math.abs(vq1q2[1]), Math.abs(vq1q2[2]) }), MathAddons.vvSafeDivision(tan0, new double[] { Math.abs(tan0[0]), Math.abs(tan0[1]), Math.abs(tan0[2]) }));
			double a12 = angle * factors[0];
			qp1 = null;
			vq1q2 = null;
			tan0 = null;
			vq1 = null;
			
			// a12 is angle carrying that x sign, so the test passes only when qp1 points at least
			// partly along tan0. For example, 60° gives a12 of about 1.047 and passes, while 120°
			// gives about -2.094 and ends with no collision.
			if(a12 >= 0 && a12 <= Math.PI / 2) {
				
				// vph runs from the plate point vq2 back to the point, which is the height vector
				// along the normal.
				double[] vph = MathAddons.vvSubtraction(MathAddons.vvSubtraction(point, triangle[0]), vq2); //vph = "vector projection to height"
				// Compares the signs of vph and normal[0] the same way: +1 on an axis where both
				// nonzero components agree, -1 where they differ.
				double[] factors1 = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vph, new double[] {Math.abs(vph[0]), Math.abs(vph[1]), Math.abs(vph[2])}), MathAddons.vvSafeDivision(normal[0], new double[] { Math.abs(normal[0][0]), Math.abs(normal[0][1]), Math.abs(normal[0][2])}));
				factors = null;
				double signFactor = 1;
				// signFactor takes the sign of vph against the normal from the last nonzero axis,
				// z before y before x, and stays 1 when all are zero. That makes len a signed
				// height: zero or negative means the point is on the plate or on the side opposite
				// the normal.
				if(factors1[0] != 0) {
					
					signFactor = factors1[0];
					
				}
				if(factors1[1] != 0) {
					
					signFactor = factors1[1];
					
				}
				if(factors1[2] != 0) {
					
					signFactor = factors1[2];
					
				}
				double len = MathAddons.length(vph) * signFactor;
				
				if(len <= 0) {
					
					double[] invertNormal = MathAddons.vnMultiplication(-1, normal[0]);
					// Divides pointVel per axis by the reversed normal. For example, pointVel (0,
					// -0.2, 0) against normal (0, 1, 0) gives a y ratio of 0.2.
					factors = MathAddons.vvSafeDivision(pointVel, invertNormal);
					invertNormal = null;
					// The largest of the three ratios goes with the ratio vector into
					// vnSafeDivision, and maxVel is pointVel rescaled per axis by the result.
					// Three times its length is the reach within which the point counts as
					// touching.
					factors1 = MathAddons.vnSafeDivision(Math.max(Math.max(factors[0], factors[1]), Math.max(factors[2], factors[1])), factors);
					double[] maxVel = MathAddons.vvMultiplication(pointVel, factors1);
					factors1 = null;
					
					// Both outcomes return the same answer, and for a slow point the thickness
					// decides. For example, len -0.05 with a maxVel length of 0.01 fails the first
					// test (0.03) and collides only if thicknesses[0] is at least 0.05.
					if(Math.abs(len) <= MathAddons.length(maxVel) * 3) {
					
						// Carries the edge index, the plate point vq2, the height vector vph,
						// maxVel and the in-plate offset vp1ProjPlate.
						return new CollisionAnswer(true, 0, vq2, vph, maxVel, vp1ProjPlate);
						
					}else if(Math.abs(len) <= thicknesses[0]) {
						
						return new CollisionAnswer(true, 0, vq2, vph, maxVel, vp1ProjPlate);
						
					}
					
				}
				
			}
			
		}else if(qp2Scalar <= qp1Scalar && qp2Scalar <= qp3Scalar){
			
			// Same steps as edge 0, applied to the edge from corner 1 to corner 2 with normal[1]
			// and thicknesses[1]; a hit reports index 1.
			double[] tan1 = MathAddons.normalize(MathAddons.cross(normal[1], MathAddons.vvSubtraction(triangle[2], triangle[1])));
			angle = Math.acos(MathAddons.dot(MathAddons.normalize(qp2), tan1));
			double[] vp1ProjPlate = MathAddons.vnMultiplication(Math.cos(angle) * qp2Scalar, tan1);
			double[] vq1 = MathAddons.vvAddition(MathAddons.vvSubtraction(point, triangle[1]), qp2);
			double[] vq2 = MathAddons.vvSubtraction(vq1, vp1ProjPlate);
			double[] vq1q2 = MathAddons.vvSubtraction(vq1, vq2);
			double[] factors = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vq1q2, new double[] { Math.abs(vq1q2[0]), Math.abs(vq1q2[1]), Math.abs(vq1q2[2]) }), MathAddons.vvSafeDivision(tan1, new double[] { Math.abs(tan1[0]), Math.abs(tan1[1]), Math.abs(tan1[2]) }));
			double a12 = angle * factors[0];
			qp2 = null;
			vq1q2 = null;
			tan1 = null;
			vq1 = null;
			
			if(a12 >= 0 && a12 <= Math.PI / 2) {
				
				double[] vph = MathAddons.vvSubtraction(MathAddons.vvSubtraction(point, triangle[1]), vq2); //vph = "vector projection to height"
				double[] factors1 = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vph, new double[] { Math.abs(vph[0]), Math.abs(vph[1]), Math.abs(vph[2]) }), MathAddons.vvSafeDivision(normal[1], new double[] { Math.abs(normal[1][0]), Math.abs(normal[1][1]), Math.abs(normal[1][2]) }));
				factors = null;
				double signFactor = 1;
				if(factors1[0] != 0) {
					
					signFactor = factors1[0];
					
				}
				if(factors1[1] != 0) {
					
					signFactor = factors1[1];
					
				}
				if(factors1[2] != 0) {
					
					signFactor = factors1[2];
					
				}
				double len = MathAddons.length(vph) * signFactor;
				
				if(len <= 0) {
					
					double[] invertNormal = MathAddons.vnMultiplication(-1, normal[1]);
					factors = MathAddons.vvSafeDivision(pointVel, invertNormal);
					invertNormal = null;
					factors1 = MathAddons.vnSafeDivision(Math.max(Math.max(factors[0], factors[1]), Math.max(factors[2], factors[1])), factors);
					double[] maxVel = MathAddons.vvMultiplication(pointVel, factors1);
					factors1 = null;
					
					if(Math.abs(len) <= MathAddons.length(maxVel) * 3) {
					
						return new CollisionAnswer(true, 1, vq2, vph, maxVel, vp1ProjPlate);
						
					}else if(Math.abs(len) <= thicknesses[1]) {
						
						return new CollisionAnswer(true, 1, vq2, vph, maxVel, vp1ProjPlate);
						
					}
					
				}
				
			}
			
		}else if(qp3Scalar <= qp2Scalar && qp3Scalar <= qp1Scalar){
			
			// Same steps again, for the edge from corner 2 back to corner 0 with normal[2] and
			// thicknesses[2]; a hit reports index 2.
			double[] tan2 = MathAddons.normalize(MathAddons.cross(normal[2], MathAddons.vvSubtraction(triangle[0], triangle[2])));
			angle = Math.acos(MathAddons.dot(MathAddons.normalize(qp3), tan2));
			double[] vp1ProjPlate = MathAddons.vnMultiplication(Math.cos(angle) * qp3Scalar, tan2);
			double[] vq1 = MathAddons.vvAddition(MathAddons.vvSubtraction(point, triangle[2]), qp3);
			double[] vq2 = MathAddons.vvSubtraction(vq1, vp1ProjPlate);
			double[] vq1q2 = MathAddons.vvSubtraction(vq1, vq2);
			double[] factors = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vq1q2, new double[] { Math.abs(vq1q2[0]), Math.abs(vq1q2[1]), Math.abs(vq1q2[2]) }), MathAddons.vvSafeDivision(tan2, new double[] { Math.abs(tan2[0]), Math.abs(tan2[1]), Math.abs(tan2[2]) }));
			double a12 = angle * factors[0];
			qp3 = null;
			vq1q2 = null;
			tan2 = null;
			vq1 = null;
			
			if(a12 >= 0 && a12 <= Math.PI / 2) {
				
				double[] vph = MathAddons.vvSubtraction(MathAddons.vvSubtraction(point, triangle[2]), vq2); //vph = "vector projection to height"
				double[] factors1 = MathAddons.vvSafeDivision(MathAddons.vvSafeDivision(vph, new double[] { Math.abs(vph[0]), Math.abs(vph[1]), Math.abs(vph[2]) }), MathAddons.vvSafeDivision(normal[2], new double[] { Math.abs(normal[2][0]), Math.abs(normal[2][1]), Math.abs(normal[2][2]) }));
				factors = null;
				double signFactor = 1;
				if(factors1[0] != 0) {
					
					signFactor = factors1[0];
					
				}
				if(factors1[1] != 0) {
					
					signFactor = factors1[1];
					
				}
				if(factors1[2] != 0) {
					
					signFactor = factors1[2];
					
				}
				double len = MathAddons.length(vph) * signFactor;
				
				if(len <= 0) {
					
					double[] invertNormal = MathAddons.vnMultiplication(-1, normal[2]);
					factors = MathAddons.vvSafeDivision(pointVel, invertNormal);
					invertNormal = null;
					factors1 = MathAddons.vnSafeDivision(Math.max(Math.max(factors[0], factors[1]), Math.max(factors[2], factors[1])), factors);
					double[] maxVel = MathAddons.vvMultiplication(pointVel, factors1);
					factors1 = null;
					
					if(Math.abs(len) <= MathAddons.length(maxVel) * 3) {
					
						return new CollisionAnswer(true, 2, vq2, vph, maxVel, vp1ProjPlate);
						
					}else if(Math.abs(len) <= thicknesses[2]) {
						
						return new CollisionAnswer(true, 2, vq2, vph, maxVel, vp1ProjPlate);
						
					}
					
				}
				
			}
			
		}

		// Reached when the chosen edge fails the side test, the point lies above the plate, or it
		// is beyond both reaches. The vectors are null here, so callers may read them only on a
		// true collision.
		return new CollisionAnswer(false, 0, null, null, null, null);
	}

	public Timer getTimer() {
		return timer;
	}
	
	/**
	 * The same camera that move() reads and calculatePlayerRoomPhysics teleports, so moving it
	 * from outside changes where the next frame starts.
	 */
	public StandardCamera getCamera() {
		return scamera;
	}
	
	/**
	 * Options come from mainClass, while the weapon-slot code in move() reaches the player through
	 * PBCMain.main.
	 */
	public MoveHandler(PBCMain mainClass) {
		
		this.mainClass = mainClass;
		
	}
	
	/**
	 * collisionOffset pads each triangle's bounding box on every side, so a larger value sends
	 * more triangles on to collide.
	 */
	public void calculatePlayerRoomPhysics(double collisionOffset){
		
		if(!PBCMain.noClip) {
			
			// Gravity is read from the current room's JSON each frame and divided by the framerate
			// option. For example, gravity y -9.8 at framerate 60 adds about -0.163 to the y force
			// per frame, and the force keeps growing until a contact damps it. A framerate of 0
			// makes these components infinite, because the division is done in float.
			JSONObject gravity = Room.CURRENT_ROOM.getRoom().getJSON().getBody().getObject("gravity");
			playerForceVec = MathAddons.vvAddition(playerForceVec, new double[] {gravity.getValue("x").getFloatValue() / mainClass.getOptions().getBody().getValue("framerate").getIntegerValue(), gravity.getValue("y").getFloatValue() / mainClass.getOptions().getBody().getValue("framerate").getIntegerValue(), gravity.getValue("z").getFloatValue() / mainClass.getOptions().getBody().getValue("framerate").getIntegerValue()});

			// The position moves by the whole force before any triangle is tested, so collide sees
			// where the player would end up.
			playerCalPos = MathAddons.vvAddition(playerCalPos, playerForceVec);
			
		}else {
			
			// Once a frame, wherever the player is; the triangles below take no part in it.
			noClipMove();
			
		}
		
		// Set once a contacting triangle has taken walking or jump input this frame, so later
		// triangles skip that block. It stays false through contacts while no key is held.
		boolean movedPos = false;
		// playerCalPos started in move() as the negated camera position with y lowered by 0.1. If
		// the camera has not moved since, this sum is the frame's displacement with y lowered by
		// 0.1, and collide uses it as the point's velocity.
		double[] movement = new double[] {playerCalPos[0] + scamera.getCameraCords('x'), playerCalPos[1] + scamera.getCameraCords('y'), playerCalPos[2] + scamera.getCameraCords('z')};
		
		// The mesh is a flat list of 9 values per triangle (three corners of x, y, z). The normals
		// use the same layout with one normal per corner, and the thicknesses hold 3 values per
		// triangle. Leftover values short of a full triangle are dropped by the integer division.
		for(int cbIndex=0;cbIndex<Room.CURRENT_ROOM.getRoom().getCollisionMesh().size() / 9;cbIndex++){
			
			double[][] collisionVectorCorners = new double[3][3];
			
			// Get the corner points of the triangle.
			
			collisionVectorCorners[0] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 1), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 2)};
			collisionVectorCorners[1] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 3), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 4), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 5)};
			collisionVectorCorners[2] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 6), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 7), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(cbIndex * 9 + 8)};
			
			double[][] collisionVectorPositions = new double[2][3];
			
			// Find the two corners of the triangle's bounding box
			
			collisionVectorPositions[0] = new double[] {Math.min(Math.min(collisionVectorCorners[0][0], collisionVectorCorners[1][0]), Math.min(collisionVectorCorners[1][0], collisionVectorCorners[2][0])) - collisionOffset, Math.min(Math.min(collisionVectorCorners[0][1], collisionVectorCorners[1][1]), Math.min(collisionVectorCorners[1][1], collisionVectorCorners[2][1])) - collisionOffset, Math.min(Math.min(collisionVectorCorners[0][2], collisionVectorCorners[1][2]), Math.min(collisionVectorCorners[1][2], collisionVectorCorners[2][2])) - collisionOffset};
			double[] offsetMin = MathAddons.vvSubtraction(collisionVectorPositions[0], playerCalPos);
			// Passes when the position is at or above the box minimum on at least one axis, since
			// only the smallest difference is checked. For example, offsetMin (1, -2, 3) passes
			// because of y.
			if(Math.min(Math.min(offsetMin[0], offsetMin[1]), Math.min(offsetMin[2], offsetMin[1])) <= 0){
				
				offsetMin = null;
				collisionVectorPositions[1] = new double[] {Math.max(Math.max(collisionVectorCorners[0][0], collisionVectorCorners[1][0]), Math.max(collisionVectorCorners[1][0], collisionVectorCorners[2][0])) + collisionOffset, Math.max(Math.max(collisionVectorCorners[0][1], collisionVectorCorners[1][1]), Math.max(collisionVectorCorners[1][1], collisionVectorCorners[2][1])) + collisionOffset, Math.max(Math.max(collisionVectorCorners[0][2], collisionVectorCorners[1][2]), Math.max(collisionVectorCorners[1][2], collisionVectorCorners[2][2])) + collisionOffset};
				double[] offsetMax = MathAddons.vvSubtraction(playerCalPos, collisionVectorPositions[1]);
				
				// Same any-axis rule against the box maximum plus collisionOffset. Triangles
				// passing both checks go on to collide, which does the actual contact test.
				if(Math.min(Math.min(offsetMax[0], offsetMax[1]), Math.min(offsetMax[2], offsetMax[1])) <= 0){
					
					offsetMax = null;
					collisionVectorPositions = null;
					
					double[][] collisionVectorNormals = new double[3][3];
					
					collisionVectorNormals[0] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 1), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 2)};
					collisionVectorNormals[1] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 3), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 4), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 5)};
					collisionVectorNormals[2] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 6), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 7), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(cbIndex * 9 + 8)};
					
					// Thicknesses are read per edge, at index cbIndex * 3 plus the edge number.
					CollisionAnswer answer = collide(playerCalPos, movement, new double[] {Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(cbIndex * 3), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(cbIndex * 3 + 1), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(cbIndex * 3 + 2)}, collisionVectorNormals, collisionVectorCorners);

					if(!PBCMain.noClip) {
						
						if(answer.collision) {
							
							// Each contacting triangle applies its own correction, and each one
							// starts from the position the previous triangle already moved.
							playerCalPos = MathAddons.vvSubtraction(playerCalPos, answer.toPlateVec);
							
							// Each force axis is scaled by 1 minus the absolute normal component
							// of the hit edge. For example, normal (0, 1, 0) zeroes the y force,
							// and (0, 0.6, 0.8) keeps 40% of y and 20% of z.
							for(int i=0;i<3;i++) {
								
								if(collisionVectorNormals[answer.trianglePoint][i] != 0) {
									
									playerForceVec[i] -= playerForceVec[i] * Math.abs(collisionVectorNormals[answer.trianglePoint][i]);
									
								}
								
							}
							
							if(!movedPos) {
								
								// On contact, horizontal force is cleared and then rebuilt from
								// the keys held this frame.
								playerForceVec[0] = 0;
								playerForceVec[2] = 0;
								
								double[] pvf = new double[2];
								
								// At framerate 60 movespeed is about 0.0167, and the camera-space
								// coordinates move by half of it per key.
								float movespeed = 1f / mainClass.getOptions().getBody().getValue("framerate").getIntegerValue();
								
								if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("forward").getStringValue()))) {
									playerCamSpaceCoords[2] += movespeed / 2;
									// Forward uses the yaw turned by 90° with the sign flipped;
									// pvf[0] becomes the x force and pvf[1] the z force. Back uses
									// the opposite sign, and right and left use the yaw itself.
									pvf[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * -movespeed));
									pvf[1] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * -movespeed));
									movedPos = true;
								}
								
								if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("back").getStringValue()))) {
									playerCamSpaceCoords[2] -= movespeed / 2;
									pvf[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * movespeed));
									pvf[1] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * movespeed));
									movedPos = true;
								}
								
								if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("right").getStringValue()))) {
									playerCamSpaceCoords[0] -= movespeed / 2;
									pvf[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * movespeed));
									pvf[1] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * movespeed));
									movedPos = true;
								}
								
								if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("left").getStringValue()))) {
									playerCamSpaceCoords[0] += movespeed / 2;
									pvf[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * -movespeed));
									pvf[1] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * -movespeed));
									movedPos = true;
								}
								
								// Normalizing and then scaling by movespeed / 2 gives the same
								// step for one key or two diagonal keys: about 0.0083 per frame at
								// framerate 60.
								pvf = MathAddons.vnMultiplication(movespeed / 2f, MathAddons.normalize(pvf));
								playerForceVec[0] = pvf[0];
								playerForceVec[2] = pvf[1];
								pvf = null;
								
								// The limit is framerate / 8 in integer division, which is 7 at
								// framerate 60. A jump on one contact frame therefore allows the
								// next one 8 contact frames later. Frames without contact do not
								// advance the count.
								if(jumpTick > mainClass.getOptions().getBody().getValue("framerate").getIntegerValue() / 8) jumpTick = 0;
								else if(jumpTick > 0) jumpTick += 1;
								
								if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("jump").getStringValue()))) {
									
									if(jumpTick == 0) {
										
										// The upward push is movespeed / 2 times (normal y + 1).
										// At framerate 60 that is 1/60 on a flat floor and half of
										// that against a vertical edge normal. A downward-pointing
										// normal gives no push.
										if(collisionVectorNormals[answer.trianglePoint][1] >= 0) {
											
											playerForceVec[1] += movespeed / 2 * (collisionVectorNormals[answer.trianglePoint][1] + 1);
											
										}
										
										// The cooldown starts even when no push was given.
										jumpTick += 1;
										movedPos = true;
										
									}
									
								}
								
							}
							
						}
						
					}else {
						
						// collide still runs in no-clip mode, but its answer is not applied.
						movedPos = true;
						
					}
					
					answer = null;
					collisionVectorNormals = null;
					
				}
				
				offsetMax = null;
				collisionVectorPositions = null;
				
			}
			
			offsetMin = null;
			collisionVectorPositions = null;
			
			collisionVectorCorners = null;
			
		}
		
		movement = null;
		
		// Negating back and lowering by the same 0.1 that move() added cancels the offset, so the
		// camera changes by exactly the negated displacement.
		scamera.teleport(-playerCalPos[0], -playerCalPos[1] - 0.1, -playerCalPos[2]);
		
	}
	
	/**
	 * Moves playerCalPos straight from held keys, with no force, at 0.5 / framerate per key (about
	 * 0.0083 at framerate 60). The steps are not normalized, so forward plus a side key covers
	 * about 1.41 times as much ground.
	 */
	public void noClipMove() {
		
		float movespeed = 0.5f / mainClass.getOptions().getBody().getValue("framerate").getFloatValue();
		
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("forward").getStringValue()))) {
			playerCamSpaceCoords[2] += movespeed / 2;
			this.playerCalPos[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * -movespeed));
			this.playerCalPos[2] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * -movespeed));
		}
		
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("back").getStringValue()))) {
			playerCamSpaceCoords[2] -= movespeed / 2;
			this.playerCalPos[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * movespeed));
			this.playerCalPos[2] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw") + 90)) * movespeed));
		}
		
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("right").getStringValue()))) {
			playerCamSpaceCoords[0] -= movespeed / 2;
			this.playerCalPos[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * movespeed));
			this.playerCalPos[2] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * movespeed));
		}
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("left").getStringValue()))) {
			playerCamSpaceCoords[0] += movespeed / 2;
			this.playerCalPos[0] += ((Math.cos(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * -movespeed));
			this.playerCalPos[2] += ((Math.sin(Math.toRadians(scamera.getCameraRotationVariables("yaw"))) * -movespeed));
		}
		
		// Jump and sneak move straight up or down, but only while jumpTick is 0. jumpTick is not
		// advanced here, so a cooldown still running when no-clip starts blocks vertical movement
		// until normal-mode contact frames clear it.
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("jump").getStringValue()))) {
			
			if(jumpTick == 0) {
				
				this.playerCalPos[1] += movespeed;
				
			}
			
		}
		
		if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("sneak").getStringValue()))) {
			
			if(jumpTick == 0) {
				
				this.playerCalPos[1] -= movespeed;
				
			}
			
		}
		
	}
	
	public void move() throws Exception {
		
		// While the current room's nextRoomLock is set, the frame's turning, physics, attacking
		// and slot keys are all skipped.
		if(!Room.CURRENT_ROOM.nextRoomLock()){
			
			double[] faceRot = new double[] {scamera.getCameraRotationVariables("yaw"), scamera.getCameraRotationVariables("pitch")};
			// The player position is the negated camera position with y lowered by 0.1;
			// calculatePlayerRoomPhysics removes the same 0.1 when it teleports the camera back.
			playerCalPos = new double[] {-scamera.getCameraCords('x'), -scamera.getCameraCords('y') + -0.1, -scamera.getCameraCords('z')};

			if(Mouse.isGrabbed()) {

				// Mouse deltas are scaled by mouse_sense / 1000 degrees per unit, and pitch moves
				// opposite to DY. For example, mouse_sense 100 with a DX of 10 turns the yaw by 1
				// degree.
				faceRot[0] += Mouse.getDX() * (mainClass.getOptions().getBody().getValue("mouse_sense").getIntegerValue() / 1000f);
				faceRot[1] -= Mouse.getDY() * (mainClass.getOptions().getBody().getValue("mouse_sense").getIntegerValue() / 1000f);

			}

			// Only pitch is clamped, to the range -90 through 90; yaw is left unbounded.
			if(faceRot[1] < -90f) {

				faceRot[1] = -90f;

			}

			if(faceRot[1] > 90f) {

				faceRot[1] = 90f;

			}
			
			scamera.setRotation(faceRot[0], faceRot[1], 0);
			faceRot = null;
			
			calculatePlayerRoomPhysics(mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue());
			
			// attack is called on every frame the left button is held, a weapon is equipped and
			// the inventory is closed.
			if(Mouse.isButtonDown(0)) {
				if(mainClass.getPlayer().getEquippedWeapon() != null) {
					if(!mainClass.getPlayer().getInventory().isOpen()) {
						mainClass.getPlayer().getEquippedWeapon().attack();
					}
				}
			}
			
			// Slot keys are checked in the order first, second, third, so when several are held
			// only the first one acts. Pressing the equipped slot's key unequips it; a different
			// filled slot swaps to that weapon and updates both button texts; an empty slot only
			// sets the lock.
			if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("first_weapon").getStringValue())) && !equipLock) {
				
				if(PBCMain.main.getPlayer().getInventory().getWeapon(0) != null) {
					
					if(PBCMain.main.getPlayer().getEquippedWeapon() == PBCMain.main.getPlayer().getInventory().getWeapon(0)) {
						
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
						PBCMain.main.getPlayer().setEquippedWeapon(null);
						
					}else {
						
						if(PBCMain.main.getPlayer().getEquippedWeapon() != null) {
							
							PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
							
						}
						
						// Runs before each new weapon is equipped, and not on unequip.
						WeaponStatic.reset();
						
						PBCMain.main.getPlayer().setEquippedWeapon(PBCMain.main.getPlayer().getInventory().getWeapon(0));
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Unequip");
						
					}
					
				}
				
				equipLock = true;
				
			}else if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("second_weapon").getStringValue())) && !equipLock) {
				
				if(PBCMain.main.getPlayer().getInventory().getWeapon(1) != null) {
					
					if(PBCMain.main.getPlayer().getEquippedWeapon() == PBCMain.main.getPlayer().getInventory().getWeapon(1)) {
						
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
						PBCMain.main.getPlayer().setEquippedWeapon(null);
						
					}else {
						
						if(PBCMain.main.getPlayer().getEquippedWeapon() != null) {
							
							PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
							
						}
						
						WeaponStatic.reset();
						
						PBCMain.main.getPlayer().setEquippedWeapon(PBCMain.main.getPlayer().getInventory().getWeapon(1));
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Unequip");
						
					}
					
				}
				
				equipLock = true;
				
			}else if(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("third_weapon").getStringValue())) && !equipLock) {
				
				if(PBCMain.main.getPlayer().getInventory().getWeapon(2) != null) {
					
					if(PBCMain.main.getPlayer().getEquippedWeapon() == PBCMain.main.getPlayer().getInventory().getWeapon(2)) {
						
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
						PBCMain.main.getPlayer().setEquippedWeapon(null);
						
					}else {
						
						if(PBCMain.main.getPlayer().getEquippedWeapon() != null) {
							
							PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Equip");
							
						}
						
						WeaponStatic.reset();
						
						PBCMain.main.getPlayer().setEquippedWeapon(PBCMain.main.getPlayer().getInventory().getWeapon(2));
						PBCMain.main.getPlayer().getEquippedWeapon().getButton(Weapon.buttonItemMenuPos).setButtonText("Unequip");
						
					}
					
				}
				
				equipLock = true;
				
			}
			
			// The lock clears only when all three slot keys are up, so moving from one held slot
			// key straight to another needs a full release in between.
			if(!(Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("first_weapon").getStringValue())) || Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("second_weapon").getStringValue())) || Keyboard.isKeyDown(Keyboard.getKeyIndex(mainClass.getOptions().getBody().getObject("key_bindings").getValue("third_weapon").getStringValue()))))
				equipLock = false;
			
		}
		
	}
	
}
