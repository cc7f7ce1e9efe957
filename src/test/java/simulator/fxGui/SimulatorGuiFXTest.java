/*
 * Exercises SimulatorGuiFX and its memory views on the FX thread. Programs assembled by
 * Programs.hexFile are loaded, stepped, run and reset while the test reads the accumulator (SFR
 * E0h) and the PC, and it counts the threads running the simulation. Further tests check the page
 * labels of the ROM and XMem displays, the editor's highlighting of acall, and the port choice box
 * with its help link.
 */
package simulator.fxGui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.fxmisc.richtext.model.StyleSpan;
import org.junit.jupiter.api.Test;

import simulator.Help.Hilfe;
import simulator.Programs;
import simulator.data.Simulator;
import simulator.display.modelsFx.LedModelFx;
import simulator.display.modelsFx.comps.Led;

class SimulatorGuiFXTest {

	@Test
	void loadsAHexFileStepsRunsAndResets() throws Exception {
		File hex = Programs.hexFile("mov A,#5\nloop: inc A\nsjmp loop\nend").toFile();
		SimulatorGuiFX gui = Fx.call(() -> new SimulatorGuiFX(new Stage()));
		Simulator sim = gui.getSimulator();
		Fx.run(() -> {
			gui.loadHexFile(hex);
			// One step runs mov A,#5, so A holds 5.
			gui.step();
		});
		assertEquals(5, sim.getSfr().getValue(0xE0));
		Fx.run(() -> gui.setSpeed(4));
		Fx.run(gui::startStop);
		// At speed 4 the running loop must push A past 6 within 2 s; the first startStop starts
		// the run and the second stops it.
		assertTrue(Fx.waitFor(() -> sim.getSfr().getValue(0xE0) > 6, 2000));
		Fx.run(gui::startStop);
		// Reset comes only after the simulator reports it is not running plus 50 ms, then PC and A
		// must both be 0.
		assertTrue(Fx.waitFor(() -> !sim.isRunning(), 2000));
		Thread.sleep(50);
		Fx.run(gui::reset);
		assertEquals(0, sim.getRom().getPC());
		assertEquals(0, sim.getSfr().getValue(0xE0));
	}

	@Test
	void stopWaitsForTheRunSoTheNextRunIsTheOnlyOne() throws Exception {
		File hex = Programs.hexFile("loop: inc A\nsjmp loop\nend").toFile();
		SimulatorGuiFX gui = Fx.call(() -> new SimulatorGuiFX(new Stage()));
		Fx.run(() -> gui.loadHexFile(hex)); // first speed: 500 ms after each step
		// Start, stop and start in quick succession; since stop waits for the running thread,
		// exactly one run thread must exist 700 ms later, after at least one 500 ms step.
		Fx.run(gui::startStop);
		Fx.run(gui::startStop);
		Fx.run(gui::startStop);
		Thread.sleep(700);
		assertEquals(1, runThreads());
		Fx.run(gui::startStop);
		// Stopping must leave no run thread by the time startStop returns.
		assertEquals(0, runThreads());
	}

	private static long runThreads() {
		// A thread counts once when any of its stack frames has a method name starting with
		// lambda$startSimulation.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().startsWith("lambda$startSimulation"))).count();
	}

	@Test
	void romDisplayShowsThePageItIsOn() throws Exception {
		Simulator sim = new Simulator();
		RomDisplayFx display = Fx.call(() -> new RomDisplayFx(sim.getRom()));
		Fx.run(() -> display.changeOffset(0x100));
		// new code on the page shown, as the Rom reports it
		Fx.run(() -> {
			sim.getRom().setValue(0x100, 0x74);
			sim.getRom().setValue(0x101, 0xF0);
			display.romChanged(null);
		});
		// Every child is cast to Label, so the display must hold nothing else; values and
		// addresses are told apart by style class.
		List<Label> labels = Fx.call(() -> display.getChildren().stream().map(n -> (Label) n).collect(Collectors.toList()));
		List<Label> values = labels.stream().filter(l -> l.getStyleClass().contains("valueLabel")).collect(Collectors.toList());
		assertEquals("74", values.get(0).getText());
		assertEquals("F0", values.get(1).getText());
		// The third value, at 0102h, was not written and shows empty text.
		assertEquals("", values.get(2).getText());
		// Every address label must read 01xx:, so the whole view stays on the page 0100h..01FFh.
		assertTrue(labels.stream().filter(l -> l.getStyleClass().contains("addressLabel"))
				.allMatch(l -> l.getText().matches("01[0-9A-F]{2}:")));
	}

