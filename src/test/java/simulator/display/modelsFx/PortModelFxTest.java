/*
 * Tests the JavaFX port models by building each one on the FX thread, connecting it through
 * connectBase to port 1 of a shared SpecialFunctionRegister, writing SFR 90h and A0h, and then
 * reading port 1's input value or snapshotting the node's pixels. Register reads and writes go
 * through Fx.run, Fx.call or Fx.waitFor, so they execute on the FX application thread. Animated
 * machines are checked by polling up to a deadline.
 */
package simulator.display.modelsFx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static simulator.fxGui.Fx.call;
import static simulator.fxGui.Fx.find;
import static simulator.fxGui.Fx.run;
import static simulator.fxGui.Fx.waitFor;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import simulator.data.SpecialFunctionRegister;
import simulator.display.modelsFx.comps.Led;

class PortModelFxTest {

	private final SpecialFunctionRegister sfr = new SpecialFunctionRegister();

	/** Connects the model to P1 (and P2) in a scene of its own, as the port view does. */
	private <T extends PortModelFxBase> T connect(T model) throws Exception {
		// The Group and Scene give the model a parent and a scene before connectBase runs; this
		// scene is never shown.
		run(() -> {
			new Scene(new Group(model));
			model.connectBase(sfr, 1);
		});
		return model;
	}

	/**
	 * Writes P1 (90h) and P2 (A0h) in one FX task, so the model sees both values before any check
	 * runs.
	 */
	private void write(int port1, int port2) throws Exception {
		run(() -> {
			sfr.setValue(0x90, port1);
			sfr.setValue(0xA0, port2);
		});
	}

	private int input() throws Exception {
		return call(() -> sfr.getPortInputValue(1));
	}

	private static int[] snapshot(Node node) throws Exception {
		return call(() -> {
			node.applyCss();
			WritableImage image = node.snapshot(null, null);
			// Pixels are copied row-major as ARGB, so two snapshots compare with Arrays.equals.
			int w = (int) image.getWidth(), h = (int) image.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = image.getPixelReader().getArgb(x, y);
			return pixels;
		});
	}

	private ToggleButton button(PortModelFxBase model, String text) {
		// First ToggleButton with exactly this label; get() fails the test when none has it.
		return find(model, ToggleButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	@ParameterizedTest
	@ValueSource(classes = { LedModelFx.class, LedSwitch44.class, SwitchLed44.class, Led4Circle.class,
			SevenSegmentModelFX.class, SevenSegmentModel2FX.class, SevenSegment2OnOffModel.class, Wuerfel.class,
			WuerfelDecoder.class, FaehrenAmpel.class, Ampel.class, Ampel2.class, StepMotor.class, Behaelter.class,
			Matrix44.class, Matrix2PortFx.class })
	void drawsItsPortValue(Class<?> type) throws Exception {
		PortModelFxBase model = connect(call(() -> (PortModelFxBase) type.getConstructor().newInstance()));
		// Writing FFh before 00h makes the 00h write a real change, so the snapshot below shows
		// the model settled on 00h.
		write(0xFF, 0xFF);
		write(0x00, 0x00);
		if (type == Matrix44.class || type == Matrix2PortFx.class)
			Thread.sleep(3500); // their LEDs fade out
		int[] before = snapshot(model);
		// 5Ah on both ports must give a different snapshot from the one taken at 00h.
		write(0x5A, 0x5A);
		assertFalse(Arrays.equals(before, snapshot(model)));
	}

	@Test
	void switchesFeedTheirBits() throws Exception {
		PortModelFxBase switches = connect(new SwitchModelFx());
		// Firing the toggle labelled 7 clears bit 7, so the input reads 7Fh.
		run(() -> button(switches, "7").fire());
		assertEquals(0x7F, input());
		run(switches::disconnect);

		LedSwitch44 ledSwitch = connect(call(LedSwitch44::new));
		run(() -> button(ledSwitch, "4").fire());
		// Button 4 clears bit 4: EFh.
		assertEquals(0xEF, input());
		// 01h sets only bit 0 of P1, so of the four LEDs the one at index 3 in node order must
		// light and the one at index 0 must stay dark.
		write(0x01, 0);
		// the LEDs are labelled 3..0 from the left
		List<Led> leds = find(ledSwitch, Led.class);
		assertTrue(leds.get(3).ledOn.get() && !leds.get(0).ledOn.get());
		run(ledSwitch::disconnect);

		PortModelFxBase switchLed = connect(call(SwitchLed44::new));
		run(() -> button(switchLed, "3").fire());
		// Button 3 clears bit 3: F7h.
		assertEquals(0xF7, input());
		run(switchLed::disconnect);

		InputSimple simple = connect(call(InputSimple::new));
		assertEquals(0, input(), "the slider's value from the start");
		// The slider's value becomes the whole input byte: 42h reads back as 42h.
		run(() -> find(simple, Slider.class).get(0).setValue(0x42));
		assertEquals(0x42, input());
	}

	@Test
	void buttonsOfTheTrafficLightsAndTheDice() throws Exception {
		Ampel ampel = connect(call(Ampel::new));
		// The first toggle pulls bit 2 low (FBh); below, Ampel2's second toggle and the dice
		// decoder's first each pull bit 3 (F7h).
		run(() -> find(ampel, ToggleButton.class).get(0).fire());
		assertEquals(0xFB, input());
		run(ampel::disconnect);

		Ampel2 crossing = connect(call(Ampel2::new));
		run(() -> find(crossing, ToggleButton.class).get(1).fire());
		assertEquals(0xF7, input());
		run(crossing::disconnect);

		WuerfelDecoder dice = connect(call(WuerfelDecoder::new));
		run(() -> find(dice, ToggleButton.class).get(0).fire());
		assertEquals(0xF7, input());
	}

	@Test
	void keyboardPullsRowAndColumnUnlessBothAreWrittenHigh() throws Exception {
		MatrixKeyBoardFx keyboard = connect(call(MatrixKeyBoardFx::new));
		run(() -> button(keyboard, "5").fire());
		// As with the Swing keyboard, the pressed key shows only once row bit 2 is written low,
		// and then column bit 5 also reads low: DBh.
		assertEquals(0xFF, input());
		write(0xFB, 0);
		assertEquals(0xDB, input());
	}

	@Test
	void machinesReportTheirState() throws Exception {
		// cable car: bit 0 runs the motor, bit 1 = 1 goes up to the top contact (bit 2)
		Seilbahn car = connect(call(Seilbahn::new));
		// 03h sets bits 0 and 1; masking with 0Ch, success means bit 3 reads high and bit 2 low
		// within 5 s.
		write(0x03, 0);
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x0C) == 0x08, 5000), "up at the top");
		run(car::disconnect);

