/*
 * Drives the Swing simulator window through its own components, found by the recursive Models.find
 * walk and, for buttons, by exact text. One test assembles a program to a hex file, hands it over
 * as an action event, steps and resets it, and watches the disassembly labels and an LED port
 * model. The others open the XMem dialog and cycle a port view's combo box through every model.
 */
package simulator.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import simulator.Programs;
import simulator.display.models.EmptyModel;
import simulator.display.models.PortModel;

class GraphicSimTest {

	/**
	 * Returns the first button anywhere below c whose text equals text exactly; get() throws when
	 * none matches, which fails the test.
	 */
	private static AbstractButton button(Container c, String text) {
		return Models.find(c, AbstractButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	@Test
	void loadsAHexFileByPathAndSteps() throws Exception {
		String hex = Programs.hexFile("mov A,#5\nmov 90h,A\nsjmp $\nend").toString();
		GraphicSim gs = new GraphicSim(new JFrame());
		// Index 1 is the second port view in depth-first component order; choosing entry 1 in its
		// combo box installs the LED model that mov 90h,A later lights.
		PortView p1 = Models.find(gs, PortView.class).get(1);
		Models.find(p1, JComboBox.class).get(0).setSelectedIndex(1); // 8 LEDs

		// The path string travels as the event source and the command string is left empty.
		gs.actionPerformed(new ActionEvent(hex, 0, "")); // as the editor hands its .hex over
		List<JLabel> commands = Models.find(gs, JLabel.class);
		// Keeps only labels shaped like four hex digits, a colon and a space, the disassembly
		// lines; the list holds the same label objects, so later getText calls see the text after
		// each step.
		commands.removeIf(l -> !l.getText().matches("[0-9A-F]{4}: .*"));
		assertEquals("0000: mov A,#05h", commands.get(0).getText());
		button(gs, "Step").doClick();
		button(gs, "Step").doClick();
		// Two steps run mov A,#5 and mov 90h,A, two bytes each, leaving the PC at 0004h on sjmp $,
		// which is shown as a jump to its own address.
		assertEquals("0004: sjmp 0004h", commands.get(0).getText());
		PortModel leds = Models.find(p1, PortModel.class).get(0);
		// Each Models.lit call repaints the model into a fresh 150x120 image and tests one pixel
		// for pure red; after 05h reached P1 (SFR 90h) the three sampled pixels read red, dark,
		// red.
		assertTrue(Models.lit(leds, 139, 67) && !Models.lit(leds, 121, 67) && Models.lit(leds, 103, 67));

		button(gs, "Reset PC").doClick();
		assertEquals("0000: mov A,#05h", commands.get(0).getText());
		assertTrue(Models.lit(leds, 121, 67), "the reset latch is FF");
	}

	@Test
	void xmemOpensAtAUsableSize() {
		GraphicSim gs = new GraphicSim(new JFrame());
		button(gs, "show XMem").doClick();
		JDialog dialog = null;
		// Any visible JDialog among all windows is taken, the last one listed if there are
		// several; with none, dialog stays null and the height check throws.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isVisible())
				dialog = (JDialog) w;
		assertTrue(dialog.getHeight() <= 400, "height " + dialog.getHeight());
		dialog.dispose();
	}

	@Test
	void portViewInstallsEachModel() {
		PortView view = new PortView(2, new simulator.data.SpecialFunctionRegister());
		assertEquals(EmptyModel.class, Models.find(view, PortModel.class).get(0).getClass());
		JComboBox<?> combo = Models.find(view, JComboBox.class).get(0);
		String[] types = { "EmptyModel", "LedModel", "SwitchModel", "SevenSegmentModel", "SevenSegmentDecoderModel",
				"AmpelFussModel", "DiceModel", "DiceDecoderModel", "MatrixDisplay", "MatrixDecoder", "MatrixKeyBoard",
				"VerkaufsAutomat", "GlasLineal", "AmpelHauptNebenModel" };
		// Starting at the last entry means EmptyModel, installed from the start, is chosen again
		// only after another model replaced it, so switching back to it is checked too.
		for (int i = types.length - 1; i >= 0; i--) {
			combo.setSelectedIndex(i);
			List<PortModel> models = Models.find(view, PortModel.class);
			// Exactly one PortModel must remain after each switch, so the previous model has to
			// leave the component tree, not merely be covered by the new one.
			assertEquals(1, models.size());
			assertEquals(types[i], models.get(0).getClass().getSimpleName());
			Models.paint(models.get(0)); // connected: it draws its port
		}
	}
}
