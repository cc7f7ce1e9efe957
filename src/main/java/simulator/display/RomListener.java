package simulator.display;

import java.util.EventListener;

/** 
 * Interface für Events der Romanzeige
 */
public interface RomListener extends EventListener
{
  /**
   * RomDisplay answers by showing the 328-byte page that holds the new pc.
   */
  public void pcChanged(RomEvent re);
  /**
   * RomDisplay answers by going back to address 0.
   */
  public void romChanged(RomEvent re);
}
