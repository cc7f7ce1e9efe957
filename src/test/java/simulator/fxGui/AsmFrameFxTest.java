/*
 * Starts the whole AsmFrameFx application on a new Stage and checks its layout: a BorderPane whose
 * centre TabPane holds the editor and simulator tabs and whose top MenuBar holds five menus in a
 * fixed order. Firing the second item of the second menu must select tab 1.
 */
package simulator.fxGui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class AsmFrameFxTest {

	@Test
	void opensWithEditorAndSimulatorTabsAndMenus() throws Exception {
		Stage stage = Fx.call(() -> {
			Stage s = new Stage();
			new AsmFrameFx().start(s);
			return s;
		});
		// The scene root must be a BorderPane, or the cast fails the test.
		BorderPane root = Fx.call(() -> (BorderPane) stage.getScene().getRoot());
		TabPane tabs = (TabPane) root.getCenter();
		List<Menu> menus = ((MenuBar) root.getTop()).getMenus();
		assertTrue(stage.isShowing());
		assertTrue(tabs.getTabs().get(0) instanceof AsmGuiFx);
		assertTrue(tabs.getTabs().get(1) instanceof SimulatorGuiFX);
		assertEquals(List.of("_File", "_Ansicht", "_Compile", "_Run", "_Hilfe"),
				menus.stream().map(Menu::getText).collect(Collectors.toList()));
		// "Simulator anzeigen" in the view menu brings the simulator tab to the front
		Fx.run(() -> menus.get(1).getItems().get(1).fire());
		// Index 1 is the SimulatorGuiFX tab checked above.
		assertEquals(1, tabs.getSelectionModel().getSelectedIndex());
		Fx.run(stage::close);
	}
}
