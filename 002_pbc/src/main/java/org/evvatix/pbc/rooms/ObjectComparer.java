package org.evvatix.pbc.rooms;

import java.util.Comparator;

/**
 * A comparer for the entities and items in a room.
 *
 */
class ObjectComparer implements Comparator<RoomObject> {
    /**
     * Nearer objects sort later, so farther objects draw first; equally near ones are equal.
     */
    public int compare(RoomObject arg0, RoomObject arg1) {
        return Double.compare(arg1.getLengthToPlayer(), arg0.getLengthToPlayer());
    }
}
