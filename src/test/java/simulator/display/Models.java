package simulator.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import simulator.display.models.PortModel;

/**
 * Finds the components of a Swing window and draws a port model into an image.
 */
public final class Models {

	private Models() {
	}

	public static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	public static BufferedImage paint(PortModel model) {
		model.setSize(150, 120);
		BufferedImage image = new BufferedImage(150, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 150, 120);
		model.paint(g);
		g.dispose();
		return image;
	}

	/** Whether the pixel at x, y is drawn red. */
	public static boolean lit(PortModel model, int x, int y) {
		return new Color(paint(model).getRGB(x, y)).equals(Color.RED);
	}
}
