/*
 * Checks the Swing port models against one SpecialFunctionRegister: each model comes from its
 * static getInstance, is connected to port 1, and is driven by writes to SFR 90h (P1), by
 * synthetic mouse events or by direct timer calls. Results are read as port 1's input value or as
 * painted pixels. Where one test connects several models to the same register, each is
 * disconnected before the next is connected.
 */
package simulator.display.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import simulator.data.SpecialFunctionRegister;
import simulator.display.Models;

class PortModelTest {

	private final SpecialFunctionRegister sfr = new SpecialFunctionRegister();

	/**
	 * getInstance is invoked reflectively with a null target, so every listed class needs a public
	 * static getInstance; the 150x120 size matches what Models.paint sets.
	 */
	private PortModel connect(Class<?> type) throws Exception {
		PortModel model = (PortModel) type.getMethod("getInstance").invoke(null);
		model.connect(1, sfr);
		model.setSize(150, 120);
		return model;
	}

	private static int[] pixels(BufferedImage image) {
		// Reads all pixels row by row into one array, so two paints compare with Arrays.equals.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private static void mouse(PortModel model, int id, int x, int y) {
		// Dispatches straight to the model with click count 1 and button 1, so no window or real
		// mouse is involved.
		model.dispatchEvent(new MouseEvent(model, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@ParameterizedTest
	@ValueSource(classes = { LedModel.class, SevenSegmentModel.class, SevenSegmentDecoderModel.class,
			AmpelFussModel.class, DiceModel.class, DiceDecoderModel.class, MatrixDisplay.class, MatrixDecoder.class,
			AmpelHauptNebenModel.class })
	void drawsItsPortValue(Class<?> type) throws Exception {
		PortModel model = connect(type);
		// painted twice: the matrices light what the last paint found
		sfr.setValue(0x90, 0x00);
		Models.paint(model);
		int[] before = pixels(Models.paint(model));
		// 5Ah (01011010b) differs from 00h in four bits, so a model that shows its port must
		// change at least some pixels.
		sfr.setValue(0x90, 0x5A);
		Models.paint(model);
		assertFalse(Arrays.equals(before, pixels(Models.paint(model))));
	}

	@Test
	void matrixLightsEveryRowWrittenBetweenTwoPaints() throws Exception {
		PortModel matrix = connect(MatrixDisplay.class);
		// Both writes land before a single paint, so both rows must still show, not just the one
		// written last.
		sfr.setValue(0x90, 0x01); // row 0
		sfr.setValue(0x90, 0x02); // row 1
		BufferedImage image = Models.paint(matrix);
		for (int y : new int[] { 38, 56 })
			assertNotEquals(new Color(192, 192, 192).getRGB(), image.getRGB(52, y), "row at y " + y);
	}

	@Test
	void switchesAndButtonsFeedTheInput() throws Exception {
		PortModel switches = connect(SwitchModel.class);
		mouse(switches, MouseEvent.MOUSE_RELEASED, 10, 60); // leftmost switch: bit 7
		// The released switch reads low: 7Fh is FFh with bit 7 cleared.
		assertEquals(0x7F, sfr.getPortInputValue(1));
		switches.disconnect();

		PortModel ampel = connect(AmpelFussModel.class);
		mouse(ampel, MouseEvent.MOUSE_PRESSED, 100, 46);
		// While pressed, the button pulls bit 2 low (FBh); releasing it restores FFh.
		assertEquals(0xFB, sfr.getPortInputValue(1));
		mouse(ampel, MouseEvent.MOUSE_RELEASED, 100, 46);
		assertEquals(0xFF, sfr.getPortInputValue(1));
		ampel.disconnect();

		// both buttons latch bit 3 until the program writes bit 5
		for (int[] button : new int[][] { { 65, 38 }, { 87, 88 } }) {
			// A fresh model for each button, so a latch left from the first press cannot carry
			// into the second.
			PortModel crossing = connect(AmpelHauptNebenModel.class);
			mouse(crossing, MouseEvent.MOUSE_PRESSED, button[0], button[1]);
			sfr.setValue(0x90, 0x00);
			assertEquals(0xF7, sfr.getPortInputValue(1));
			sfr.setValue(0x90, 0x20);
			assertEquals(0xFF, sfr.getPortInputValue(1));
			crossing.disconnect();
		}
	}

	@Test
	void keyboardPullsRowAndColumnUnlessBothAreWrittenHigh() throws Exception {
		PortModel keyboard = connect(MatrixKeyBoard.class);
		mouse(keyboard, MouseEvent.MOUSE_RELEASED, 70, 42); // key "5": row bit 2, column bit 5
		// While P1 still reads FFh, a pressed key alone pulls no input bit.
		assertEquals(0xFF, sfr.getPortInputValue(1));
		sfr.setValue(0x90, 0xFB);
		// Writing FBh drives row bit 2 low; the pressed key then also pulls column bit 5, giving
		// DBh, which is FBh with bit 5 cleared.
		assertEquals(0xDB, sfr.getPortInputValue(1));
	}

	@Test
	void rulerAndVendingMachineReportTheirState() throws Exception {
		GlasLineal ruler = (GlasLineal) connect(GlasLineal.class);
		assertEquals(0xF2, sfr.getPortInputValue(1));
		sfr.setValue(0x90, 0x20); // bit 5 alone: to the right
		// Eight timer ticks are delivered by calling actionPerformed directly, after which the
		// input changes from F2h to F3h.
		for (int i = 0; i < 8; i++)
			ruler.actionPerformed(new ActionEvent(ruler, 0, ""));
		assertEquals(0xF3, sfr.getPortInputValue(1));
		ruler.disconnect();

		PortModel automat = connect(VerkaufsAutomat.class);
		sfr.setValue(0x90, 0x01); // row 0 and all columns turn
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 s until bit 2 drops, because the machine moves on its own
		// timer.
		while ((sfr.getPortInputValue(1) & 4) != 0 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(0xFB, sfr.getPortInputValue(1), "a ball lies in the flap");
		automat.disconnect();
	}
}
