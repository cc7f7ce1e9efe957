/*
 * Starts the JavaFX application: one window with an editor tab and a simulator tab, a menu bar and
 * a stylesheet, placed at the top of the first listed screen. The editor tab receives the
 * simulator tab when it is built, so both work on one simulator. initMenu wires each menu action
 * to one of those tabs or to the help window and binds its shortcut key. It also takes the scene
 * and the tab pane, for swapping stylesheets and switching tabs.
 */
package simulator.fxGui;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

import simulator.Help.Hilfe;

public class AsmFrameFx extends Application {

	private MenuBar menubar = new MenuBar();

	@Override
	public void start(Stage primaryStage) throws Exception {
		// The icon must lie on the classpath beside this class, or startup fails here.
		primaryStage.getIcons().add(new Image(getClass().getResource("icon.png").toExternalForm()));

		TabPane tp = new TabPane();
		// The simulator tab is created first because the editor tab needs it.
		SimulatorGuiFX simulatorGuiFX = new SimulatorGuiFX(primaryStage);
		AsmGuiFx asmGuiFx = new AsmGuiFx(primaryStage, simulatorGuiFX);
		// The add order fixes the tab indices used by the view menu: 0 is the editor, 1 the
		// simulator.
		tp.getTabs().addAll(asmGuiFx, simulatorGuiFX);
		BorderPane bp = new BorderPane(tp);
		Scene scene = new Scene(bp);

		initMenu(asmGuiFx, simulatorGuiFX, tp, scene);

		bp.setTop(menubar);
		primaryStage.setScene(scene);

		// This is the default sheet; the F2 item swaps it with asmStyle2.css.
		scene.getStylesheets().add(AsmFrameFx.class.getResource("asmStyle.css").toExternalForm());

		// The window opens at the left edge and top of whichever screen comes first in the list.
		double x = Screen.getScreens().get(0).getBounds().getMinX();
		primaryStage.setX(x);
		primaryStage.setY(0);
		primaryStage.show();

	}

	public static void main(String[] args) {
		// launch creates an instance of this class and calls start on the JavaFX application
		// thread.
		launch(AsmFrameFx.class);

	}

