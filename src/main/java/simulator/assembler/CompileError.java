package simulator.assembler;

/**
 * An error or warning of the assembler: its message and the character offset in the source
 * text that the editors move the caret to.
 */
public class CompileError {

	private final String msg;
	private final int pos;

	public CompileError(String msg, int pos) {
		this.msg = msg;
		this.pos = pos;
	}

	public String getMsg() {
		return msg;
	}

	public int getPos() {
		return pos;
	}
}
