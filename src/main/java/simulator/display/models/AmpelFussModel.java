/*
 * Draws a car traffic light and a pedestrian light from the port's SFR value and reports a push
 * button back as port input. paint reads the value at 0x80 + port*0x10 and lights lamps from bits
 * 5, 4, 3 and 1, 0. The button is bit 2 of switches: a mouse press on it clears the bit, and any
 * release sets it again. Each change of switches is passed on through sfr.setPortInputValue.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import simulator.data.SpecialFunctionRegister;

/**
 * Anzeige einer Fussgängerampel
 */
public class AmpelFussModel extends PortModel 
                                       implements MouseListener
{
  /** Eigenschaft stellt die Eingänge dar:
   *  Drucktaster Bit 2, 0 = gedrückt
   */
  private int switches = 0xFF;

  public String getName()
  { 
    return "Ampel 1";
  }
  
  /** Instanz erstellen **/
  public AmpelFussModel()
  {
    addMouseListener(this);
  }
  
  public void paint(Graphics gr)
  { 
    Graphics2D g = (Graphics2D)gr;
    super.paint(g);
    g.setColor(Color.white);
    g.setFont(super.fontCap);
    g.drawString("Ampel 1 an P"+super.port, 30, 14);
    g.drawLine(0, 18, this.getWidth(), 18);
    g.setFont(super.font);
    
    g.setColor(Color.gray);
    // Ampel zeichnen
    g.drawPolygon(new int[]{28,28,42,42}, new int[]{32,68,70,34},4);
    g.drawPolygon(new int[]{28,42,54,42}, new int[]{32,29,32,34},4);
    g.drawPolygon(new int[]{42,42,54,54}, new int[]{70,34,32,68},4);
    // und Beschriftung
    g.setColor(Color.white);
    g.drawString("5",   20, 44);
    g.drawString("4",   20, 56);
    g.drawString("3", 20, 68);
    g.drawString("1",    70, 50);
    g.drawString("0",   70, 62);
    g.drawString("2", 108,  54);
    g.drawString("Button", 104, 64);
    
    // For example, port 1 reads address 0x90, and a value of 0x22 lights the red car lamp and the
    // red pedestrian lamp.
    int portVal = super.sfr.getValue(0x80+super.port*0x10);
    // rot 1
    if((portVal & 0x20) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(30, 34, 10, 10); 
    // gelb 1
    if((portVal & 0x10) > 0) g.setColor(Color.yellow);
      else  g.setColor(Color.darkGray);
    g.fillOval(30, 46, 10, 10); 
    // grün 1
    if((portVal & 0x08) > 0) g.setColor(Color.green);
      else  g.setColor(Color.darkGray);
    g.fillOval(30, 58, 10, 10); 

    g.setColor(Color.gray);
    // Fussgängerampel
    g.drawRect(78, 38, 14, 26);
    // rot 2
    if((portVal & 0x02) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(80, 40, 10, 10); 
    // grün 2
    if((portVal & 0x01) > 0) g.setColor(Color.green);
      else  g.setColor(Color.darkGray);
    g.fillOval(80, 52, 10, 10); 
    
    // Pushbutton zeichnen
    g.setColor(Color.white);
    // Rahmen
    g.fillOval(96, 42, 12, 12);
    // darin Knopf
    if((this.switches & 4) == 0) g.setColor(Color.green);
      else  g.setColor(Color.darkGray);
    g.fillOval(96+2, 42+2, 8, 8);
    
    
    
    g.setColor(Color.darkGray);
    // This draws a dark strip below the lights with eight small white bars spaced 20 px apart.
    g.fillRect(2, 80, this.getWidth()-4, this.getHeight()-80-4);
    g.setColor(Color.white);
    for(int i = 0; i <= 7; i++)
    {
      g.fillRect(2+i*20, 110, 10, 4);
    }
    
  } // paint
  
  /**  Instanz erstellen
   * @return Gibt eine Instanz zurück */
  public static PortModel getInstance()
  { return new AmpelFussModel();
  }
  
  /** Anmelden an Sfr und Eingangsport **/
  public void connect(int port, SpecialFunctionRegister sfr)
  {
    super.connect(port, sfr);
    // The initial input 0xFF, with the button released, is published as soon as the port is known.
    sfr.setPortInputValue(port, this.switches);
    
  }
  
  /** Zum Interface MouseListener **/
  
  public void mouseClicked(MouseEvent e)
  {
  }
  
  public void mousePressed(MouseEvent e)
  {
    // Fussgänger Bedienung
    int minx = 96;
    int maxx = minx+8+4;
    int miny = 42;
    int maxy = miny+8+2;
    // Only a press inside the square x 96 to 108, y 42 to 52 around the button clears the bit.
    if(  e.getX() < minx || e.getX() > maxx
      || e.getY() < miny || e.getY() > maxy)
    {
      return;
    }
    this.switches &= 0xFB; // Bit 2
    sfr.setPortInputValue(port, switches);
    repaint();
  }
  
  public void mouseReleased(MouseEvent e)
  { 
    // A release sets the bit again wherever the mouse is, so the button never stays pressed.
    this.switches |= 0x04;  // 3. bit = Drucktaste
    sfr.setPortInputValue(port, switches);
    
    repaint();
  }
  public void mouseEntered(MouseEvent e)
  { }
  public void mouseExited(MouseEvent e)
  { }

} // class AmpelFussModel
