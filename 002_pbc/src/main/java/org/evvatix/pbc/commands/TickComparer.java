/*
 * Orders integers ascending but never returns zero, so equal values compare as greater.
 */
package org.evvatix.pbc.commands;

import java.util.Comparator;

class TickComparer implements Comparator<Integer> {
	
	@Override
	public int compare(Integer int0,Integer int1) {
		return int0>=int1?1:-1;
	}
}
