package simulator.display.v2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import simulator.data.Simulator;
import simulator.data.SimulatorException;

/**
 * Active-rendering panel: run() does update, render and paintScreen on its own thread, one pass
 * per period (in ns).
 */
public class ContentPanel extends JPanel implements Runnable
{

	private static final int NO_DELAYS_PER_YIELD = 5;

	private static final int MAX_FRAME_SKIPS = 5;
	private final int PWIDTH;
	private final int PHEIGTH;
	// Anzahl der Werte, ueber die der Durchschnitt von FPS/UPS gebildet wird
	private static final int NUM_FPS = 20;

	/* Variablen fuer die FPS und UPS */

	private long statsInterval = 0L; // Dauer der Stats-Periode
	private long prevStatsTime = 0L; // startzeit der Statsperiode

	private long totalElapsedTime = 0L;
	private long statsCount = 0L; // Anzahl der FBS/UPS/Framesausgaben seit dem
	// Start der Applikation
	private double averageFPS = 0.0; // FPS zurzeit der mitterlung
	private double averageUPS = 0.0; // UPS dito

	public static final long MAX_STATS_INTERVAL = 1000L;

	private int totalFramesSkipped = 0;
	private double fpsStore[]; // FPS fuer die letzten NUM_FPS
	private double upsStore[]; // UPS ...

	// Boolean zeigt an, ob der Thread laeuft
	private volatile boolean running;
	private volatile boolean paused;

	// Spiel-Variable
	private final long period;
	private long gameStartTime;
	private int timeSpentInGame = 0; // in seconds

	private int framesSkipped = 0;
	private long frameCount = 0L;
	private long updateCount = 0L;

	private Image dbImage;
	private Graphics2D dbg;

	BasicStroke b = new BasicStroke(10.0f);
	DecimalFormat df = new DecimalFormat("0.00");
	
	private MemoryDisplayV2 romDisplay;
	private MemoryDisplayV2 ramDisplay;
	private MemoryDisplayV2 sfrDisplay;
	private CPUDisplayV2 cpuDisplay;

	private Simulator simulator;

	public ContentPanel(int width, int heigth, long period, Simulator simulator)
	{
		super();
		this.PHEIGTH = heigth;
		this.PWIDTH = width;
		this.simulator = simulator;
		ramDisplay = new MemoryDisplayV2(simulator.getRam(), 0, "int. RAM");
		simulator.getRam().addRamListener(ramDisplay);
		sfrDisplay = new MemoryDisplayV2(simulator.getSfr(), 0x80, "SFR");
		simulator.getSfr().addSfrListener(sfrDisplay);
		romDisplay = new MemoryDisplayV2(simulator.getRom(), 0, "ROM");
		cpuDisplay = new CPUDisplayV2(simulator.getSfr());
		simulator.getRom().addRomListener(cpuDisplay);
		
		this.period = period; /* in ns */

		// Drawing goes only through the off-screen dbImage and paintScreen, so Swing's buffering
		// and repaint events are turned off.
		setDoubleBuffered(false);

		setIgnoreRepaint(true);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(PWIDTH, PHEIGTH));

