package com.velrotro.library.console.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One command of the protocol description: its direction (type), its name and its units.
 */
public class Command {

	public String type;

	public String name;

	private List<Unit> unitList = new ArrayList<Unit>();

	public List<Unit> getUnitList() {
		return unitList;
	}

	/**
	 * The unit whose key matches, ignoring case, or null.
	 */
	public Unit findTargetUnit(String key) {
		for (Unit unit : unitList) {
			if (unit.key.equalsIgnoreCase(key)) {
				return unit;
			}
		}
		return null;
	}
}
