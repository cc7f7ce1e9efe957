/*
 * Shows a Memory as a paged hex view, eight bytes per row, with up and down buttons that move the
 * window by lines*8 bytes. It also draws a red frame around the current instruction. pcChanged,
 * romChanged and mouseReleased update the inherited state (memOffset, square, squaresize) and
 * repaint, and paintEverything draws from that state. square is kept relative to memOffset, so
 * each change of memOffset moves square by the same amount in the opposite direction.
 */
package simulator.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import simulator.data.Memory;

/**
 * Anzeige des programm-rom
 * 8 Bytes je Zeile
 */
public class RomDisplay extends MemoryDisplay implements MouseListener
{
  /** Quadrat für +/- Zeile **/
  private Rectangle rUp, rDown;
  
  /** Achtung: bei Änderung anpassen: 
   *  getHeight() und paintEverything()
   */
  private static final int lines = 41;
  
  /** Instanz erzeugen
   * @param mem Rom
   * @param memOffset Startadresse für Anzeige
   **/
  public RomDisplay(Memory mem, int memOffset, String title)
  {
    super(mem, memOffset, title);
    // These are the hit areas for the paging buttons, and paintEverything draws their outlines and
    // arrows at the same coordinates.
    this.rUp = new Rectangle(199, 8, 15, 15);
    this.rDown = new Rectangle(219, 8, 15, 15);
    Dimension d = new Dimension(240, 648);
    this.setPreferredSize(d);
    this.setSize(d);
    this.setMaximumSize(d);
    this.setMinimumSize(d);
    this.addMouseListener(this);
  } // RomDisplay

  public int getHeight()
  { return(618); 
  }

  
  public void paintSomething(Graphics gr)
  { 
    gr.setClip(0, 0, this.getWidth(), this.getHeight());
    paintEverything(gr);
  }