	@Test
	void xmemDisplayGoesUpToTheLastAddress() throws Exception {
		Simulator sim = new Simulator();
		sim.getXmem().setValue(0xFFFF, 0xAB);
		XMemDisplayFx display = Fx.call(() -> new XMemDisplayFx(sim.getXmem()));
		Fx.run(() -> display.changeOffset(0xFFF8));
		List<Label> values = Fx.call(() -> display.getChildren().stream().map(n -> (Label) n)
				.filter(l -> l.getStyleClass().contains("valueLabel")).collect(Collectors.toList()));
		// Offset FFF8h puts FFF8h..FFFFh in the first eight value labels; the eighth shows ABh in
		// lower case and the ninth, past the last address, is empty.
		assertEquals("ab", values.get(7).getText());
		assertEquals("", values.get(8).getText());
	}

	@Test
	void highlightingKnowsAcall() {
		StyleSpan<Collection<String>> first = AsmGuiFx.computeHighlighting("acall sub").getStyleSpan(0);
		// The first style span covers exactly the five letters of acall and carries the keyword
		// class; the misspelt acal gets none.
		assertEquals(5, first.getLength());
		assertTrue(first.getStyle().contains("keyword"));
		assertFalse(AsmGuiFx.computeHighlighting("acal sub").getStyleSpan(0).getStyle().contains("keyword"));
	}

	@Test
	void portChoiceConnectsAModelAndHelpFollowsIt() throws Exception {
		SimulatorGuiFX gui = Fx.call(() -> new SimulatorGuiFX(new Stage()));
		Simulator sim = gui.getSimulator();
		Parent content = (Parent) gui.getContent();
		@SuppressWarnings("unchecked")
		ComboBox<String> port1 = Fx.find(content, ComboBox.class).stream().filter(c -> c.getItems().contains("8 LEDs"))
				.collect(Collectors.toList()).get(1);
		PortViewFx view = Fx.find(content, PortViewFx.class).get(0);
		Button help1 = Fx.find(view, Button.class).stream()
				.filter(b -> GridPane.getColumnIndex(b) == 1 && GridPane.getRowIndex(b) == 0).findFirst().get();
		Fx.run(() -> port1.getSelectionModel().select("8 LEDs"));
		LedModelFx leds = Fx.find(view, LedModelFx.class).get(0);
		Led led0 = Fx.find(leds, Led.class).get(0);
		Fx.run(() -> sim.getSfr().setValue(0x90, 0x00));
		boolean on = led0.ledOn.get();
		Fx.run(() -> sim.getSfr().setValue(0x90, 0xFF));
		// Whichever level turns the LED on, its state must flip between P1 = 00h and P1 = FFh.
		assertNotEquals(on, led0.ledOn.get());

		WebEngine engine = Fx.call(() -> ((WebView) Hilfe.get().getScene().getRoot()).getEngine());
		Fx.run(help1::fire);
		// With a model chosen, help jumps to the anchor given by the model's getHtmlId; after
		// choosing none, it loads help.html without an anchor.
		assertTrue(Fx.call(engine::getLocation).endsWith("#" + leds.getHtmlId()));
		Fx.run(() -> port1.getSelectionModel().select("none"));
		Fx.run(help1::fire);
		assertTrue(Fx.call(engine::getLocation).endsWith("help.html"));
		Fx.run(Hilfe.get()::hide);
	}
}
