/*
 * Records a symbolic address and every place in assembled code that refers to it, then patch()
 * writes the address into each referring Command's code bytes. addUse appends to five parallel
 * lists that stay in step by index, so index i describes one use. The use type chooses the
 * encoding: a signed 8-bit offset from the end of the command, a big-endian 16-bit address, an
 * 11-bit address merged into the opcode, or 8- or 16-bit data. An address of -1 means unresolved,
 * so setAdr must be called before patch.
 */
package simulator.assembler;

import java.util.ArrayList;

public class Label {
	public static final int REL = 0;
	public static final int ADR11 = 1;
	public static final int ADR16 = 2;
	public static final int DATA8 = 3;
	public static final int DATA16 = 4;

	private int adr = -1;

	private String name;
	private ArrayList<Integer> usesInCode;
	private ArrayList<Integer> typeOfUse;
	private ArrayList<Integer> usesInLine;
	private ArrayList<Integer> usesPos;
	private ArrayList<Command> usesInCommand;

	public Label(int adr, String name) {
		this();
		this.adr = adr;
		this.name = name;
	}

	public Label(String name) {
		this();
		this.name = name;
	}

	private Label() {
		usesInCode = new ArrayList<>();
		typeOfUse = new ArrayList<>();
		usesInLine = new ArrayList<>();
		usesInCommand = new ArrayList<>();
		usesPos = new ArrayList<>();
	}

	public int getAdr() {
		return adr;
	}

	public void setAdr(int adr) {
		this.adr = adr;
	}

	public boolean hasAdr() {
		return adr != -1;
	}

	public String getName() {
		return name;
	}

	public int getPosUse(int i) {
		return usesPos.get(i);
	}

	public void addUse(int adr, int type, int line, int pos, Command c) {
		usesInCode.add(adr);
		typeOfUse.add(type);
		usesInLine.add(line);
		usesInCommand.add(c);
		usesPos.add(pos);
	}

	public int getLineUseCount() {
		return usesInLine.size();
	}

	public int getLineUse(int j) {
		return usesInLine.get(j);
	}

	public void patch() {
		for (int i = 0; i < usesInCommand.size(); i++) {
			Command c = usesInCommand.get(i);
			int offset = usesInCode.get(i);
			int endpc = c.getStart() + c.getLength();
			switch (typeOfUse.get(i)) {
			case REL -> {
				// Example: a label at 0x0110 and a two-byte command starting at 0x0100 give endpc
				// 0x0102 and distance 14, written as 0x0E; a distance of -2 is written as 0xFE.
				if ((adr - endpc) <= 127 && (adr - endpc) >= -128) {
					c.setCode((adr - endpc) & 0xff, offset);
				} else {
					throw new RuntimeException("jump distance to large for rel (" + (adr - endpc) + ") " + usesPos.get(i));
				}
			}
			case ADR16 -> {
				c.setCode((adr >> 8) & 0xff, offset);
				c.setCode(adr & 0xff, offset + 1);
			}
			case ADR11 -> {
				// The 2k block is compared against the address after the command, not its start.
				if ((adr & 0xf800) != (endpc & 0xf800))
					throw new RuntimeException("command and label are not in the same 2k block "+usesPos.get(i));
				// upper 3 address bits go into bits 5..7 of the opcode byte
				int oben = (adr >> 8) & 0x07;
				oben <<= 5;
				// The opcode byte already stored at offset keeps its low bits; for example,
				// address 0x0523 gives 5 << 5 = 0xA0 ORed into it and 0x23 as the next byte.
				oben |= c.getCode()[offset];
				c.setCode(oben, offset);
				c.setCode(adr & 0xff, offset + 1);
			}
			case DATA8 -> {
				c.setCode(adr & 0xff, offset);
			}
			case DATA16 -> {
				c.setCode((adr >> 8) & 0xff, offset++);
				c.setCode(adr & 0xff, offset);
			}
			default -> throw new RuntimeException("unknown type of use");
			}
		}
	}
}
