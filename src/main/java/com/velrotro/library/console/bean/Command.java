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
	 * A copy with copies of the units, for one message to fill.
	 */
	public Command copy() {
		Command copy = new Command();
		copy.type = type;
		copy.name = name;
		for (Unit unit : unitList) {
			Unit unitCopy = new Unit();
			unitCopy.index = unit.index;
			unitCopy.size = unit.size;
			unitCopy.key = unit.key;
			unitCopy.value = unit.value;
			copy.unitList.add(unitCopy);
		}
		return copy;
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
