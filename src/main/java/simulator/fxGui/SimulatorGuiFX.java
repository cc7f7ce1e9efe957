/*
 * Builds a tab that joins one Simulator to displays of its ROM, external memory, SFRs, RAM and CPU
 * state, plus step, run, reset, load and speed controls and one model chooser per port. The
 * constructor creates the simulator first, then the displays from its memories, then the layout,
 * and only then the button handlers. A run executes on a background thread started by startStop,
 * and stop() ends it and waits for it before a new run or a hex load; the running flag, runThread
 * and bRun are shared between the FX thread and that thread. Picking a model for one port installs
 * it in the PortViewFx and sets every other port that model occupies back to "none".
 */
package simulator.fxGui;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import simulator.data.Simulator;
import simulator.display.modelsFx.Ampel;
import simulator.display.modelsFx.Ampel2;
import simulator.display.modelsFx.Automat6Motoren;
import simulator.display.modelsFx.Behaelter;
import simulator.display.modelsFx.FaehrenAmpel;
import simulator.display.modelsFx.Farbspritze;
import simulator.display.modelsFx.Glaslineal;
import simulator.display.modelsFx.InputSimple;
import simulator.display.modelsFx.Led4Circle;
import simulator.display.modelsFx.LedModelFx;
import simulator.display.modelsFx.LedSwitch44;
import simulator.display.modelsFx.Matrix2PortFx;
import simulator.display.modelsFx.Matrix44;
import simulator.display.modelsFx.MatrixKeyBoardFx;
import simulator.display.modelsFx.PackAutomat;
import simulator.display.modelsFx.PortModelFxBase;
import simulator.display.modelsFx.Seilbahn;
import simulator.display.modelsFx.SevenSegment2OnOffModel;
import simulator.display.modelsFx.SevenSegmentModel2FX;
import simulator.display.modelsFx.SevenSegmentModelFX;
import simulator.display.modelsFx.StepMotor;
import simulator.display.modelsFx.SwitchLed44;
import simulator.display.modelsFx.SwitchModelFx;
import simulator.display.modelsFx.Wuerfel;
import simulator.display.modelsFx.WuerfelDecoder;

public class SimulatorGuiFX extends Tab {
    private RomDisplayFx romDisplayFx;
    private XMemDisplayFx xmemDisplayFx;
    private SfrDisplayFx sfrDisplayFx;
    private RamDisplayFx ramDisplayFx;
    private CpuDisplayFx cpuDisplayFx;
    private Simulator sim;
    private Button bStep  = new Button("step");
    private Button bRun;
    /**
     * Sleep time per speed entry; the speed combo gets its entries in the same order, so the
     * selected index picks the time directly, e.g. index 2 gives 50.
     */
    private int[] bRunSleep = {500,100,50,20,10};
    private ComboBox<String> speed = new ComboBox();
    private Button bReset = new Button("reset");
    private Button bLoadHex = new Button("Load .hex");

    /**
     * Decides what the run button does; set by startStop and cleared by stop, independent of the
     * simulator's own running state.
     */
    private boolean running = false;
    /**
     * Most recently started simulation thread, which stop() waits for.
     */
    private Thread runThread;
    private PortViewFx portView;
    private Stage stage;
    private FileChooser fc = new FileChooser();
    /**
     * One combo box per port 0 to 3, filled by initPortChoice; each combo's listener resets other
     * ports through this array.
     */
    private ComboBox<String>[] allPorts = new ComboBox[4];
    /**
     * Holds the CPU/SFR row and the port view, in an order that reversePortSfrDisplay swaps.
     */
    private VBox vbPortSfrCpu;

    /**
     * Indices outside the list are ignored; a valid one becomes the selection, and the combo's
     * action handler then passes the matching sleep time to the simulator.
     */
    public void setSpeed(int speedIndex ){
        if ( speedIndex >= 0 && speedIndex < speed.getItems().size()) {
            speed.getSelectionModel().select(speedIndex);
        }
    }

