/*
 * Shows one simulated port as a titled panel with a combo box that chooses the device model
 * attached to it. Selecting an entry disconnects and removes the current model, loads the matching
 * model class by name, gets an instance through its static getInstance method, and connects that
 * instance to the same port and SFR. The view also listens to the SFR and repaints when the port's
 * own register is written or the SFR is reset.
 */
package simulator.display;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import simulator.data.SpecialFunctionRegister;
import simulator.display.models.EmptyModel;
import simulator.display.models.PortModel;

public class PortView extends JPanel implements SfrListener, ItemListener {
	private final Font font = new Font("Monospaced", Font.BOLD, 14);
	private final SpecialFunctionRegister sfr;

	private final int port;
	private JLabel jPortName;
	private JComboBox<String> jcbPortModel;
	private PortModel portModel;

	public PortView(int port, SpecialFunctionRegister sfr) {
		this.sfr = sfr;
		this.port = port;
		initComboBox();
		jPortName = new JLabel("P" + port);
		jPortName.setFont(font);
		try {
			// Starts with the empty model, matching the initial "not connected" selection.
			portModel = new EmptyModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		portModel.connect(port, sfr);
		
		setLayout(null);
		
		// The fixed 180x170 size is what GraphicSim reads through getWidth and getHeight to lay
		// out its 2x2 port grid.
		Dimension d = new Dimension(180, 170);
		setSize(d);
		// Listener
		sfr.addSfrListener(this);
		
		jcbPortModel.setLocation(10, 15);
		portModel.setLocation(10, 45);
		add(jcbPortModel);
		add(portModel);

		jcbPortModel.setSize(jcbPortModel.getPreferredSize());

		setBorder(BorderFactory.createTitledBorder("P"+port));
	}

	private JComboBox<String> initComboBox() {
		jcbPortModel = new JComboBox<String>(
			new String[] { 
				"not connected",
				"8 LEDs", "8 Switches", 
				"7-Segment", "2x 7-Seg+Decoder",
				"Ampel 1", "W\u00fcrfel", "W\u00fcrfel+Decoder",
				"Matrixdisplay 4x4", "Matrixdisplay 5x8",
				"Matrix-Tastatur", "Verkaufsautomat",
				"Glaslineal", "Ampel Haupt-/Nebenstr"
			}
		);
		// The index is set before the item listener is added, so this initial selection does not
		// trigger itemStateChanged.
		jcbPortModel.setSelectedIndex(0);
		jcbPortModel.setEditable(false);
		jcbPortModel.addItemListener(this);
		jcbPortModel.setFont(font);
		return jcbPortModel;
	}

	@Override
	public void sfrChanged(RamEvent re) {
		// The port register address is port * 16 + 0x80, so P0 to P3 map to 0x80, 0x90, 0xA0 and
		// 0xB0; writes to other SFR addresses cause no repaint.
		if (re.getAdress() == (port * 16 + 0x80))
			repaint();
	}

	@Override
	public void sfrReset(RamEvent re) {
		repaint();
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Each case number must match the position of its entry in the combo box list, so adding a
		// model needs both an entry and a case.
		int index = jcbPortModel.getSelectedIndex();
		
		// The old model is disconnected and removed from the panel before its replacement is
		// created.
		if (portModel != null) {
			portModel.disconnect();
			remove(portModel);
		}

		try {
			@SuppressWarnings("rawtypes")
			Class c;
			switch (index) {
			case 0:		c = Class.forName("simulator.display.models.EmptyModel");
						break;
			case 1:		c = Class.forName("simulator.display.models.LedModel");
						break;
			case 2:		c = Class.forName("simulator.display.models.SwitchModel");
						break;
			case 3:		c = Class.forName("simulator.display.models.SevenSegmentModel");
						break;
			case 4:		c = Class.forName("simulator.display.models.SevenSegmentDecoderModel");
						break;
			case 5:		c = Class.forName("simulator.display.models.AmpelFussModel");
						break;
			case 6:		c = Class.forName("simulator.display.models.DiceModel");
						break;
			case 7:		c = Class.forName("simulator.display.models.DiceDecoderModel");
						break;
			case 8:		c = Class.forName("simulator.display.models.MatrixDisplay");
						break;
			case 9:		c = Class.forName("simulator.display.models.MatrixDecoder");
						break;
			case 10:	c = Class.forName("simulator.display.models.MatrixKeyBoard");
						break;
			case 11:	c = Class.forName("simulator.display.models.VerkaufsAutomat");
						break;
			case 12:	c = Class.forName("simulator.display.models.GlasLineal");
						break;
			case 13:	c = Class.forName("simulator.display.models.AmpelHauptNebenModel");
						break;
			default:	c = null;
						break;
			// Hier können weitere Modelle ergänzt werden!
			}
			// If loading or invoking fails, including when c is null, the error is printed and
			// portModel still refers to the previous, already disconnected model, which the block
			// below then connects and adds again.
			Method m = c.getMethod("getInstance");
			// getInstance is static, so it is invoked with a null receiver.
			portModel = (PortModel) m.invoke(null);
		} catch (Throwable t) {			// Throwable fängt sowohl Errors als auch Exceptions ab
			t.printStackTrace();
		}
		
		if (portModel != null) {
			portModel.connect(port, sfr);
			portModel.setLocation(10, 45);
			add(portModel);
		}
		
		repaint();
	}
}
