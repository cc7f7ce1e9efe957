/*
 * Shows help.html, found next to this class on the classpath, in a scrollable read-only HTML pane
 * with a close button. Clicked links replace the shown page; links that target an HTML frame are
 * passed to the document instead. The close button only hides the window, and every setVisible
 * call reloads help.html first, so reopening goes back to the start page.
 */
package simulator.Help;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpFrame extends JFrame implements HyperlinkListener, ActionListener {
	private JEditorPane jep;
	private JButton jbClose = new JButton("close");

	public HelpFrame() {
		super("Help");
		// Closing from the window frame disposes it, while the close button only hides it.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jp.add(jbClose);
		jbClose.addActionListener(this);
		getContentPane().add(jp, BorderLayout.SOUTH);
		try {
			jep = new JEditorPane(getClass().getResource("help.html"));
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException becomes an unchecked exception carrying only its message, so the
			// constructor fails.
			throw new RuntimeException(e.getMessage());
		}

		getContentPane().add(new JScrollPane(jep), BorderLayout.CENTER);
		jep.setEditable(false);
		jep.addHyperlinkListener(this);

		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	public void setVisible(boolean b) {
		try {
			// This reload runs on hide as well as on show.
			jep.setPage(getClass().getResource("help.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.setVisible(b);
	}
	// HyperlinkListener method
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks are handled; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			JEditorPane pane = (JEditorPane) e.getSource();
			if (e instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				System.err.println("help: " + evt.getURL());
				// The document updates just the targeted frame, not the whole pane.
				doc.processHTMLFrameHyperlinkEvent(evt);
			} else {
				try {
					pane.setPage(e.getURL());
					System.err.println("help2: " + e.getURL());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jbClose) {
			setVisible(false);
		}
	}

}
