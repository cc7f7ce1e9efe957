package simulator.display.v2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import simulator.Programs;
import simulator.display.Models;

class GraphicSim2Test {

	/** What the panel's render loop has drawn last. */
	private static BufferedImage shot(ContentPanel panel) throws Exception {
		Field drawn = ContentPanel.class.getDeclaredField("dbImage");
		drawn.setAccessible(true);
		BufferedImage copy = new BufferedImage(872, 680, BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage((Image) drawn.get(panel), 0, 0, null);
		return copy;
	}

	@Test
	void runsTheProgramItFindsAndItsViewsFollow() throws Exception {
		Path hex = Path.of("K:\\asm\\test.HEX"); // in the working directory
		Files.copy(Programs.hexFile("mov A,#0\nloop: inc A\nmov 90h,A\nsjmp loop\nend"), hex);
		GraphicSim2 frame;
		try {
			frame = new GraphicSim2();
		} finally {
			Files.delete(hex);
		}
		ContentPanel panel = Models.find(frame.getContentPane(), ContentPanel.class).get(0);
		Thread.sleep(500);
		BufferedImage first = shot(panel);
		Thread.sleep(500);
		BufferedImage second = shot(panel);
		// the SFR view (x 382..621, y 0..253) shows the new values of A and P1
		boolean changed = false;
		for (int x = 382; x < 622; x++)
			for (int y = 0; y < 254; y++)
				changed |= first.getRGB(x, y) != second.getRGB(x, y);
		assertTrue(changed);
		// the ROM view ends with 0000h at the bottom, where the program's bytes are drawn in white
		boolean bytesShown = false;
		for (int x = 60; x < 236; x++)
			for (int y = 640; y < 680; y++)
				bytesShown |= (second.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
		assertTrue(bytesShown);
		frame.setVisible(false); // its render loop ends the JVM when stopped, so it runs on
		assertFalse(Files.exists(hex));
	}
}
