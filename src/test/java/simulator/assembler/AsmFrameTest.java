package simulator.assembler;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import simulator.display.Models;

class AsmFrameTest {

	@Test
	void editorOpensWithSimulatorAndNumberedLines() throws Exception {
		AsmFrame frame = new AsmFrame(); // builds the editor with its help window
		assertNotNull(frame.gs);
		assertTrue(frame.gs.getPreferredSize().width >= 872);
		JTextPane source = Models.find(frame, JTextPane.class).get(0);
		frame.setSize(800, 600);
		frame.validate();
		source.setText("nop\nend\n");
		// without highlighting (no left indent) the text keeps the margin for the numbers
		assertTrue(source.modelToView2D(0).getX() >= 30);
		BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		source.paint(image.getGraphics());
		boolean numberDrawn = false;
		for (int x = 0; x < 28; x++)
			for (int y = 0; y < 20; y++)
				numberDrawn |= !new Color(image.getRGB(x, y)).equals(Color.WHITE);
		assertTrue(numberDrawn);
		frame.dispose();
	}
}
