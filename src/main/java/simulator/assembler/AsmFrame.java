package simulator.assembler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import simulator.display.GraphicSim;

/**
 * Main window of the Swing program: the editor and the simulator on two tabs. A compiled program
 * is loaded into the simulator through gs.
 */
public class AsmFrame extends JFrame {

	/**
	 * The simulator that EditorPanel loads each compiled .hex file into.
	 */
	GraphicSim gs;

	private final EditorPanel editorPanel;

	public AsmFrame() {
		super("RBS-\u00b5C-Simulator");
		editorPanel = new EditorPanel(this);
		gs = new GraphicSim(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Editor", editorPanel);
		tabs.addTab("Simulator", gs);
		getContentPane().add(tabs);
		// Closing asks to save unsaved text first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				editorPanel.exit();
				System.exit(0);
			}
		});
		pack();
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			AsmFrame frame = new AsmFrame();
			frame.setVisible(true);
			frame.editorPanel.init();
		});
	}
}