  public void paintEverything(Graphics gr)
  {
    int square = super.square;
    int squaresize = super.squaresize;
    Graphics2D g = (Graphics2D)gr;
    
    g.setBackground(Color.black);
    Rectangle r = g.getClipBounds();
    if(r == null)
    {
      System.err.println("MemoryDisplayV2 r is null");
      return;
    }
    g.clearRect(r.x, r.y, r.width, r.height);
    // Rahmen um alles
    g.setStroke(super.stroke2);
    g.setColor(Color.yellow);
    g.drawRect(1, 4, getWidth()-3, getHeight()-8);
    // Überschrift
    g.setFont(super.font);
    g.drawString(super.title, 10, 16);
    // Knöpfe zum Blättern
    g.setStroke(super.stroke1);
    g.setColor(Color.lightGray);
    g.draw(rUp);
    g.drawLine(203, 18, 203+4, 18-7);
    g.drawLine(203+4, 18-7,     203+8, 18);
    g.draw(rDown);
    g.drawLine(223, 18-7,      223+4, 18);
    g.drawLine(223+4, 18, 223+8,   18-7);
    
    g.setColor(Color.white);
    
    int y = 20;
    int step = 14;
    // The loop runs lines+1 = 42 times, for offsets 328 down to 0, so the highest addresses are
    // drawn at the top and the row at offset 0 ends at the bottom with y on its baseline.
    for(int i = lines*8; i >= 0 ; i -= 8)
    {
      // Rows beyond 0xFFFF are left blank but still advance y, so the rows below keep their
      // places.
      if(i+super.memOffset >= 65536) 
      {
        y += step;
        continue;
      }
      String adr = Integer.toHexString(i+super.memOffset).toUpperCase();
      while(adr.length() < 4) adr = "0"+adr;
      StringBuffer sb = new StringBuffer(adr+": ");
      for(int j = 0; j < 8; j++)
      {
      	// Bytes that are not valid show as three blanks, which keeps later columns aligned.
      	if(!super.mem.isValid(super.memOffset+i+j))
      	{
      	  sb.append("   ");
      	}
      	else
        {
          String s = 
              Integer.toHexString(super.mem.getValue(super.memOffset+i+j)).toUpperCase();
          if(s.length() == 1) sb.append("0");
          sb.append(s);
          sb.append(" ");
        }
      }
      y += step;
      g.drawString(sb.toString(), 4, y);
    } // for

    // Aktuelle Adresse rot markieren
    if(square >= 0)
    {
      // The row is counted upward from the bottom line, whose baseline is the final y, and each
      // byte column is 24 px wide starting at x 52. For example, square 10 gives row 1 and column
      // 2, so xs = 100 and ys = y - 26.
      int ys = square/8;
      int xs = square%8;
      xs = xs*3*8+12+40;
      ys = y-(ys*14+20-8);
      g.setStroke(super.stroke4);
      g.setColor(Color.red);
      // the part on this row ends at its last column
      int first = Math.min(squaresize, 8 - square%8);
      // oben
      g.drawLine(xs-2, ys, xs-2+16+(first-1)*3*8+4, ys);
      // unten
      g.drawLine(xs-2, ys+16, xs-2+16+(first-1)*3*8+4, ys+16);
      // links
      g.drawLine(xs-2, ys, xs-2, ys+16);
      // rechts
      if(square%8+squaresize > 8)
      {
        // Befehl reicht in die nächste Zeile
        xs = 12+40;
        // A frame that runs past column 7 continues at column 0 of the row drawn above, because
        // higher offsets sit higher. For example, square 6 with squaresize 3 keeps two bytes on
        // its row, and squaresize becomes 1 for the rest.
        ys = square/8+1;
        ys = y-(ys*14+20-8);
        squaresize = squaresize+square%8-8;
        g.drawLine(xs-2, ys, xs-2+16+(squaresize-1)*3*8+4, ys);
        g.drawLine(xs-2, ys+16, xs-2+16+(squaresize-1)*3*8+4, ys+16);
        g.drawLine(xs-2+16+(squaresize-1)*3*8+4, ys, 
                   xs-2+16+(squaresize-1)*3*8+4, ys+16);
      }
      else
      {
        g.drawLine(xs-2+16+(squaresize-1)*3*8+4, ys, 
                 xs-2+16+(squaresize-1)*3*8+4, ys+16);
      }
    } // if
  } // paintEverything

  /** Empfangen des Events **/
  public synchronized void pcChanged(RomEvent re)
  {
    super.firstTime = false;
    super.square = re.getPc(); 
    super.squaresize = re.getWordWidth();
    // The window moves so that it contains the PC, with memOffset set to the PC rounded down to a
    // multiple of 328. For example, PC 700 gives memOffset 656 and square 44.
    super.memOffset = re.getPc()/(lines*8)*(lines*8); 
    
    super.square -= super.memOffset;
    this.repaint();
  } // pcChanged

  public synchronized void romChanged(RomEvent re)
  {
    super.square = re.getPc(); 
    super.squaresize = re.getWordWidth();
    super.firstTime = true;
    super.memOffset = 0; 
    this.repaint(); 
  }

  // Interpretieren  der Mausevents
  public void mouseClicked(MouseEvent e)
  { }
  public void mousePressed(MouseEvent e)
  { }
  public void mouseReleased(MouseEvent e)
  {
  	// Paging up works only while a full page still fits below 65536, and square shifts by the same
  	// 328 the other way.
  	if(this.rUp.contains(e.getX(), e.getY()) 
  	   && super.memOffset < 65536-lines*8)
  	{
	    super.memOffset += lines*8;
	    super.square    -= lines*8;
  	}
  	if(this.rDown.contains(e.getX(), e.getY()) 
  	   && super.memOffset > 0)
  	{
	    super.memOffset -= lines*8;
	    super.square += lines*8;
  	}
  	this.repaint();
  }
  public void mouseEntered(MouseEvent e)
  { }
  public void mouseExited(MouseEvent e)
  { }
} // class RomDisplay