    public SimulatorGuiFX(Stage parent) {
        super("Simulator");
        setClosable(false);
        stage = parent;
        // Builds one label per sleep time, e.g. "500 ms/MZ" for 500.
        for ( int i = 0; i < bRunSleep.length; i++) {
            speed.getItems().add(bRunSleep[i] + " ms/MZ");
        }
        speed.setEditable(false);
        // This initial selection comes before the action handler is installed, since sim is only
        // assigned further down and the handler dereferences it.
        speed.getSelectionModel().select(0);
        speed.setOnAction(e->{
            sim.setSleepTime(bRunSleep[speed.getSelectionModel().getSelectedIndex()]);
        });

        // Every display below is built from one of this simulator's memories, so it must exist
        // first.
        sim = new Simulator();
        portView=new PortViewFx(sim);
        romDisplayFx = new RomDisplayFx(sim.getRom());
        sfrDisplayFx = new SfrDisplayFx(sim.getSfr());
        ramDisplayFx = new RamDisplayFx(sim.getRam());
        cpuDisplayFx = new CpuDisplayFx(sim.getSfr());
        xmemDisplayFx = new XMemDisplayFx(sim.getXmem());
        // Lets the CPU display react to ROM events.
        sim.getRom().addRomListener(cpuDisplayFx);

        // initGui also creates bRun, which stop() and startStop() later use.
        FlowPane fp = new FlowPane(initGui());
        fp.setAlignment(Pos.CENTER);
        fp.getStylesheets().add(getClass().getResource("romdisplay.css").toString());
        fp.setStyle("-fx-background-color: black;");
        setContent(fp);

        setOnAction();

    }

    public RamDisplayFx getRamDisplayFx(){
        return ramDisplayFx;
    }
    private Node initGui() {
        VBox vb = new VBox();
        vb.getStyleClass().add("vbox");
        vb.getChildren().addAll(
                getDisplay()

        );

        return vb;
    }

    /**
     * Runs the simulation on a daemon thread so the FX thread stays responsive and the thread
     * never keeps the JVM alive; when run() returns by itself (an error), stop() resets the
     * button. A run that stop() ended is reset there.
     */
    private void startSimulation(int sleepTime) {
        Thread t = new Thread(()->{
            sim.setSleepTime(sleepTime);
                sim.run();
                if (sim.isRunning())
                    stop();
        });


        t.setDaemon(true);
        // Stored before start so a stop() right afterwards finds and joins this thread.
        runThread = t;
        t.start();
    }

    /**
     * Can be called from the simulation thread, so the button text is changed there through
     * Platform.runLater. Called from another thread, it waits until the simulation thread has
     * ended (at most one step and its sleep), so no later run or load overlaps it; stopRun is
     * repeated, as a thread that has only just started sets its run flag itself.
     */
    public void stop() {
        sim.stopRun();
        Thread t = runThread;
        while (t != null && t != Thread.currentThread() && t.isAlive())
            try { sim.stopRun(); t.join(10); } catch (InterruptedException e) { }
        // Cleared only once the thread has ended, so startStop cannot start a second thread that
        // overlaps it.
        running = false;
        // on the FX thread at once, before a click that came in while it waited
        if (Platform.isFxApplicationThread())
            bRun.setText("run");
        else
            Platform.runLater(()->{bRun.setText("run");});

    }
    public void loadHexFile() {
        File file;

        fc.setTitle("Open Intel hex file");
        // The chooser is reused across calls, so the filter is added only the first time.
        if (fc.getExtensionFilters().isEmpty())
            fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Hex File", "*.hex","*.ihx"));
        file = fc.showOpenDialog(stage);
        if ( file != null) {
            // A cancelled dialog leaves any running simulation alone; only an actual choice stops
            // it.
            stop();
            // The next dialog opens in the folder of the file just chosen.
            fc.setInitialDirectory(file.getParentFile());
        }
        // A null file from a cancelled dialog is passed on and ignored by the overload.
        loadHexFile(file);
    }
     /**
      * Reinitialises ROM, RAM, SFR, XMem and the interrupt state before reading the file into ROM,
      * so nothing from the previous program is mixed into the new one.
      */
     void loadHexFile( File file) {
        if ( file != null) {
            sim.getRom().init();
            sim.getRam().init();
            sim.getSfr().init();
            sim.getXmem().init();
            sim.clearInterruptState();
            sim.getRom().readHexFile(file.getAbsolutePath());
        }
    }

