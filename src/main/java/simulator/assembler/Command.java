package simulator.assembler;

/**
 * One assembled instruction (or db/dw data): its ROM address, its bytes and the source offset
 * of its token. Label patches the operand bytes once the label's address is known.
 */
public class Command {

	private final int start;
	private final int[] code;
	private final int pos;

	/**
	 * @param opcode byte 0; for db the data byte
	 */
	public Command(int start, int length, int opcode, int pos) {
		this.start = start;
		this.code = new int[length];
		this.code[0] = opcode;
		this.pos = pos;
	}

	/**
	 * @return the bytes themselves, not a copy
	 */
	public int[] getCode() {
		return code;
	}

	public void setCode(int value, int index) {
		code[index] = value;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return code.length;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Writes "AAAA: bb bb bb" to standard output.
	 */
	public void print() {
		StringBuilder sb = new StringBuilder(String.format("%04X:", start));
		for (int b : code)
			sb.append(String.format(" %02X", b));
		System.out.println(sb);
	}
}
