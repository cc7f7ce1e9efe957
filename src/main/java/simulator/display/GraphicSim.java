/*
 * Builds the simulator's main panel: it creates one Simulator, wraps its RAM, SFR, ROM and
 * external memory in display components, and registers those displays and itself as listeners so
 * that memory and PC changes repaint them. Button clicks reach actionPerformed, which either steps
 * the simulator, starts or stops a background thread running it, resets its state, or loads a hex
 * file after stopping any run. The thread field serves as the running flag, and every path that
 * calls stopRun also sets it back to null and restores the button labels. Simulator errors,
 * whether thrown into a button handler or reported through simulatorError, end in onError, which
 * stops the run and resets the PC and memories.
 */
package simulator.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import simulator.data.Simulator;
import simulator.data.SimulatorEvent;
import simulator.data.SimulatorException;
import simulator.data.SimulatorListener;

/**
 * Das ist die eigentliche Simulator-Oberfläche.
 * Der Simulator selbst wird hier erzeugt und läuft innerhalb dieses Objekts.
 */
public class GraphicSim extends JPanel implements ActionListener, RomListener, SimulatorListener {
	private MemoryDisplay ram;
	private MemoryDisplay sfr;
	private RomDisplay rom;
	private XMemDisplay xmem;
	/**
	 * The single simulator instance; every display and handler in this panel reads and changes
	 * state through it.
	 */
	private Simulator simulator;
	private CPUDisplay cpuDisplay;
	private JButton jbStep = new JButton("Step");
	private JButton jbRunSlow = new JButton("Run (slow)");
	private JButton jbRun = new JButton("Run (medium)");
	private JButton jbRunFast = new JButton("Run (fast)");
	private JButton jbReset = new JButton("Reset PC");
	private JButton jbLoadHex = new JButton("Load .hex");
	private JButton jbShowXmem = new JButton("show XMem");
	/**
	 * Non-null while a run started from a Run button is active; the Run buttons toggle on this
	 * field, and stopping sets it to null without waiting for the thread to end.
	 */
	private Thread thread;
	/**
	 * Three labels show the mnemonic strings at the current PC; pcChanged and romChanged copy the
	 * first three entries of getMemonic into them.
	 */
	private JLabel[] jlCommand = {
			new JLabel("......"),
			new JLabel("......"),
			new JLabel("......") };
	private JCheckBox jcbFollow = new JCheckBox("follow the pc", true);
	private JDialog jdXMemDisplay;

	private PortView[] portView;
	private JFrame owner;