    public void step() {
        // Executes one step only when ROM reports loaded content at the PC; otherwise a non-modal
        // warning shows the PC as a decimal number.
        if ( sim.getRom().isValid(sim.getRom().getPC())) {
            sim.step();
        }else {
            Alert a = new Alert(Alert.AlertType.WARNING, "An ROM-Adresse " + sim.getRom().getPC() + " wurde nichts geladen.", ButtonType.CLOSE);
            a.setTitle("Fehler");
            a.setHeaderText(null);
            a.show();
        }
    }

    private void setOnAction() {
        bStep.setOnAction(e->step());
        bLoadHex.setOnAction(e->loadHexFile());
        bReset.setOnAction(e->{
            reset();
        });
    }

    private Node getRomDisplayPart() {
        Button bToggleRomXmem = new Button("ROM Anzeige");
        bToggleRomXmem.setMaxWidth(Double.MAX_VALUE);
        Button romUp = new Button("up");
        Button romDown = new Button("down");
        
        // The toggle button's text tells which display is in front: "ROM Anzeige" means the ROM
        // view, so up, down and goto act on the one shown.
        romUp.setOnAction(e->{
            if ( bToggleRomXmem.getText().equals("ROM Anzeige"))
                romDisplayFx.incOffset();
            else
                xmemDisplayFx.incOffset();
        });
        romDown.setOnAction(e->{
            if ( bToggleRomXmem.getText().equals("ROM Anzeige"))
                romDisplayFx.decOffset();
            else
                xmemDisplayFx.decOffset();
        });
        
        Label label = new Label("Adresse (hex): ");
        Button romGoto = new Button("goto");
        TextField tf = new TextField("0");
        tf.setPrefWidth(60);
        tf.setAlignment(Pos.BASELINE_RIGHT);
        HBox hb = new HBox(10,label,tf,romGoto);
        hb.setAlignment(Pos.CENTER);
        hb.setPadding(new Insets(5));
        tf.setBackground(new Background(new BackgroundFill(Color.GREENYELLOW, null,null)));
        romGoto.setOnAction(e-> {

            try{
                // Reset to the normal colour on every click, so a red field clears once valid text
                // is entered.
                tf.setBackground(new Background(new BackgroundFill(Color.GREENYELLOW, null,null)));
                // Parsed as hex after trimming, e.g. "1F" gives 31; text that is not hex throws
                // and turns the field red.
                int adr = Integer.parseInt(tf.getText().trim(),16);
                if ( bToggleRomXmem.getText().equals("ROM Anzeige"))
                    romDisplayFx.changeOffset(adr);
                else
                    xmemDisplayFx.changeOffset(adr);
            }catch (NumberFormatException ne){
                tf.setBackground(new Background(new BackgroundFill(Color.RED, null,null)));
            }
        });
        GridPane gp= new GridPane();

            gp.add(romUp, 0,1);
            gp.add(romDown,4,1);
            gp.add(bToggleRomXmem,3,2,1,1);

        gp.add(hb, 0,0,4,1);

        gp.add(romDisplayFx.getRomCommandLabel(),0,3,4,1);
        gp.setHgap(10);
        gp.setAlignment(Pos.CENTER);

        // A StackPane draws its last child on top, so the ROM display starts in front, matching
        // the button's initial text.
        StackPane sp = new StackPane(xmemDisplayFx,romDisplayFx);
        // moves the front display to the back and updates the button label
        bToggleRomXmem.setOnAction(e->{
            Node n = sp.getChildren().remove(0);
            sp.getChildren().add(n);
            // The text flips in step with the stacking, keeping the label and the front display
            // paired for the other handlers.
            if ( bToggleRomXmem.getText().equals("ROM Anzeige"))
                bToggleRomXmem.setText("XMem Anzeige");
            else
                bToggleRomXmem.setText("ROM Anzeige");
        });
        return new VBox(sp,gp);




    }
    private Node getDisplay() {
        GridPane buttons = new GridPane();
        buttons.setVgap(10);
        buttons.setHgap(10);
        buttons.setPadding(new Insets(10));
        buttons.setAlignment(Pos.CENTER_RIGHT);
        bStep.setMaxWidth(Double.NEGATIVE_INFINITY);
        bLoadHex.setMaxWidth(Double.MAX_VALUE);
        // Created here rather than at declaration, so bRun stays null until the constructor has
        // run initGui.
        bRun = new Button();
        HBox.setHgrow(bRun, Priority.NEVER);
        bRun.setText("run");
        bRun.setOnAction(e->startStop());

        buttons.add(bStep, 0, 1);
        buttons.add(bRun,1,1);
        buttons.add(speed, 2,1);
        buttons.add(bReset, 0, 2);
        // The load button spans the two columns under step and run.
        buttons.add(bLoadHex,1,2,2,1);

        HBox hBox = new HBox();
        hBox.getChildren().addAll(getRomDisplayPart());
        vbPortSfrCpu = new VBox();
        HBox hCpuSfr = new HBox( );
        hCpuSfr.getChildren().addAll(cpuDisplayFx, sfrDisplayFx);
        GridPane gpButtons = new GridPane();

        // Also selects "none" on every port, so no model is active at first.
        Node cbPorts = initPortChoice();
        gpButtons.add(cbPorts, 0,0);


        vbPortSfrCpu.getChildren().addAll( hCpuSfr, portView);

        hBox.getChildren().addAll(vbPortSfrCpu);
        // Right column: RAM view on top, then the control buttons, then the port choosers.
        VBox vbRechts = new VBox(ramDisplayFx, buttons, gpButtons);

        hBox.getChildren().addAll(vbRechts);

        return hBox;
    }

