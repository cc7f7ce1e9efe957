/*
 * Callbacks for one changed byte and for a reset, each given a RamEvent.
 */
package simulator.display;

public interface XmemListener
{
  public void xmemChanged(RamEvent re);
  public void xmemReset(RamEvent re);
}
