package simulator.display.modelsFx.comps;

import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/**
 * The workpiece of the paint sprayer: a column 40 wide, 100 high and 40 deep whose four sides
 * carry a picture each. It turns about the vertical axis with getRotate(); at 0 degrees side 0
 * faces the user, side 1 the right, side 2 the back and side 3 the left; a turn by +90 degrees
 * brings the back to the right and the right to the front.
 */
public class TheCube {

	private final Group cube = new Group();
	private final Rotate rotate = new Rotate(0, Rotate.Y_AXIS);
	private final PhongMaterial[] sides = new PhongMaterial[4];

	public TheCube() {
		// one face: 40 x 100 in the x/y plane, seen from the front (-z), the picture upright
		TriangleMesh mesh = new TriangleMesh();
		mesh.getPoints().addAll(-20, 0, 0, 20, 0, 0, 20, 100, 0, -20, 100, 0);
		mesh.getTexCoords().addAll(0, 0, 1, 0, 1, 1, 0, 1);
		mesh.getFaces().addAll(0, 0, 2, 2, 1, 1, 0, 0, 3, 3, 2, 2);
		Group turning = new Group();
		for (int side = 0; side < sides.length; side++) {
			sides[side] = new PhongMaterial(Color.WHITE);
			MeshView face = new MeshView(mesh);
			face.setMaterial(sides[side]);
			// turned to its side of the column, then moved out to its surface
			face.getTransforms().addAll(new Rotate(-90 * side, Rotate.Y_AXIS), new Translate(0, 0, -20));
			turning.getChildren().add(face);
		}
		turning.getTransforms().add(rotate);
		cube.getChildren().add(turning);
	}

	/**
	 * @return the column; its visibility tells whether a workpiece is present
	 */
	public Group getCube() {
		return cube;
	}

	/**
	 * @return the turn of the column about its vertical axis
	 */
	public Rotate getRotate() {
		return rotate;
	}

	/**
	 * Shows image on side 0..3; the image may be painted into while it shows.
	 */
	public void setTexture(int side, Image image) {
		sides[side].setDiffuseMap(image);
	}
}