    public void startStop() {
        if ( ! running) {
            // The flag is set before the thread starts; the sleep time comes from the current
            // speed selection.
            running = true;
            startSimulation(bRunSleep[speed.getSelectionModel().getSelectedIndex()]);
            bRun.setText("stop");
        }
        else
            stop();
    }

    /**
     * The index follows the chooser's entry order, e.g. 7 gives SevenSegmentModelFX; 0 and any
     * index without a case give null, and every call returns a new instance.
     */
    private PortModelFxBase getPortModel(int nr) {
        PortModelFxBase pm=null;
        switch ( nr){
            case 0: pm = null; break;
            case 1: pm = new SwitchModelFx(); break;
            case 2: pm = new InputSimple(); break;
            case 3: pm = new LedModelFx(); break;
            case 4: pm = new LedSwitch44(); break;
            case 5: pm = new SwitchLed44(); break;
            case 6: pm = new Led4Circle(); break;
            case 7: pm = new SevenSegmentModelFX(); break;
            case 8: pm = new SevenSegmentModel2FX(); break;
            case 9: pm = new SevenSegment2OnOffModel(); break;
            case 10: pm = new Wuerfel(); break;
            case 11: pm = new WuerfelDecoder(); break;
            case 12: pm = new FaehrenAmpel(); break;
            case 13: pm = new Ampel(); break;
            case 14: pm = new Ampel2(); break;
            case 15: pm = new StepMotor(); break;
            case 16: pm = new Behaelter(); break;
            case 17: pm = new Farbspritze(); break;
            case 18: pm = new Glaslineal(); break;
            case 19: pm = new Seilbahn(); break;
            case 20: pm = new Automat6Motoren(); break;
            case 21: pm = new Matrix44(); break;
            case 22: pm = new MatrixKeyBoardFx(); break;
            case 23: pm = new PackAutomat(); break;
            case 24: pm = new Matrix2PortFx(); break;
        }
        return pm;
    }