		// tank: the inlet (bit 1 = 0) fills it up to the lower sensor (bit 2)
		Behaelter tank = connect(call(Behaelter::new));
		write(0x01, 0);
		// Mask 04h: waits up to 3 s for bit 2 to read low.
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x04) == 0, 3000));
		run(tank::disconnect);

		// ruler: bit 0 alone moves it right, its position shows in bits 4..7
		Glaslineal ruler = connect(call(Glaslineal::new));
		write(0x01, 0);
		// Mask F0h keeps bits 4..7; a value of 20h or more means that field has reached at least
		// 2.
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0xF0) >= 0x20, 3000));
		run(ruler::disconnect);

		// paint sprayer: workpiece present and syringe on top; bit 0 = 0 turns it (bit 1 = 0)
		Farbspritze sprayer = connect(call(Farbspritze::new));
		// Before any write, bits 5 and 7 must both read high; then FEh clears bit 0, bit 1 must
		// drop within 1 s, and after FFh it must rise again within 3 s.
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0xA0) == 0xA0, 1000));
		write(0xFE, 0);
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x02) == 0, 1000));
		write(0xFF, 0);
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x02) != 0, 3000));
		run(sprayer::disconnect);

		// packing machine: with the container belt on (bit 6 = 0) the container leaves the filler
		PackAutomat packer = connect(call(PackAutomat::new));
		// BFh clears only bit 6; bit 7 must then drop within 3 s.
		write(0xBF, 0);
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x80) == 0, 3000));
		run(packer::disconnect);
	}

	@Test
	void vendingMachineDropsGoodsThroughTheLightBarrier() throws Exception {
		Automat6Motoren machine = call(Automat6Motoren::new);
		// Unlike connect, this model goes into a Stage that is shown before connectBase runs, all
		// in one FX task.
		Stage stage = call(() -> {
			Stage shown = new Stage();
			shown.setScene(new Scene(new Group(machine)));
			shown.show(); // the barrier compares screen positions
			machine.connectBase(sfr, 1);
			return shown;
		});
		// row .0 on and columns .3 to .5 low: three motors turn and drop goods past the barrier
		write(0x01, 0);
		// Success is bit 2 reading low within 5 s.
		assertTrue(waitFor(() -> (sfr.getPortInputValue(1) & 0x04) == 0, 5000));
		run(() -> {
			machine.disconnect();
			stage.close();
		});
	}
}
