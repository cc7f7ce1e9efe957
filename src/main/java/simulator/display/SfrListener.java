/*
 * Listener with two callbacks, sfrChanged and sfrReset, each given a RamEvent.
 */
package simulator.display;

import java.util.EventListener;

public interface SfrListener extends EventListener
{
  public void sfrChanged(RamEvent re);
  public void sfrReset(RamEvent re);
}
