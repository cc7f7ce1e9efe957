package simulator.display.models;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.SfrListener;

public abstract class PortModel extends JPanel implements SfrListener{
	protected final Font font = new Font("Courier New", Font.BOLD, 12);
    protected final Font fontCap = new Font("Courier New", Font.BOLD, 14);
	protected int port;
	protected SpecialFunctionRegister sfr;

    @Override
    public abstract String getName();

    protected PortModel()
    {
        this.setSize(150, 120);
        this.setBackground(Color.black);   
        this.setBorder(BorderFactory.createLineBorder(Color.yellow, 2));
    }

    public static PortModel getInstance() {
        return null;
    }
	public void connect(int port,SpecialFunctionRegister sfr)
	{
		this.port = port;
		this.sfr = sfr;
        // All eight input bits are set high (255) before this panel starts listening for register
        // changes.
        sfr.setPortInputValue(port, 255);
		sfr.addSfrListener(this);
	}
	public void disconnect()
	{
		// Only valid after connect, since sfr is null otherwise. The listener is removed before
		// the inputs return to 255.
		sfr.removeSfrListener(this);
        sfr.setPortInputValue(port, 255);
		this.sfr = null;
		this.port = -1;
	}
	
	/**
	 * Repaints only for this port's own register, e.g. port 2 at 128 + 2 * 16 = 160 (0xA0).
	 */
	@Override
	public void sfrChanged(RamEvent re) {
		// Port SFRs lie at 0x80 + port * 0x10
		if(re.getAdress() ==  (128 + (port*16)))
		{
			repaint();
		}
	}
	
	@Override
	public void sfrReset(RamEvent re) {
		repaint();
	}
}
