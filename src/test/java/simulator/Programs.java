package simulator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import simulator.assembler.Parser;
import simulator.data.Rom;
import simulator.data.Simulator;

/**
 * Assembles and loads programs the way the editors do: Parser, hexFile(), a .hex file, readHexFile.
 */
public final class Programs {

	private Programs() {
	}

	public static Parser assemble(String source) {
		Parser parser = new Parser(source + "\n");
		parser.parse();
		return parser;
	}

	/**
	 * Writes the program's .hex file, which must assemble without an error.
	 */
	public static Path hexFile(String source) throws IOException {
		Parser parser = assemble(source);
		assertTrue(parser.getErrors().isEmpty(), () -> parser.getErrors().get(0).getMsg());
		Path hex = Files.createTempFile("prog", ".hex");
		hex.toFile().deleteOnExit();
		Files.writeString(hex, parser.hexFile());
		return hex;
	}

	public static Simulator load(String source) throws IOException {
		Simulator simulator = new Simulator();
		simulator.getRom().readHexFile(hexFile(source).toString());
		return simulator;
	}

	/**
	 * The loaded bytes of the program from address from on, up to the first gap.
	 */
	public static int[] code(String source, int from) throws IOException {
		Rom rom = new Rom();
		rom.readHexFile(hexFile(source).toString());
		int end = from;
		while (rom.isValid(end))
			end++;
		int[] code = new int[end - from];
		for (int i = 0; i < code.length; i++)
			code[i] = rom.getValue(from + i);
		return code;
	}

	public static void steps(Simulator simulator, int count) {
		for (int i = 0; i < count; i++)
			simulator.step();
	}
}
