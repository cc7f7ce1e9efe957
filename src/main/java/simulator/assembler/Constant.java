/*
 * Holds one named assembler constant: an int value plus a kind tag, DATA or BIT. The name is
 * stored lowercased, so names differing only in case become the same name.
 */
package simulator.assembler;

public class Constant {
	public static final int DATA = 1;  // data variable
	public static final int BIT  = 2;  // bit variable

	private String name;
	private int value;
	private int type;  // DATA/BIT

	public Constant(String name, int value, int type) {
		name = name.toLowerCase();
		this.name = name;
		this.value = value;
		this.type = type;

	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public boolean isData() {
		return type == DATA;
	}

	public boolean isBit() {
		return type == BIT;
	}

	public void print() {
		// Any type other than DATA or BIT prints as "???".
		if(type == DATA) System.out.print("DATA: "); 
		else if(type == BIT) System.out.print("BIT : "); 
		else System.out.print("??? : ");

		System.out.println(name + " = " + value);
	}
}
