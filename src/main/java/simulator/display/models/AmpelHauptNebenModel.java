/*
 * Draws a crossing with two pairs of traffic lights and two push buttons for one port. One pair
 * follows bits 0 to 2 of the port's SFR value, the other pair bits 5 to 7, and both buttons share
 * input bit 3. A press latches bit 3 low in switches and sends it to the port input. Release does
 * not undo the press; only sfrChanged does, when the port is written with bit 5 set. main shows
 * the model alone in a window on port 0.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;

/**
 * Kreuzung mit Ampeln
 * Ampeln mit Tasten
 */
public class AmpelHauptNebenModel 
                                         extends PortModel 
                                         implements MouseListener
{
  private int switches = 0xFF;
  
  private int dx = 5; // px x,y Start Ampel A
  private int dy = 5;
  
  // Testfenster mit dem Modell öffnen
  public static void main(String[] args) 
  {
    JFrame jf = new JFrame();
    jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    PortModel model = new AmpelHauptNebenModel();
    model.connect(0, new SpecialFunctionRegister());
    jf.add(model);
    jf.pack();
    jf.setVisible(true);

  }
  
  /** Instanz erstellen **/
  public AmpelHauptNebenModel()
  {
    addMouseListener(this);
  }
  
  public String getName()
  { return "Ampel 2";
  }

  public void sfrChanged(RamEvent re)
  {
    // Wenn es der eigene Port ist
    if(re.getAdress() == 0x80+super.port*0x10)
    {
      // Bit 5 drives the green lamp of the second pair, so turning it on clears a latched press.
      // Any other write to this port only sends the current input again.
      if((re.getNewValue() & 0x20) != 0) this.switches = 0xFF;
      sfr.setPortInputValue(this.port, this.switches);
      this.repaint();
    }
  }
  
  /**
   * The array is indexed by lamp bit: 0 is green, 1 is yellow and 2 is red.
   */
  private Color[] colorAmpel1 
  = {Color.GREEN, Color.YELLOW, Color.RED};
  
  /**
   * This draws three lamps side by side in a 35 by 13 box from bits 0 to 2 of val. With up true,
   * lamp i shows bit i from left to right; otherwise the order is mirrored and red is leftmost.
   */
  private void paintAmpelSenkrecht(Graphics2D g, 
                                   int x, int y, 
                                   int val, boolean up)
  {
    g.setColor(Color.GRAY);
    g.drawRect(x, y, 35, 13);
    boolean rgg[] = {(val&0x01) != 0, (val&0x02) != 0, (val&0x04) != 0};
    for(int i = 0; i < 3; i++)
    {
      if(rgg[up?i:2-i])
           g.setColor(colorAmpel1[up?i:2-i]);
        else
          g.setColor(Color.GRAY);
      g.fillOval(x+11*i+2, y+2, 10, 10); 
    }
  }
  
  /**
   * This draws the same three lamps stacked in a 13 by 35 box, so with up true green is at the
   * top.
   */
  private void paintAmpelWaagerecht(Graphics2D g, 
                                   int x, int y, 
                                   int val, boolean up)
  {
    g.setColor(Color.GRAY);
    g.drawRect(x, y, 13, 35);
    boolean rgg[] = {(val&0x01) != 0, (val&0x02) != 0, (val&0x04) != 0};
    for(int i = 0; i < 3; i++)
    {
      if(rgg[up?i:2-i])
           g.setColor(colorAmpel1[up?i:2-i]);
        else
          g.setColor(Color.GRAY);
      g.fillOval(x+2, y+11*i+2, 10, 10); 
    }
  }

  public void paint(Graphics gr)
  { 
    Graphics2D g = (Graphics2D)gr;
    g.setColor(Color.BLACK);
    // The clip region is cleared to black so that nothing of the previous picture remains.
    g.fill(g.getClipBounds());
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                       RenderingHints.VALUE_ANTIALIAS_ON);
    int portVal = sfr.getValue(0x80+super.port*0x10);
    
    paintAmpelSenkrecht(g, 17, 83, portVal, true);
    paintAmpelSenkrecht(g, 98, 24, portVal, false);
    
    // Shifting by 5 moves bits 5 to 7 into the 0 to 2 range that the helpers test, and their masks
    // ignore any higher bits.
    paintAmpelWaagerecht(g, 39, 2, (portVal>>5), true);
    paintAmpelWaagerecht(g, 100, 83, (portVal>>5), false);
    
    // Straßen
    g.setColor(Color.darkGray);
    g.fillRect(0, 40, 150, 40);
    g.fillRect(55, 0, 40, 120);
    g.setColor(Color.WHITE);
    // Straßenbegrenzung oben und unten
    g.drawLine(0, 40, 75, 40);
    g.drawLine(95, 40, 150, 40);
    g.drawLine(0, 80, 55, 80);
    g.drawLine(75,80, 150, 80);
    // links und rechts
    g.drawLine(55, 0, 55, 40);
    g.drawLine(55, 60, 55, 120);
    g.drawLine(95, 0, 95, 60);
    g.drawLine(95, 80, 95, 120);
    // Zebrastreifen
    for(int i = 0; i < 4; i++)
    {
      g.fillRect(95+i*15, 58, 10, 4);
      g.fillRect(45-i*15, 58,  10, 4);
    }
    for(int i = 0; i < 4; i++)
    {
      g.fillRect(73, 80+i*15, 4, 10);
      g.fillRect(73, 30-i*15, 4, 10);
    }
    
    // Beschriftung der Ampeln
    g.setColor(Color.white);
    g.setFont(super.font);
    g.drawString("7", 115, 93);
    g.drawString("6", 115, 105);
    g.drawString("5", 115, 117);
    
    g.drawString("5", 30, 12);
    g.drawString("6", 30, 24);
    g.drawString("7", 30, 36);
    
    g.drawString("0", 20,107);
    g.drawString("1", 32,107);
    g.drawString("2", 44,107);
    
    g.drawString("2", 101,22);
    g.drawString("1", 113,22);
    g.drawString("0", 125,22);
    
    // Pushbuttons
    g.setColor(Color.white);
    g.drawString("3", 83,106);
    g.fillOval(81,82, 12, 12);
    // Both buttons show the same latched bit 3, so pressing either one lights both.
    if((this.switches & 0x08) == 0) g.setColor(Color.green);
      else  g.setColor(Color.darkGray);
    g.fillOval(81+2, 82+2, 8, 8);
    // Ampel A
    g.setColor(Color.white);
    g.drawString("3", 62,23);
    g.fillOval(59,27, 12, 12);
    if((this.switches & 0x08) == 0) g.setColor(Color.green);
      else  g.setColor(Color.darkGray);
    g.fillOval(59+2,27+2, 8, 8);
  } //paint
  
  /**  Instanz erstellen
   * @return Gibt eine Instanz zurück */
  public static PortModel getInstance()
  { return new AmpelHauptNebenModel();
  }
  
  /** Anmelden an Sfr und Eingangsport **/
  public void connect(int port, SpecialFunctionRegister sfr)
  {
    super.connect(port, sfr);
    sfr.setPortInputValue(port, this.switches);
    
  }
  
  /** Zum Interface MouseListener **/
  
  public void mouseClicked(MouseEvent e)
  {
  }
  
  public void mousePressed(MouseEvent e)
  { 
    int mx = e.getX();
    int my = e.getY();
    // These are squared distances from the button centres (87, 88) and (65, 33), and a press
    // counts within radius 6. For example, a click at (90, 90) gives 9 + 4 = 13 and hits.
    int distanceSquare0 = (mx-81-6)*(mx-81-6)   + (my-82-6)*(my-82-6);
    int distanceSquare1 = (mx-59-6)*(mx-59-6) + (my-27-6)*(my-27-6);
    if(distanceSquare0 > 6*6 && distanceSquare1 > 6*6) return;  
    // Assigning 0xF7 instead of clearing one bit also sets every other input bit back to 1.
    this.switches = 0xF7; // Bit 3 DIR00.3
    sfr.setPortInputValue(port, switches);
    repaint();
  }
  
  public void mouseReleased(MouseEvent e)
  { 
    repaint();
  }
  public void mouseEntered(MouseEvent e)
  { }
  public void mouseExited(MouseEvent e)
  { }

} // class AmpelHauptNebenModel