	private void initMenu(AsmGuiFx asmGuiFx, SimulatorGuiFX sim, TabPane tp, Scene scene) {

		// The underscore makes the next letter the menu's Alt mnemonic.
		Menu menuHelp = new Menu("_Hilfe");
		MenuItem miHelp = new MenuItem("Hilfe");
		miHelp.setAccelerator(KeyCombination.keyCombination("F1"));
		miHelp.setOnAction(e -> {
			Hilfe h = Hilfe.get();
			h.setId(null);
			h.show();
		});
		
		MenuItem miAbout = new MenuItem("about");
		miAbout.setOnAction(e -> {
			Alert a = new Alert(Alert.AlertType.INFORMATION);
			a.setTitle("Über diesen Simulator");
			// With no header text, the styled pane set below becomes the whole header.
			a.setHeaderText(null);
			
			BorderPane bp = new BorderPane();
			Label label = new Label("Dieser 8051 Assembler mit Simulator wurden von Max Mustermann erstellt.\n"+
					"Er ist Freeware und darf von jedem für was auch immer verwendet werden.\n\n"+
					"Er ist primär für den Einsatz im Profilfach Informationstechnik am \n"+
					"Technischen Gymnasium in Baden-Württemberg (BRD) entwickelt worden.\n\n"+
					"Weitere Information zum Thema Assembler findet man unter:\n"+
					"http://www.simulator-docs.example/schule/book\n"+
					"oder in unserem YouTube-Channel:\n"+
					"http://www.youtube/c/examplechannel\n\n"+
					"Viel Spaß!\n");
			label.setOpacity(1);
			bp.setStyle("-fx-font-family:serif;-fx-font-size: 14px;-fx-font-weight:bold;-fx-background-color: linear-gradient(from 50% 0% to 100% 100%, wheat 0%, lightblue 100%);");
			bp.setCenter(label);
			
			a.getDialogPane().headerProperty().set(bp);
			a.show();
		});
		
		menuHelp.getItems().addAll(miHelp,miAbout);
		
		Menu menuFile = new Menu("_File");
		MenuItem miFileNew = new MenuItem("new File");
		miFileNew.setAccelerator(KeyCombination.keyCombination("CTRL+N"));
		miFileNew.setOnAction(e -> asmGuiFx.newFile());
		MenuItem miFileOpen = new MenuItem("open File");
		miFileOpen.setAccelerator(KeyCombination.keyCombination("CTRL+O"));
		miFileOpen.setOnAction(e -> asmGuiFx.openFile());
		MenuItem miFileSave = new MenuItem("save");
		miFileSave.setAccelerator(KeyCombination.keyCombination("CTRL+S"));
		miFileSave.setOnAction(e -> asmGuiFx.saveFile());
		MenuItem miFileSaveAs = new MenuItem("save as");
		miFileSaveAs.setAccelerator(KeyCombination.keyCombination("CTRL+SHIFT+S"));
		miFileSaveAs.setOnAction(e -> asmGuiFx.saveFileAs());

		MenuItem miLoadHex = new MenuItem("load Hex-File");
		miLoadHex.setAccelerator(KeyCombination.keyCombination("CTRL+L"));
		miLoadHex.setOnAction(e -> sim.loadHexFile());

		menuFile.getItems().addAll(miFileNew, miFileOpen, miFileSave, miFileSaveAs, new SeparatorMenuItem(), miLoadHex);

		Menu menuCompile = new Menu("_Compile");
		MenuItem miCompile = new MenuItem("compile");
		miCompile.setAccelerator(KeyCombination.keyCombination("F5"));
		miCompile.setOnAction(e -> asmGuiFx.compile());

		menuCompile.getItems().addAll(miCompile);

		Menu menuRun = new Menu("_Run");
		MenuItem miStep = new MenuItem("step");
		miStep.setAccelerator(KeyCombination.keyCombination("F8"));
		miStep.setOnAction(e -> sim.step());
		MenuItem miRun = new MenuItem("run/stop");
		miRun.setAccelerator(KeyCombination.keyCombination("F9"));
		miRun.setOnAction(e -> sim.startStop());
		MenuItem miResetSim = new MenuItem("reset simulator");
		miResetSim.setAccelerator(KeyCombination.keyCombination("shift+F5"));
		miResetSim.setOnAction(e -> sim.reset());

		Menu mRunSpeed = new Menu("run speed");
		// Each speed gets its own item, and its shortcut comes from its position: the third entry
		// gets CTRL+3 and calls setSpeed(2), an index rather than the millisecond value.
		int[] speeds = sim.getSpeeds();
		for (int i = 0; i < speeds.length; i++) {
			MenuItem mi = new MenuItem(speeds[i] + " ms/MZ");
			mi.setAccelerator(KeyCombination.keyCombination("CTRL+" + (i + 1)));
			// The lambda needs an effectively final copy of the loop index.
			final int fi = i;
			mi.setOnAction(e -> sim.setSpeed(fi));
			mRunSpeed.getItems().add(mi);
		}

		menuRun.getItems().addAll(miStep, miRun, miResetSim, mRunSpeed);

		Menu menuView = new Menu("_Ansicht");
		MenuItem miAsm = new MenuItem("Editor anzeigen");
		miAsm.setAccelerator(new KeyCodeCombination(KeyCode.F12));
		miAsm.setOnAction(e -> {
			// Index 0 is the editor tab, which also receives keyboard focus.
			tp.getSelectionModel().select(0);
			asmGuiFx.setFocusToEditor();
		});

		MenuItem miSim = new MenuItem("Simulator anzeigen");
		miSim.setAccelerator(new KeyCodeCombination(KeyCode.F12, KeyCombination.SHIFT_DOWN));
		miSim.setOnAction(e -> tp.getSelectionModel().select(1));

		MenuItem miIncFont = new MenuItem("Schriftgröße +");
		miIncFont.setAccelerator(new KeyCodeCombination(KeyCode.PLUS, KeyCombination.CONTROL_DOWN));
		miIncFont.setOnAction(e -> asmGuiFx.incFontSize());
		MenuItem miDecFont = new MenuItem("Schriftgröße -");
		miDecFont.setAccelerator(new KeyCodeCombination(KeyCode.MINUS, KeyCombination.CONTROL_DOWN));
		miDecFont.setOnAction(e -> asmGuiFx.decFontSize());
		MenuItem miStdFont = new MenuItem("Schriftgröße normal");
		miStdFont.setAccelerator(new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.CONTROL_DOWN));
		miStdFont.setOnAction(e -> asmGuiFx.setFontSizeStandart());

		menuView.getItems().addAll(miAsm, miSim, new SeparatorMenuItem(), miDecFont, miIncFont, miStdFont);

		MenuItem miToggleCss = new MenuItem("reload Css");
		miToggleCss.setAccelerator(new KeyCodeCombination(KeyCode.F2));
		// toggles between the two stylesheets
		miToggleCss.setOnAction(e -> {
			// With no stylesheet, firstSheet stays empty and the else branch loads asmStyle2.css.
			String firstSheet = "";
			if (scene.getStylesheets().size() > 0) {
				firstSheet = scene.getStylesheets().get(0);

			}
			// Clearing every sheet before adding one keeps exactly one stylesheet active.
			while (scene.getStylesheets().size() > 0)
				scene.getStylesheets().remove(0);
			
			// If asmStyle2.css is active it ends in "2.css", so asmStyle.css comes back; any other
			// first sheet leads to asmStyle2.css.
			if (firstSheet.endsWith("2.css")) {
				scene.getStylesheets().add(AsmFrameFx.class.getResource("asmStyle.css").toExternalForm());
			} else {
				scene.getStylesheets().add(AsmFrameFx.class.getResource("asmStyle2.css").toExternalForm());

			}
			// The port models switch to their other look as well.
			sim.reloadPortModellCss();
		});
		menuView.getItems().addAll(miToggleCss);

		MenuItem mi = new MenuItem("Ports/SFR vertauschen");
		mi.setAccelerator(new KeyCodeCombination(KeyCode.F3));
		mi.setOnAction(e -> sim.reversePortSfrDisplay());
		menuView.getItems().addAll(mi);

		
		// The bar shows File, Ansicht, Compile, Run, Hilfe, which is not the order the menus were
		// built in.
		menubar.getMenus().addAll(menuFile, menuView, menuCompile, menuRun,menuHelp);

	}

}