		setFocusable(true);
		requestFocus();

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				testPress(e.getX(), e.getY());
			}
		});

		fpsStore = new double[NUM_FPS];
		upsStore = new double[NUM_FPS];

	}

	/**
	 * Returns the size fixed at construction, not the laid-out size; render always draws PWIDTH x
	 * PHEIGTH.
	 */
	public int getWidth()
	{
		return PWIDTH;
	};

	public int getHeight()
	{
		return PHEIGTH;
	};

	private void testPress(int x, int y)
	{
		if (paused)
		{

			return;
		}
		synchronized (this)
		{

		}
	}

	long totalOver = 0L;

	public void run()
	{
		long beforeTime; // Startzeit des Durchgangs

		long afterTime; // Endzeit des Durchgangs

		long timeDiff; // timeDiff = afterTime - beforeTime

		long sleepTime; // Schlafzeit: period - timeDiff

		long overSleepTime = 0L; // verspaetete Zeit

		int noDelays = 0; // Anzahl der keinverzoegerten durchgaenge

		long excess = 0L; // Zeit in Nanosekunden ueber 'period'

		running = true;
		paused = false;

		// nanotime fuer die Berechnung der fps und ups

		prevStatsTime = System.nanoTime();

		gameStartTime = prevStatsTime;

		beforeTime = System.nanoTime();

		try
		{
			while (running)
			{
				if (!paused)
					update();
				render();
				paintScreen();

				// how long did the above take?

				afterTime = System.nanoTime();

				timeDiff = afterTime - beforeTime;

				// Last pass's oversleep is subtracted to keep the average pass near period: period
				// 100 ms, work 30 ms, overslept 2 ms gives a 68 ms sleep.
				sleepTime = (period - timeDiff) - overSleepTime;

				if (sleepTime > 0)
				{ // when there is sufficient time
					try
					{
						// Splits ns into a ms part and a remainder below 1,000,000 ns, the range
						// sleep accepts.
						Thread.sleep(sleepTime / 1000000L, (int) (sleepTime % 1000000L)); // Milli- und Nanosekunden
					}
					catch (InterruptedException ex)
					{
					}

					// wakes up

					// how much time did we sleep for

					overSleepTime = (System.nanoTime() - afterTime) - sleepTime;

					if (overSleepTime < 0)
						overSleepTime = 0;

				}

				else
				{
					// if sleepTime <= 0
					excess -= sleepTime; // store excess time value
					overSleepTime = 0L;

					// After 5 passes in a row with no sleep, yields once so other threads get the
					// CPU.
					if (++noDelays >= NO_DELAYS_PER_YIELD)
					{

						Thread.yield();
						noDelays = 0;
					}
				}

				int skips = 0;
				// Each whole period of overrun counts one skipped frame, at most MAX_FRAME_SKIPS
				// per pass; the rest carries over. Skips are only counted, no extra update runs.
				while ((excess > period) && (skips < MAX_FRAME_SKIPS))
				{
					excess -= period;
					skips++;
				}

				framesSkipped += skips;

				storeStats();
				beforeTime = System.nanoTime();
			}

		} /* end of try Bloc */

		catch (Throwable t)
		{
			t.printStackTrace();
		}
		System.out.println("stopped");
		// Any way out of the loop, stop() or a Throwable, ends the JVM.
		System.exit(0);
	}

	private void update()
	{
		try
		{
			// Repeats until the values returned by step() add up to at least 1. A
			// SimulatorException is printed and the frame goes on.
			int todo=1;
			updateCount = updateCount+todo;
			do
			{
				todo -= simulator.step();
			} while (todo > 0);
		}
		catch (SimulatorException e)
		{
			e.printStackTrace();
		}
	}

	public void reinit()
	{
		setPaused(false);

	}

	private void render()
	{
		if (dbImage == null)
		{
			// createImage returns null while the panel is not displayable; that frame is then not
			// rendered and creation is retried next pass.
			dbImage = createImage(PWIDTH, PHEIGTH);
			if (dbImage == null)
			{
				System.err.println("render: dbImage is null!");
				return;
			}
			dbg = (Graphics2D) dbImage.getGraphics();
		}

		dbg.setColor(Color.BLUE);
		dbg.fillRect(0, 0, PWIDTH, PHEIGTH);

		// restliche Sachen malen
		
		sfrDisplay.paint(dbg,862 - sfrDisplay.getWidth()-ramDisplay.getWidth() ,0);
		romDisplay.paint(dbg,0,PHEIGTH - romDisplay.getHeight()); // 0000h at the bottom
		ramDisplay.paint(dbg,862 - ramDisplay.getWidth() ,0);
		cpuDisplay.paint(dbg,245,0);

		dbg.setClip(null);

		// Statistik ausgeben

		dbg.setFont(new Font("Monospaced", Font.BOLD, 20));
		dbg.setColor(Color.RED);
		dbg.drawString("FPS   : " + df.format(averageFPS), 20, 20);
		dbg.drawString("UPS   : " + df.format(averageUPS), 20, 50);
		dbg.drawString("skipp : " + totalFramesSkipped, 20, 80);
		dbg.drawString("Frames: " + (frameCount + totalFramesSkipped), 20, 100);
		// On the first frame both counts are 0, so the double division gives NaN instead of
		// throwing.
		dbg.drawString("loos  : " + df.format(100.0 * totalFramesSkipped / (frameCount + totalFramesSkipped)) + "%",
				20, 120);
		dbg.drawString("time  : " + df.format(totalElapsedTime / 1000000000.0), 20, 140);

		Toolkit.getDefaultToolkit().sync(); // sync the display on some
		// systems

	}

	private void paintScreen()
	// use active rendering to put the buffered image on-screen
	{
		Graphics g = null;
		try
		{
			g = this.getGraphics();
			if ((g != null) && (dbImage != null))
			{
				if (!g.drawImage(dbImage, 0, 0, null))
					System.err.println("drawImage() is false");
			}
			else
				System.err.println("paintScreen: g dbImage");
			Toolkit.getDefaultToolkit().sync(); // sync the display on some
			// systems
		}
		catch (Exception e)
		{
			System.err.println("paintScreen: " + e);
		}
		finally
		{
			if (g != null)
				g.dispose();
		}
	}

	private void storeStats()
	/**
	 * The statistics: - the summed periods for all the iterations in this
	 * interval (period is the amount of time a single frame iteration should
	 * take), the actual elapsed time in this interval;
	 * 
	 * - the total frame count, which is the total number of calls to this
	 * method;
	 * 
	 * - the frames skipped in this interval, the total number of frames skipped.
	 * A frame skip is a game update without a corresponding render;
	 * 
	 * - FPS: frames/sec, the average number of times render() is called in a
	 * second;
	 * 
	 * - UPS: updates per second (how many times the game state is updated in a
	 * sec.). These statistics are calculated every MAX_STATS_INTERVAL in this
	 * method.
	 */
	{
		frameCount = frameCount + 1;
		statsInterval = statsInterval + period;

		if (statsInterval >= MAX_STATS_INTERVAL)
		{ // in nanosecs
			// calcula die durchschnitte
			long timeNow = System.nanoTime();

			timeSpentInGame = (int) ((timeNow - gameStartTime) / 1000000000L);

			long realElapsedTime = timeNow - prevStatsTime;

			totalElapsedTime += realElapsedTime;

			// used for averaging

			totalFramesSkipped += framesSkipped;

			double actualFPS = 0.0;
			double actualUPS = 0.0;

			if (totalElapsedTime > 0)
			{
				// Rates are cumulative since start, ns scaled to s: 50 frames over 5,000,000,000
				// ns give 10 FPS.
				actualFPS = (((double) frameCount / totalElapsedTime) * 1000000000L);
				actualUPS = (((double) updateCount / totalElapsedTime) * 1000000000L);
			}

			// store the latest FPS and UPS

			fpsStore[(int) statsCount % NUM_FPS] = actualFPS;
			upsStore[(int) statsCount % NUM_FPS] = actualUPS;

			statsCount = statsCount + 1;

			double totalFPS = 0.0; // total the stored FPSs and UPSs

			double totalUPS = 0.0;

			for (int i = 0; i < NUM_FPS; i++)
			{
				totalFPS += fpsStore[i];
				totalUPS += upsStore[i];
			}

			// Until 20 values exist, divides by the count stored; unfilled slots are still 0 and
			// add nothing to the sums.
			if (statsCount < NUM_FPS)
			{ // durchschnitt nach NUM_FPS Ausfuehrungen
				averageFPS = totalFPS / statsCount;
				averageUPS = totalUPS / statsCount;
			}

			else // nur NUM_FPS werte beruecksichtigen
			{
				averageFPS = totalFPS / NUM_FPS;
				averageUPS = totalUPS / NUM_FPS;
			}

			framesSkipped = 0;
			prevStatsTime = timeNow;
			statsInterval = 0L; // reinit der Stats. Periode

		}
	}

	public void setPaused(boolean b)
	{
		synchronized (this)
		{
			paused = b;
		}
	}

	public void stop()
	{
		synchronized (this)
		{
			running = false;
		}
	}
}
