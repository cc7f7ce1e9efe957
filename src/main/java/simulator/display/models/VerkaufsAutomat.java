/*
 * Animates six rotating dials in two rows and three columns, driven by the SFR value at address
 * 128+16*port on every timer tick. Bits 0 and 1 select the rows, and cleared bits 3, 4 and 5
 * select the columns. A selected dial turns 3.6 degrees per tick and drops a particle each time
 * its angle reaches 90 degrees. While a particle passes the line at y 110, the port input is
 * written as 255-4, and otherwise as 255. paint only renders the dial angles and particles kept in
 * the shared fields.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.Timer;

import simulator.data.SpecialFunctionRegister;

public class VerkaufsAutomat extends PortModel implements ActionListener {
	/**
	 * Fires actionPerformed every 20 ms; it is started in connect and stopped in disconnect.
	 */
	private Timer timer=new Timer(20,this);
	/**
	 * Dial angles in tenths of a degree; index i sits at column i%3 and row i/3.
	 */
	private int[] gradZentel={0,0,0,0,0,0};
	/**
	 * Particle centers, moved down 3 px per tick and removed once y reaches 130.
	 */
	private ArrayList<Point> particles=new ArrayList<Point>();
	
	public void paint(Graphics gr) {
		Graphics2D g=(Graphics2D)gr;
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		// Fills the clip bounds black itself rather than calling super.paint.
		g.fill(g.getClipBounds());
		
		g.setColor (Color.WHITE);
		g.setFont(font);
		int dx=20;
		int dy=15;
		
		g.drawString("0",2,dy+0-5);
		g.drawLine(dx-10, dy+0-10, 112, dy+0-10);
		g.drawString("1",2,dy+45-5);
		g.drawLine(dx-10, dy+45-10, dx+80+12, dy+45-10);
		g.drawString("2",2,dy+45+45+10);
		for (int x=0;x<3;x++) {//Automatenstränge
			g.drawLine(dx+x*40+12, dy+0-10, dx+x*40+12, dy+0);
			g.drawLine(dx+x*40+12, dy+45-10, dx+x*40+12, dy+45);
			g.drawLine(dx+x*40+25+5, dy+12,dx+x*40+25+5,dy+12+45+12+10);
			g.drawString(""+(x+3),dx+x*40+25+2, dy+12+45+12+10+10);
			for (int y=0;y<2;y++) {
				g.drawOval(dx+x*40, dy+y*45, 25, 25);//Zentel 25x25
				g.drawLine(dx+x*40+25, dy+y*45+12, dx+x*40+25+5, dy+y*45+12);
			}
		}
		//Zentel anzeigen
		g.setColor(Color.BLUE);
		boolean inKlappe=false;
		for (int i=0;i<particles.size();i++) {
			Point p=particles.get(i);
			// A particle counts as being on the line when its center is within 9 px of y 110; the
			// line is then drawn green instead of blue.
			if (p.y>dy+45+45+5-9 && p.y<dy+45+45+5+9) inKlappe=true;
			g.fillOval(p.x-9, p.y-9, 18, 18);
		}
		if (inKlappe)
			g.setColor(Color.GREEN);
		g.drawLine(dx-10, dy+45+45+5, 120, dy+45+45+5);
		g.setColor(Color.green);
		//Drehzentel
		for (int i=0;i<gradZentel.length;i++) {
			int mx=dx+i%3*40+12;
			int my=dy+12+45*(i/3);
			// Dividing by 10 turns tenths into degrees. The pointer is 12.5 px long, and at 900 it
			// points straight down because screen y grows downward.
			int xp=(int)(12.5*Math.cos(Math.toRadians(gradZentel[i]/10.0)));
			int yp=(int)(12.5*Math.sin(Math.toRadians(gradZentel[i]/10.0)));
			g.drawLine(mx, my, mx+xp, my+yp);
		}
	}
	
	public void connect(int port,SpecialFunctionRegister sfr) {
		super.connect(port,sfr);
		// Drops particles left from an earlier connection before the timer starts again.
		particles.clear();
		timer.start();
	}

	public void disconnect() {
		timer.stop();
		super.disconnect();
	}
	
	public static PortModel getInstance() {
		return new VerkaufsAutomat();
	}

	public String getName() {
		return "Verkaufsautomat";
	}
	
	public static void main(String[] args) {
		JFrame jf=new JFrame();
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.add(new VerkaufsAutomat());
		jf.pack();
		jf.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==timer) {
			int portVal=sfr.getValue(128+port*16);
			boolean z0=(portVal&1)!=0;
			boolean z1=(portVal&2)!=0;
			// Column inputs are active low, so a cleared bit selects the column, while row bits 0
			// and 1 are active high.
			boolean s0=(portVal&8)==0;
			boolean s1=(portVal&16)==0;
			boolean s2=(portVal&32)==0;
			// 36 tenths is 3.6 degrees per tick, so a full turn of 3600 takes 100 ticks, which is
			// 2 s.
			int grad=36;
			if (z0) {
				if (s0)
					gradZentel[0]+=grad;
				if (s1)
					gradZentel[1]+=grad;
				if (s2)
					gradZentel[2]+=grad;
			}
			if (z1) {
				if (s0)
					gradZentel[3]+=grad;
				if (s1)
					gradZentel[4]+=grad;
				if (s2)
					gradZentel[5]+=grad;
			}			
			for (int i=0;i<gradZentel.length;i++) {
				int mx=20+i%3*40+12;
				int my=15+12+45*(i/3);
//Zentel in das Objekt am Particles Vektor hinzufügen			
				if (gradZentel[i]==90*10)
					particles.add(new Point(mx,my));
				if (gradZentel[i]>=90*10*4)
					gradZentel[i]-=90*10*4;
			}
			// Iterating backwards lets remove(i) run without skipping the next particle.
			for (int i=particles.size()-1;i>=0;i--) {
				particles.get(i).translate(0, 3);
				if (particles.get(i).getY()>=130)
					particles.remove(i);
			}
			//Klappe: Eingang Bit 2 auf 0, solange ein Zentel darin liegt
			boolean inKlappe=false;
			for (int i=0;i<particles.size() && !inKlappe;i++) {
				Point p=particles.get(i);
				// Uses the same window of 110 plus or minus 9 as paint. A particle starting at y
				// 27 or y 72 stays inside it for six ticks, at y 102 to 117.
				if (p.y>20+45+45-9 && p.y<20+45+45+9) inKlappe=true;
			}
			// 255-4 clears only bit 2 and leaves all other input bits set.
			if (inKlappe)
				sfr.setPortInputValue(port, 255-4);
			else sfr.setPortInputValue(port, 255);
			repaint();
		}
	}	
}
