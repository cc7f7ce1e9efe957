/*
 * Builds two temporary folders that ModelLoader reads through the system properties
 * simulator.models.test and simulator.models.classes, fills them with a freshly compiled plugin
 * model, copied class files and an empty nested-class file, then checks how many classes load, in
 * which order, and that they can be instantiated. The finally block deletes both trees whatever
 * the outcome.
 */
package simulator.display.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class ModelLoaderTest {

	private static void copyClass(Class<?> type, Path dir) throws Exception {
		// Reads the class bytes lying next to the type's own class file on the classpath and
		// copies them under the same simple name.
		try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
			Files.copy(in, dir.resolve(type.getSimpleName() + ".class"));
		}
	}

	@Test
	void listsAndInstantiatesTheModelsInItsFolders() throws Exception {
		// the folders as set on this machine
		Path plugins = Files.createTempDirectory("plugins");
		Path classFolder = Files.createTempDirectory("classes");
		Path models = classFolder.resolve("simulator/display/models");
		System.setProperty("simulator.models.test", plugins.toString());
		System.setProperty("simulator.models.classes", classFolder.toString());
		try {
			Files.createDirectories(models);
			Path source = Files.writeString(plugins.resolve("PortTest.java"),
					"public class PortTest extends simulator.display.models.EmptyModel {}");
			// The classpath location of EmptyModel is handed to javac so PortTest can extend it; a
			// run result of 0 means the compile succeeded.
			String classes = new File(EmptyModel.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d",
					plugins.toString(), source.toString()));
			copyClass(LedModel.class, models);
			copyClass(ModelLoader.class, models); // no model
			Files.createFile(models.resolve("LedModel$1.class")); // nested classes are skipped

			// Two models count: PortTest from the plugin folder and LedModel; ModelLoader itself
			// and the LedModel$1 file are left out.
			assertEquals(2, ModelLoader.getCount());
			assertEquals("PortTest", ModelLoader.get(0).getName());
			assertTrue(ModelLoader.get(0).getConstructor().newInstance() instanceof PortModel);
			assertEquals(LedModel.class, ModelLoader.get(1));
		} finally {
			for (Path dir : new Path[] { plugins, classFolder })
				try (Stream<Path> files = Files.walk(dir)) {
					// Reverse path order deletes the files before the folders that hold them,
					// because a folder must be empty to be deleted.
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
		}
	}
}
