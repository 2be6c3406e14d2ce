/*
 * Entries are added out of level order (0, 50, 25), yet lookups go by level: 10 gives Open, 30
 * gives Red and 100 gives Blue.
 */
package jlx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LXDMXTableTest {

	private static LXDMXTableEntry entry (float level, String value) {
		LXDMXTableEntry e = new LXDMXTableEntry();
		e.setLevel(level);
		e.setValue(value);
		return e;
	}

	@Test
	public void levelLooksUpTheEntryInForce () {
		LXDMXTable t = new LXDMXTable(null);
		t.entries().addElement(entry(0, "Open"));
		t.entries().addElement(entry(50, "Blue"));
		t.entries().addElement(entry(25, "Red"));

		assertEquals("Open", t.valueForLevel(10));
		assertEquals("Red", t.valueForLevel(30));
		assertEquals("Blue", t.valueForLevel(100));
		// 1 is Blue's position in insertion order, not in level order.
		assertEquals(1, t.indexForDefinedValueAtLevel(60));
		// "red" finds the entry stored as "Red"; an unknown value or index 3, past the three
		// entries, gives -1.
		assertEquals(25.0f, t.levelForDefinedValue("red", false), 0.0f);
		assertEquals(-1.0f, t.levelForDefinedValue("Green", false), 0.0f);
		assertEquals(-1.0f, t.levelForDefinedValueAtIndex(3), 0.0f);
	}
}