	/**
	 * Konstruktor der Simulationsoberfläche
	 */
	public GraphicSim(JFrame owner) {
		// A null layout manager means every child is placed with explicit setLocation and setSize
		// inside the fixed 872x680 panel.
		super(null);

		this.owner = owner;
		simulator = new Simulator();
		simulator.addSimulatorListener(this);

		ram = new MemoryDisplay(simulator.getRam(), 0x00, "int. Ram");
		simulator.getRam().addRamListener(ram);
		sfr = new SfrDisplay(simulator.getSfr(), 0x80, "SFR");
		simulator.getSfr().addSfrListener(sfr);
		rom = new RomDisplay(simulator.getRom(), 0x00, "Rom");
		simulator.getRom().addRomListener(rom);
		// The panel itself also listens to the ROM so that it can refresh the command labels.
		simulator.getRom().addRomListener(this);
		xmem = new XMemDisplay(simulator.getXmem());

		// The RAM display is aligned to x 862, so with its fixed width of 240 it starts at x 622;
		// the SFR display is placed directly to its left.
		ram.setLocation(862 - ram.getWidth(), 0);
		sfr.setLocation(862 - sfr.getWidth() - ram.getWidth(), 0);

		rom.setLocation(10, 0);

		/*
		 * Initialisierung der Ports
		 */
		portView = new PortView[4];

		// The four port views form a 2x2 grid to the right of the ROM display, starting at y 256.
		int yLoc = 256;
		int xLoc = 10 + rom.getWidth() + 10;
		for (int i = 0; i < portView.length; i++) {
			portView[i] = new PortView(i, simulator.getSfr());
			// i % 2 picks the column and i / 2 the row, so port 2 goes to the second row, first
			// column, and port 3 to the second row, second column.
			portView[i].setLocation(xLoc + (i % 2) * portView[i].getWidth(),
					yLoc + (i / 2) * portView[i].getHeight());
			add(portView[i]);
		}

		for (int i = 0; i < jlCommand.length; i++) {
			// The labels stack 15 pixels apart, at y 601, 616 and 631.
			jlCommand[i].setLocation(10 + rom.getWidth() + 10, 586 + i * 15 + 15);
			jlCommand[i].setSize(360, 15);
			jlCommand[i].setOpaque(true);
			jlCommand[i].setForeground(Color.WHITE);
			jlCommand[i].setBackground(Color.BLACK);
			add(jlCommand[i]);
		}
		jcbFollow.setSize(160, 16);
		jcbFollow.setLocation(10, 586+32);
		jcbFollow.setOpaque(true);
		jcbFollow.setBackground(Color.BLACK);
		jcbFollow.setForeground(Color.WHITE);
		jcbFollow.setBorder(BorderFactory.createLineBorder(Color.RED));

		setBackground(Color.black);

		add(ram);
		add(sfr);
		add(rom);
		cpuDisplay = new CPUDisplay(simulator.getSfr());
		cpuDisplay.setLocation(rom.getWidth() + rom.getX() + 5, 3);
		add(cpuDisplay);
		simulator.getRom().addRomListener(cpuDisplay);
		simulator.getSfr().addSfrListener(cpuDisplay);

		// A non-modal dialog, so the main panel stays usable while the external memory is shown.
		jdXMemDisplay = new JDialog(owner, "Erweiterungsspeicher", false);
		jdXMemDisplay.getContentPane().add(xmem);
		jdXMemDisplay.pack();
		// The text area holds 4096 rows; the dialog shows a part of them and scrolls.
		jdXMemDisplay.setSize(jdXMemDisplay.getWidth(), 400);
		jdXMemDisplay.setAlwaysOnTop(false);
		jdXMemDisplay.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		initButtons();

		setSize(872, 680);
		setPreferredSize(getSize());

		initFileDialog();
	}

	/**
	 * Erzeugt die Buttons unterhalb der grafischen Ausgabe und hängt diese auch direkt ein.
	 */
	private void initButtons() {
		jbStep.setSize(new Dimension(120, 25));
		jbStep.setLocation(740, 480);
		jbStep.addActionListener(this);
		add(jbStep);

		jbRunSlow.setSize(new Dimension(120, 25));
		jbRunSlow.setLocation(740, 510);
		jbRunSlow.addActionListener(this);
		add(jbRunSlow);
		jbRun.setSize(new Dimension(120, 25));
		jbRun.setLocation(740, 535);
		jbRun.addActionListener(this);
		add(jbRun);
		jbRunFast.setSize(new Dimension(120, 25));
		jbRunFast.setLocation(740, 560);
		jbRunFast.addActionListener(this);
		add(jbRunFast);
		jbReset.setSize(new Dimension(120, 25));
		jbReset.setLocation(740, 590);
		jbReset.addActionListener(this);
		add(jbReset);
		jbLoadHex.setSize(new Dimension(100, 25));
		jbLoadHex.setLocation(630, 590);
		jbLoadHex.addActionListener(this);
		add(jbLoadHex);
		jbShowXmem.setSize(new Dimension(100, 25));
		jbShowXmem.setLocation(630, 535);
		jbShowXmem.addActionListener(this);
		add(jbShowXmem);
	}

