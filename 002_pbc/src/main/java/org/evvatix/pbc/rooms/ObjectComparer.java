package org.evvatix.pbc.rooms;

import java.util.Comparator;

/**
 * A comparer for the entities and items in a room.
 *
 */
class ObjectComparer implements Comparator<RoomObject> {
    /**
     * Nearer or equally near objects sort later, so farther objects draw first.
     */
    public int compare(RoomObject arg0, RoomObject arg1) {
        if(arg0.getLengthToPlayer() <= arg1.getLengthToPlayer()) {
            return 1;
        }
        return -1;
    }
}
