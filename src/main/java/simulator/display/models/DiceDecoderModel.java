/*
 * Shows a dice display behind a BCD decoder. paint takes the low three bits of the port's SFR
 * value at 0x80 + port*0x10, maps them through decoder to a seven-LED pattern and lights each LED
 * whose bit is set. switches is never changed, so connect publishes 0xFF only once as the port
 * input.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import simulator.data.SpecialFunctionRegister;

/**
 * Anzeige eines Würfels mit BCD-Dekoder
 */
public class DiceDecoderModel extends PortModel 
{
  /** Eigenschaft stellt die Eingänge dar */
  private int switches = 0xFF;
  
  /** LED-Muster je Eingangswert 0..7, Bit 0..6 = LED 0..6 */
  private static final int[] decoder = { 
    0,  // 000     0x00
    8,  // 001     0x08
    20, // 010     0x14
    28, // 011     0x1C
    85, // 100     0x55
    93, // 101     0x5D
    119 // 110     0x77
    , 0  // 111     0x00
    };
  /** Anzeigename modellspezifisch */
  public String getName()
  { 
    return "W\u00fcrfel+Dekoder";
  }
  
  public void paint(Graphics gr)
  { 
    Graphics2D g = (Graphics2D)gr;
    super.paint(g);
    
    g.setColor(Color.white);
    g.setFont(super.fontCap);
    g.drawString("W\u00fcrfel an P"+super.port, 30, 14);
    g.drawLine(0, 18, this.getWidth(), 18);
    
    int r = 20;
    int rx1 = 60; int rx2 = 84; int rx3 = 108;
    int ry1 = 35; int ry2 = 59; int ry3 = 83;
    
    // Schaltbild     
    g.setFont(super.font);
    // The schematic is a box labelled BCD with input pins 0 to 2 on the left and one line from its
    // right side to the dice.
    g.drawRect(10, 40,  30, 48);
    g.drawLine(40, 40, 10, 88);
    g.drawString("BCD", 12, 40+14);
    g.drawString("   ", 18, 72);
    g.drawString("W\u00FCr", 18, 84);
    for(int i = 0; i < 3; i++)
    {
      g.drawString(""+i, 2, 50+i*12+8);
    }
    g.drawLine(40, 64, 55, 64);
    
    // Würfelbild
    g.setFont(super.fontCap);
    // The frame uses a 4 px stroke with round caps and is drawn as an eight-point polygon with cut
    // corners around the LEDs.
    BasicStroke lecFrame = new BasicStroke(4.0f, BasicStroke.CAP_ROUND, 
                                           BasicStroke.JOIN_MITER);
    g.setColor(Color.lightGray);
    g.setStroke(lecFrame);
    int[] polyx = new int[]{55, 55, 59, 128, 132, 132, 128, 59};
    int[] polyy = new int[]{34, 103, 107, 107, 103, 34, 30, 30};
    g.drawPolygon(polyx, polyy, 8);
    int portVal = sfr.getValue(0x80+super.port*0x10);
    // Only bits 0 to 2 select the entry, so the index stays between 0 and 7. For example, a port
    // value of 0xFD gives 5 and pattern 93 (0x5D), which lights LEDs 0, 2, 3, 4 and 6: the four
    // corners and the centre.
    portVal = decoder[(portVal&0x07)];
    // LED-Anordnung:
    // 0  .  4
    // 1  3  5
    // 2  .  6
    // Spalte 1
    if((portVal & 0x01) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    // Each LED n tests bit n (mask 1 << n) of the decoded pattern, placed as in the layout above.
    g.fillOval(rx1, ry1, r, r); 
    if((portVal & 0x02) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx1, ry2, r, r);
    if((portVal & 0x04) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx1, ry3, r, r); 
    // Spalte 2
    if((portVal & 0x08) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx2, ry2, r, r);
    // Spalte 3
    if((portVal & 0x10) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx3, ry1, r, r); 
    if((portVal & 0x20) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx3, ry2, r, r); 
    if((portVal & 0x40) > 0) g.setColor(Color.red);
      else  g.setColor(Color.darkGray);
    g.fillOval(rx3, ry3, r, r); 
    g.setColor(Color.white);
    // Each LED is numbered at its own position, 6 px right of and 14 px below the oval's corner.
    g.drawString("0", rx1+6,ry1+14);
    g.drawString("1", rx1+6,ry2+14);
    g.drawString("2", rx1+6,ry3+14);
    g.drawString("3", rx2+6,ry2+14);
    g.drawString("4", rx3+6,ry1+14);
    g.drawString("5", rx3+6,ry2+14);
    g.drawString("6", rx3+6,ry3+14);
    
  } // paint
  
  /**  Instanz erstellen
   * @return Gibt eine Instanz zurück */
  public static PortModel getInstance()
  { return new DiceDecoderModel();
  }
  
  /** Anmelden an Sfr und Eingangsport **/
  public void connect(int port, SpecialFunctionRegister sfr)
  {
    super.connect(port, sfr);
    sfr.setPortInputValue(port, this.switches);
    
  }

} // class DiceDecoderModel
