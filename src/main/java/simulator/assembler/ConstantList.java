/*
 * Symbol table of Constants keyed by lowercased name, so every lookup ignores case. A name can be
 * added only once. For an unknown name, getType and getValue return 0; for getValue this can't be
 * told from a real value 0, so exists is what tells them apart.
 */
package simulator.assembler;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConstantList {
	private Hashtable<String, Constant> ht = new Hashtable<String, Constant>();

	public void add(String name, int value, int type) {
		name = name.toLowerCase();
		// "Foo" and "FOO" count as the same name, so adding the second throws.
		if(ht.containsKey(name)) throw new RuntimeException(name + " already defined");

		ht.put(name, new Constant(name, value, type));
	}

	public boolean exists(String name) {
		name = name.toLowerCase();
		return ht.containsKey(name);
	}
	public int getType(String name) {
		name = name.toLowerCase();
		if(ht.containsKey(name)) {
			return ht.get(name).getType();
		}
		return 0;
	}

	public int getValue(String name) {
		name = name.toLowerCase();
		if(ht.containsKey(name)) {
			return ht.get(name).getValue();
		}
		return 0;
	}

	public void print() {
		// Hashtable key order is unspecified, so entries may not print in insertion order.
		Enumeration e = ht.keys();
		while(e.hasMoreElements()) {
			ht.get(e.nextElement().toString()).print();
		}
	}
}
