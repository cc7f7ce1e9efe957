/*
 * Starts the JavaFX platform once, when the class is first used, and turns off implicit exit so
 * closing a test's last window does not end the platform for later tests. call hands code to the
 * FX thread and blocks on a CompletableFuture; run and waitFor build on it, and find walks a node
 * tree depth-first.
 */
package simulator.fxGui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Runs test code on the JavaFX application thread and finds the nodes of a scene.
 */
public final class Fx {

	static {
		// Platform.startup may run only once per JVM, which the static initializer guarantees for
		// every test using this class.
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
	}

	private Fx() {
	}

	/**
	 * Must not be called on the FX thread itself: the queued task would wait behind the caller,
	 * and get would time out.
	 */
	public static <T> T call(Callable<T> code) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Waits at most 10 s; a timeout throws TimeoutException, and an exception from code
		// surfaces wrapped in ExecutionException.
		return result.get(10, TimeUnit.SECONDS);
	}

	public static void run(Runnable code) throws Exception {
		call(() -> {
			code.run();
			return null;
		});
	}

	/** Waits up to ms for the condition, checked on the FX thread. */
	public static boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (call(condition::getAsBoolean))
				return true;
			// Each check is its own FX task, about 20 ms apart.
			Thread.sleep(20);
		}
		return false;
	}

	public static <T extends Node> List<T> find(Parent parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Node child : parent.getChildrenUnmodifiable()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Parent)
				found.addAll(find((Parent) child, type));
		}
		return found;
	}
}