	/**
	 * Die Main-Methode zum alleinstehenden Starten des GraphicSim-Objekts.
	 * 
	 * @param args command line parameters
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame("RBS-\u00b5C-Simulator");
		GraphicSim gs = new GraphicSim(jf);
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.getContentPane().add(gs);
		jf.setSize(872, 680);
		jf.setLocationRelativeTo(null);
		jf.setVisible(true);
	}

	FileDialog fd =
		new FileDialog(this.owner, "load .hex-File", FileDialog.LOAD);
	JFileChooser fc = new JFileChooser("eigene Dateien");

	private void initFileDialog() {
		// The AWT dialog accepts names ending in .hex or .asm in any letter case.
		fd.setFilenameFilter(new FilenameFilter() {	// Filter
			public boolean accept(File dir, String name) {
				return name.toUpperCase().endsWith(".HEX") || 
						name.toUpperCase().endsWith(".ASM");
			}
		});

		// The Swing chooser lists only .hex files and directories, so the user can still navigate
		// folders.
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return (f.getName().toUpperCase().endsWith(".HEX") ||
						f.isDirectory());
			}
			public String getDescription() {
				return "hex file";
			}
		});

		fc.setDialogTitle("load hex file");
		// Removing the all-files filter leaves the hex filter as the only choice.
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(false);

		// The Windows look and feel is applied to the chooser alone, and the second block then
		// restores the cross-platform look and feel globally for every other component; if the
		// Windows class is unavailable, the failure is printed and the chooser keeps its default
		// look.
		try {
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(fc);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			UIManager.setLookAndFeel(
					UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		/*
		 * Side effect innerhalb des try-catch verhindert aussteigen bei exceptions
		 */
		try {
			// The checks are independent ifs rather than an else chain, and a String source is
			// handled further down as a direct file load.
			if (e.getSource() == jbShowXmem) {
				if (!jdXMemDisplay.isVisible())
					jdXMemDisplay.setVisible(true);
				jdXMemDisplay.requestFocus();
			}
			// Each Run button sets its own sleep time before the toggle below, so the value
			// changes even when the same click stops a run.
			if (e.getSource() == jbRunSlow)
				simulator.setSleepTime(500);
			if (e.getSource() == jbRun)
				simulator.setSleepTime(100);
			if (e.getSource() == jbRunFast)
				simulator.setSleepTime(3);
			if (e.getSource() == jbRun || 
					e.getSource() == jbRunSlow || 
					e.getSource() == jbRunFast) {
				// Any of the three Run buttons stops an active run, whichever button started it.
				if (thread != null) {
					// anhalten
					simulator.stopRun();
					thread = null;
					jbRun.setText("Run (medium)");
					jbRunFast.setText("Run (fast)");
					jbRunSlow.setText("Run (slow)");
					jbStep.setEnabled(true);
				} else {
					// starten
					thread = new Thread(simulator);
					thread.start();
					jbRun.setText("Stop");
					jbRunFast.setText("Stop");
					jbRunSlow.setText("Stop");
					jbStep.setEnabled(false);
				}
			}

			if (e.getSource() == jbStep) {
				simulator.step();
			}
			// Resets the PC to 0, reinitializes SFR, RAM and external memory, and clears pending
			// interrupts; the ROM contents are kept.
			if (e.getSource() == jbReset) {
				simulator.getRom().setPC(0);
				simulator.getSfr().init();
				simulator.getRam().init();
				simulator.getXmem().init();
				simulator.clearInterruptState();		// clear all pending Interrupts
			}
			if (e.getSource() == jbLoadHex) {
				// JFileChooser
				if (thread != null) {
					// anhalten
					simulator.stopRun();
					thread = null;
					jbRun.setText("Run (medium)");
					jbRunFast.setText("Run (fast)");
					jbRunSlow.setText("Run (slow)");
					jbStep.setEnabled(true);
				}
				int retVal = fc.showOpenDialog(this);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					try {
						// All memories and pending interrupts are reinitialized before the file is
						// read, so the new program starts from a clean state.
						simulator.getRom().init();
						simulator.getRam().init();
						simulator.getSfr().init();
						simulator.getXmem().init();
						simulator.clearInterruptState();		// clear all pending Interrupts
						simulator.getRom().readHexFile(
								fc.getSelectedFile().toString());
					} catch (SimulatorException err) {
						// A read error is shown in a dialog and the button result is ignored; the
						// error does not reach the outer catch or onError.
						JOptionPane.showConfirmDialog(this,
								err.getMessage(),
								"Fehler", JOptionPane.OK_CANCEL_OPTION);
						err.printStackTrace();
					}
				}
					
			}
			// A String event source is taken as a file path to load at once, using the same stop,
			// clear and read steps as the chooser path.
			if (e.getSource() instanceof String) {
				// Dann wurde ein File ausgewählt, das gleich direkt geladen werden soll.
				if (thread != null) {
					// anhalten
					simulator.stopRun();
					thread = null;
					jbRun.setText("Run (medium)");
					jbRunFast.setText("Run (fast)");
					jbRunSlow.setText("Run (slow)");
					jbStep.setEnabled(true);
				}
				try {
					simulator.getRom().init();
					simulator.getRam().init();
					simulator.getSfr().init();
					simulator.getXmem().init();
					simulator.clearInterruptState();		// clear all pending Interrupts
					simulator.getRom().readHexFile(
							e.getSource().toString());
				} catch (SimulatorException err) {
					JOptionPane.showConfirmDialog(this,
							err.getMessage(),
							"Fehler", JOptionPane.OK_CANCEL_OPTION);
					err.printStackTrace();
				}
			}

		} catch (SimulatorException ex) {
			ex.printStackTrace();
			onError(ex.getMessage());
		}
	}

	/**
	 * Shows the message, stops any run, and resets the PC and the SFR, RAM and external memory;
	 * unlike the Reset button, it does not clear pending interrupts.
	 */
	private void onError(String message) {
		// Fehlerbehandlung
		JOptionPane.showMessageDialog(this, message, 
				"Fehler", JOptionPane.ERROR_MESSAGE);
		if (thread != null) {
			// im Fehlerfall sofort anhalten
			simulator.stopRun();
			thread = null;
			jbRun.setText("Run (medium)");
			jbRunFast.setText("Run (fast)");
			jbRunSlow.setText("Run (slow)");
			jbStep.setEnabled(true);
		}
		simulator.getRom().setPC(0);
		simulator.getSfr().init();
		simulator.getRam().init();
		simulator.getXmem().init();
	}

	// Folgende Methoden aktualisieren die Anzeige der Befehle am aktuellen PC.
	@Override
	public void pcChanged(RomEvent re) {
		// The array returned by getMemonic must have at least three entries, one for each label.
		String[] s = simulator.getRom().getMemonic();
		for (int i = 0; i < jlCommand.length; i++)
			jlCommand[i].setText(s[i]);
	}
	@Override
	public void romChanged(RomEvent re) {
		String[] s = simulator.getRom().getMemonic();
		for (int i = 0; i < jlCommand.length; i++)
			jlCommand[i].setText(s[i]);
	}

	/**
	 * Stops any run, then reinitializes ROM, RAM and SFR and clears pending interrupts; the
	 * external memory is left unchanged.
	 */
	public void clearRom() {
		if (thread != null) {
			// anhalten
			simulator.stopRun();
			thread = null;
			jbRun.setText("Run (medium)");
			jbRunFast.setText("Run (fast)");
			jbRunSlow.setText("Run (slow)");
			jbStep.setEnabled(true);
		}
		try {
			simulator.getRom().init();
			simulator.getRam().init();
			simulator.getSfr().init();
			simulator.clearInterruptState();		// clear all pending Interrupts
		} catch (SimulatorException err) {
			JOptionPane.showConfirmDialog(this,
					err.getMessage(),
					"Fehler", JOptionPane.OK_CANCEL_OPTION);
			err.printStackTrace();
		}
	}
	
	/**
	 * Errors reported by the simulator through its listener take the same path as errors thrown
	 * into button handlers.
	 */
	@Override
	public void simulatorError(SimulatorEvent re) {
		onError(re.getMessage());
	}
}