    private Node initPortChoice() {
        GridPane gp = new GridPane();
        for ( int i = 0; i < allPorts.length; i++) {
            ComboBox<String> cbPorts=new ComboBox();
            cbPorts.getItems().addAll( "none",
                    "8 Schalter",
                    "Input",
                    "8 LEDs",
                    "4 Schalter + 4 LEDs",
                    "4 LEDs + 4 Schalter",
                    "2 mal 4 LED Circles",
                    "7-Segment-Anzeige",
                    "2 x 7-Segment mit Dekoder",
                    "2 mal 7-Seg multiplexed",
                    "Würfel",
                    "Würfel mit Dekoder",
                    "Fähren-Ampel",
                    "Ampel und Fussgänger",
                    "Ampel mit Nebenstrasse",
                    "Schrittmotor",
                    "Behälter",
                    "Farbspritze",
                    "Glaslineal",
                    "Seilbahn",
                    "Verkaufsautomat",
                    "Matrix 4x4",
                    "Matrix-Tastatur",
                    "Packautomat"
                );
            // Only ports 0 and 2 get this extra entry, at index 24, so Matrix2PortFx is reachable
            // only from them.
            if ( i == 0 || i == 2) { cbPorts.getItems().add("Matrix-Display 5x7");  }
            // Effectively final copy of the loop index for use inside the listener.
            int finalI = i;
            cbPorts.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                PortModelFxBase pm = getPortModel(newValue.intValue());
                try {
                    if (pm != null) {
                        // other ports occupied by the new model are reset to "none"
                        ArrayList<Integer> portsInvolved = portView.setPortModel(pm, finalI);
                        for (int j = 0; j < portsInvolved.size(); j++) {
                            int index = portsInvolved.get(j);
                            if (index != finalI) {
                                // Selecting "none" there fires that combo's own listener, which
                                // sets its port's model to null.
                                allPorts[index].getSelectionModel().select(0);
                            }
                        }
                        // A fresh instance is installed again after the other ports were reset
                        // through their listeners, so this port ends up with a model.
                        portView.setPortModel(getPortModel(newValue.intValue()), finalI);
                    } else {
                        portView.setPortModel(null, finalI);
                    }
                } catch (Exception e) { System.out.println("SimulatorGuiFX.initPortChoice");}
            });
            gp.add(new Label("Port " + i),0,i);
            gp.add(cbPorts,1,i);
            allPorts[i] = cbPorts;
        }
        // Each change from no selection to index 0 fires the listener with "none", giving every
        // port a null model; port 0 comes last.
        allPorts[1].getSelectionModel().select(0);
        allPorts[2].getSelectionModel().select(0);
        allPorts[3].getSelectionModel().select(0);
        allPorts[0].getSelectionModel().select(0);
        return gp;
    }



    public Simulator getSimulator(){
        return sim;
    }


    /**
     * Sets the PC to 0 and reinitialises SFR, RAM, XMem and the interrupt state, but not ROM, so
     * the loaded program stays; a running simulation is not stopped.
     */
    public void reset() {
        sim.getRom().setPC(0);
        sim.getSfr().init();
        sim.getRam().init();
        sim.getXmem().init();
        sim.clearInterruptState();
    }

    public int[] getSpeeds() {
        // Returns a copy, so callers cannot change the speed table.
        int []erg = new int[bRunSleep.length];
        System.arraycopy(bRunSleep,0,erg,0,bRunSleep.length);
        return erg;
    }
    public void reloadPortModellCss() {
        // Flips a static flag shared by all port models, then lets the port view reload their
        // styles.
        PortModelFxBase.CSS = ! PortModelFxBase.CSS;
        portView.reloadPortModellCss();

    }


    public void reversePortSfrDisplay() {
        // Moves the first child to the end; with its two children this swaps the CPU/SFR row and
        // the port view.
        Node n = vbPortSfrCpu.getChildren().remove(0);
        vbPortSfrCpu.getChildren().add(n);
    }
}
