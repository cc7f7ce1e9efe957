/*
 * Shows up to four port models in a 2x2 grid, with port n in column n&1 and row n>>1, and a "?"
 * help button at the lower right of each cell. The array pmodel holds the shared state: a model
 * that spans several ports sits in every slot it covers. setPortModel connects a model to the
 * simulator's SFR, records it in its slots and places it in the cell of its base port.
 * removeModelFromPort disconnects a model and clears all of its slots.
 */
package simulator.fxGui;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

import simulator.Help.Hilfe;
import simulator.data.Simulator;
import simulator.display.modelsFx.PortModel2PortsFx;
import simulator.display.modelsFx.PortModelFxBase;

/**
 * die Klasse für die Darstellung der Ports
 *
 */
public class PortViewFx extends GridPane {

    private Simulator sim;
    private Button bHilfe[] = new Button[4];
    /**
     * Indexed by port number 0 to 3; the same model object fills each port it covers.
     */
    private PortModelFxBase[] pmodel = new PortModelFxBase[4];

    /**
     * konstruktor
     * 
     * @param sim
     *            das simulations-objekt
     */
    public PortViewFx(Simulator sim) {
	super();
	this.sim = sim;
	setMinWidth(390);
	setMaxWidth(390);
	setMinHeight(446);
	setMaxHeight(446);
	autosize();
	addColumn(0);
	addColumn(1);
	addRow(0);
	addRow(1);
	getColumnConstraints().addAll(new ColumnConstraints(190), new ColumnConstraints(190));
	getRowConstraints().addAll(new RowConstraints(220), new RowConstraints(220));
	getStyleClass().add("simports");
	for (int i = 0; i < bHilfe.length; i++) {
	    bHilfe[i] = new Button("?");
	    bHilfe[i].toFront();
	    // Effectively final copy, so each lambda keeps its own port number.
	    int portNr = i;
	    bHilfe[i].setOnAction((ActionEvent event) -> {
		// An empty port shows the help of the model at the first port of its grid row when that is
		// a two-port model; port & 2 gives 0 for ports 0 and 1 and 2 for ports 2 and 3. Otherwise
		// no help id is set.
		if (pmodel[portNr] == null) {
		    // ein Modell mit zwei Ports belegt auch den freien Nachbarport
		    if (pmodel[portNr & 2] instanceof PortModel2PortsFx) {
			Hilfe.get().setId(pmodel[portNr & 2].getHtmlId());
		    } else {
			Hilfe.get().setId(null);
		    }
		} else {
		    Hilfe.get().setId(pmodel[portNr].getHtmlId());
		}
		Hilfe.get().show();
	    });
	    GridPane.setValignment(bHilfe[i], VPos.BOTTOM);
	    GridPane.setHalignment(bHilfe[i], HPos.RIGHT);
	    add(bHilfe[i], portNr & 1, portNr >> 1);
	}
    }

    /**
     * setzt das portModel am angegebenen port zu anfang des feldes
     * 
     * @param pm
     *            das portModel
     * @param basePort
     *            der port zu beginn des elements .
     */
    public ArrayList<Integer> setPortModel(PortModelFxBase pm, int basePort) {
	// Collects the ports whose content may change: first those of the old model at basePort, then
	// those of the new model, without duplicates. Replacing a two-port model on 0 and 1 with a
	// one-port model on 0 yields [0, 1].
	ArrayList<Integer> erg = new ArrayList<Integer>();
	try {
	    if (pmodel[basePort] != null) {
		for (int i = 0; i < pmodel.length; i++) {
		    if (pmodel[i] == pmodel[basePort])
			erg.add(i);
		}
	    }
	    if (pm == null) {
		removeModelFromPort(basePort);
		return erg;
	    }
	    // Each port returned by connectBase is first cleared of its previous model, which is
	    // disconnected and removed from the grid.
	    int ports[] = pm.connectBase(sim.getSfr(), basePort);
	    for (int port : ports) {
		removeModelFromPort(port);
		pmodel[port] = null;
		pmodel[port] = pm;
		// Buttons of covered ports go behind the model; only the button of the help port is
		// brought back to the front.
		bHilfe[port].toBack();
	    }
	    int p = pm.getBasePort();
	    add(pm, p % 2, p / 2);
	    bHilfe[pm.getHelpPort()].toFront();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	for (int i = 0; i < pm.getPortCount(); i++) {
	    int port = i + pm.getBasePort();
	    if (!erg.contains(port))
		erg.add(port);

	}
	return erg;
    }

    /**
     * entfernt das modell von dieser komponente.
     * 
     * @param port
     *            der port ab dem das modell belegt.
     */
    private void removeModelFromPort(int port) {
	PortModelFxBase pm = pmodel[port];
	if (pm == null)
	    return;
	getChildren().remove(pm);
	pm.disconnect();
	// Clears every slot that holds this model, since one model can fill several.
	for (int i = 0; i < pmodel.length; i++)
	    if (pmodel[i] == pm)
		pmodel[i] = null;
    }

    public void reloadPortModellCss() {
	for (PortModelFxBase h : pmodel) {
	    if (h != null)
		h.reloadCSS();
	}
    }
}
