/*
 * Builds the simulator window: it creates a Simulator, loads a hex file from a fixed path and adds
 * a ContentPanel whose render loop runs on its own thread. Button clicks arrive in
 * actionPerformed, which starts or stops a run thread over the simulator, single-steps, resets, or
 * reloads memory from a chosen hex file. ROM events refresh three instruction labels.
 */
package simulator.display.v2;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import simulator.data.Simulator;
import simulator.data.SimulatorException;
import simulator.display.RomEvent;
import simulator.display.RomListener;

public class GraphicSim2 extends JFrame implements ActionListener, RomListener
{
	private Simulator simulator;
	private ContentPanel contentPanel;

	private CPUDisplayV2 cpuDisplay;

	private JButton jbStep = new JButton("Step");
	private JButton jbRunSlow = new JButton("Run (slow)");
	private JButton jbRun = new JButton("Run (medium)");
	private JButton jbRunFast = new JButton("Run (fast)");
	private JButton jbReset = new JButton("Reset PC");
	private JButton jbLoadHex = new JButton("Load .hex");

	/**
	 * Is non-null only while a run started from one of the Run buttons is active, so it also
	 * serves as the start/stop toggle.
	 */
	private Thread thread;

	private JLabel[] jlCommand =
	{ new JLabel(""), new JLabel(""), new JLabel("") };

	private FileDialog fd = new FileDialog(this, "load .hex-File");

	public GraphicSim2()
	{
		super("RBS-µC-Simulator");

		simulator = new Simulator();
		simulator.getRom().readHexFile("K:\\asm\\test.HEX");

		// The period is given in nanoseconds: 100 * 1000 * 1000 = 100,000,000 ns, which is 100 ms
		// per frame.
		contentPanel = new ContentPanel(872, 680, 100L * 1000L * 1000L, simulator); // 100 ms

		contentPanel.setSize(872, 680);

		contentPanel.setLocation(0, 0);
		Thread t = new Thread(contentPanel);
		t.start();
		this.getContentPane().add(contentPanel);

		simulator.getRom().addRomListener(this);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// With no layout manager, components keep the sizes and locations set on them explicitly.
		this.getContentPane().setLayout(null);

		// The content area, not the frame with its title bar, gets the panel's size.
		this.getContentPane().setPreferredSize(contentPanel.getPreferredSize());
		pack();

		this.setLocationRelativeTo(null);

		setVisible(true);

	}

	private void initButtons()
	{
		jbStep.setSize(new Dimension(120, 25));
		jbStep.setLocation(740, 480);
		jbStep.addActionListener(this);
		this.getContentPane().add(jbStep);

		jbRunSlow.setSize(new Dimension(120, 25));
		jbRunSlow.setLocation(740, 510);
		jbRunSlow.addActionListener(this);
		this.getContentPane().add(jbRunSlow);

		jbRun.setSize(new Dimension(120, 25));
		jbRun.setLocation(740, 535);
		jbRun.addActionListener(this);
		this.getContentPane().add(jbRun);

		jbRunFast.setSize(new Dimension(120, 25));
		jbRunFast.setLocation(740, 560);
		jbRunFast.addActionListener(this);
		this.getContentPane().add(jbRunFast);

		jbReset.setSize(new Dimension(120, 25));
		jbReset.setLocation(740, 590);
		jbReset.addActionListener(this);
		this.getContentPane().add(jbReset);

		jbLoadHex.setSize(new Dimension(100, 25));
		jbLoadHex.setLocation(630, 590);
		jbLoadHex.addActionListener(this);
		this.getContentPane().add(jbLoadHex);

	};

	public static void main(String[] args)
	{
		new GraphicSim2();
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The sleep time is set before the toggle below, so clicking a Run button while a run
			// is active also changes the sleep time before the run is stopped.
			if (e.getSource() == jbRunSlow)
				simulator.setSleepTime(500);
			if (e.getSource() == jbRun)
				simulator.setSleepTime(100);
			if (e.getSource() == jbRunFast)
				simulator.setSleepTime(3);

			// Any of the three Run buttons toggles: a running thread is stopped and the labels are
			// restored, otherwise a new thread runs the simulator and Step is disabled, so manual
			// steps cannot interleave with it.
			if ((e.getSource() == jbRun) || (e.getSource() == jbRunSlow) || (e.getSource() == jbRunFast))
				if (thread != null)
				{
					simulator.stopRun();
					thread = null;
					jbRun.setText("Run (medium)");
					jbRunFast.setText("Run (fast)");
					jbRunSlow.setText("Run (slow)");
					jbStep.setEnabled(true);
				}
				else
				{
					thread = new Thread(simulator);
					thread.start();
					jbRun.setText("Stop");
					jbRunFast.setText("Stop");
					jbRunSlow.setText("Stop");
					jbStep.setEnabled(false);					
				}

			if (e.getSource() == jbStep)
				simulator.step();

			if (e.getSource() == jbReset)
			{
				simulator.getRom().setPC(0);
				simulator.getSfr().init();
				simulator.getRam().init();
				simulator.clearInterruptState();
			}

			// Stops an active run before the file dialog opens, so the memory is not reloaded
			// while the run thread executes.
			if (e.getSource() == jbLoadHex)
				if (thread != null)
				{
					simulator.stopRun();
					thread = null;
					jbRun.setText("Run (medium)");
					jbRunFast.setText("Run (fast)");
					jbRunSlow.setText("Run (slow)");
					jbStep.setEnabled(true);
				}

			if (e.getSource() == jbLoadHex)
			{
				fd.setMode(FileDialog.LOAD);
				fd.setFilenameFilter(new FilenameFilter()
				{

					@Override
					public boolean accept(File dir, String name)
					{
						return (name.toUpperCase().endsWith(".HEX"));
					}
				});
				fd.setVisible(true);

				// getFile returns null when the dialog is cancelled, and in that case the current
				// memory is left untouched.
				if (fd.getFile() != null)
				{
					try
					{
						simulator.getRom().init();
						simulator.getRam().init();
						simulator.getSfr().init();
						simulator.clearInterruptState();
						simulator.getRom().readHexFile(fd.getDirectory()+fd.getFile());							
					}					
					catch (SimulatorException e1)
					{
						// A read failure is handled here and does not reach the outer handler, so
						// the PC and memories are not reset a second time.
						JOptionPane.showConfirmDialog(this, e1.getMessage(), "Fehler", JOptionPane.OK_CANCEL_OPTION);
						e1.printStackTrace();
					}
				}
			}
		}
		catch (SimulatorException ex)
		{
			// Any SimulatorException from stepping or the reset calls ends up here: the error is
			// shown, an active run is stopped, and the PC, SFR and RAM are reset; unlike the Reset
			// button, the interrupt state is not cleared.
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			if (thread != null)
			{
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
		}
	}

	public void pcChanged(RomEvent re)
	{
		// Copies the first three mnemonic strings into the labels; romChanged does the same thing.
		String[] s = simulator.getRom().getMemonic();
		for (int i = 0; i < jlCommand.length; i++)
			jlCommand[i].setText(s[i]);
	}

	public void romChanged(RomEvent re)
	{
		String[] s = simulator.getRom().getMemonic();
		for (int i = 0; i < jlCommand.length; i++)
			jlCommand[i].setText(s[i]);
	}

}
