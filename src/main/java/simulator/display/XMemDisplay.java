/*
 * Shows an XMem as a read-only hex dump in a scrolling text area and keeps it current as a
 * registered listener. xmemChanged patches one byte of the text in place, while xmemReset rebuilds
 * the whole text through init.
 */
package simulator.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import simulator.data.XMem;

public class XMemDisplay extends JPanel 
                                          implements XmemListener
{
  private XMem xmem;
  private JTextArea jta;
  
  /** Instanz erstellen 
   * @param xmem Memory zum Anzeigen
   */
  public XMemDisplay(XMem xmem)
  {
    super(new BorderLayout());
    this.xmem = xmem;
    xmem.addXmemListener(this);
    
    // There is one text row per 16 bytes.
    this.jta = new JTextArea(xmem.getByteCount()/16, 55);
    this.jta.setEditable(false);
    this.jta.setBackground(Color.BLACK);
    this.jta.setForeground(Color.WHITE);
    init();
    
    this.add(new JScrollPane(this.jta, 
                             JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), 
                BorderLayout.CENTER);
  }
  
  private void init()
  {
    StringBuffer sb = new StringBuffer();
    // Each line holds a four-digit address with "h:", then sixteen " xx" entries and a newline, 55
    // characters in all, which is the fixed stride that xmemChanged relies on.
    for(int i = 0; i < xmem.getByteCount(); i += 16)
    {
      String adr = Integer.toHexString(i);
      adr = "0000".substring(adr.length())+adr+"h:";
      sb.append(adr);
      for(int j = 0; j < 16; j++)
      {
        String val = Integer.toHexString(xmem.getValue(i+j));
        if(val.length() < 2) val = "0"+val;
        sb.append(" ");
        sb.append(val);
      }
      sb.append("\n");
    }
    this.jta.setFont(new Font("Monospaced", Font.PLAIN, 12));
    this.jta.setText(sb.toString());
    this.jta.setCaretPosition(0);
  }

  public void xmemChanged(RamEvent re)
  { 
    int address = re.getAdress();
    int value = re.getNewValue();
    
    String val = Integer.toHexString(value);
    if(val.length() < 2) val = "0"+val;
    val = " "+val;
    
    // Zeile: 6 Zeichen Adresse + 16 * 3 Zeichen Werte + Zeilenumbruch
    int row = address/16;
    int col = address%16;
    // For example, address 35 is row 2, column 3, so start = 110 + 6 + 9 = 125, and the three
    // characters there are replaced.
    int start = row*55+6+col*3;
    
    jta.replaceRange(val, start, start+3);
    jta.setCaretPosition(start);
  }

  public void xmemReset(RamEvent re)
  { 
    init();
  }
  
}
