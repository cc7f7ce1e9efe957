package simulator.display;

import java.util.EventObject;

/**
 * Events für Änderungen am Codespeicher
 */
public class RomEvent extends EventObject
{
  /** Programmzähler */
  private final int pc;
  
  /** Wortbreite in Bytes */
  private final int wb;
  
  /** Anzahl durchlaufener Maschinenzyklen */
  private final int mz;
  
  /** Instanz erstellen
   * @param source Event-Ursprung
   * @param pc Program Counter
   * @param wb Wortbreite in Bytes
   * @param mz Maschinenzyklen
   */
  public RomEvent(Object source, int pc, int wb, int mz)
  {
    // EventObject throws IllegalArgumentException on a null source. All fields are final, so an
    // event cannot change after it is built.
    super(source);
    this.pc = pc;
    this.wb = wb;
    this.mz = mz;
  } // RomEvent
  
  /** Programmzähler **/
  public int getPc()
  { return this.pc;
  }

  /** Wortbreite in Bytes */
  public int getWordWidth()
  { return this.wb;  	
  }
  
  /** Anzahl der durchgelaufenen/ausgeführen Zyklen*/
  public int getMachineCycles()
  { return this.mz;
  }
} // class RomEvent
