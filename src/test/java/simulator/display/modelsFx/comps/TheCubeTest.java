/*
 * Checks where TheCube places its four textured sides: each side gets its own WritableImage, its
 * face is found by the material's diffuse map, and the face point 0,50,0 is mapped into the cube
 * node's coordinates. The x and z of that point are compared at angle 0 and again after the rotate
 * is set to 90 degrees.
 */
package simulator.display.modelsFx.comps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;

import org.junit.jupiter.api.Test;

import simulator.fxGui.Fx;

class TheCubeTest {

	/** Centre of the face that shows side's picture, in the column's coordinates. */
	private static Point3D centreOf(TheCube cube, WritableImage picture) {
		// The faces are expected as MeshView children of the cube's first child group; the casts
		// fail the test otherwise.
		Group turning = (Group) cube.getCube().getChildren().get(0);
		for (var node : turning.getChildren()) {
			MeshView face = (MeshView) node;
			// Identity comparison: a face matches only if it shows the exact image object set for
			// that side.
			if (((PhongMaterial) face.getMaterial()).getDiffuseMap() == picture)
				return cube.getCube().sceneToLocal(face.localToScene(0, 50, 0));
		}
		throw new AssertionError("no face shows the picture");
	}

	@Test
	void sidesFaceUserRightBackLeftAndTurnWithTheRotate() throws Exception {
		Fx.run(() -> {
			TheCube cube = new TheCube();
			WritableImage[] pictures = new WritableImage[4];
			for (int side = 0; side < 4; side++)
				cube.setTexture(side, pictures[side] = new WritableImage(40, 100));
			// At angle 0: side 0 at z -20, side 1 at x 20, side 2 at z 20, side 3 at x -20, each
			// within 1e-6.
			double[][] at0 = { { 0, -20 }, { 20, 0 }, { 0, 20 }, { -20, 0 } }; // x, z
			for (int side = 0; side < 4; side++) {
				Point3D p = centreOf(cube, pictures[side]);
				assertEquals(at0[side][0], p.getX(), 1e-6, "x of side " + side);
				assertEquals(at0[side][1], p.getZ(), 1e-6, "z of side " + side);
			}
			cube.getRotate().setAngle(90); // the right side turns to the user, the back to the right
			assertEquals(-20, centreOf(cube, pictures[1]).getZ(), 1e-6);
			assertEquals(20, centreOf(cube, pictures[2]).getX(), 1e-6);
		});
	}
}
