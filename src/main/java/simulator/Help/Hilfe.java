/*
 * A single shared window shows help pages in a WebView; get() builds it on first call, and setId
 * loads an anchor inside portmodel.html, or help.html when the id is null.
 */
package simulator.Help;

import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class Hilfe extends Stage {
	private static Hilfe hilfe;
	
	private WebEngine engine;

	private Hilfe() {
		WebView web = new WebView();
		engine = web.getEngine();
		setScene(new Scene(web));
		engine.load(getClass().getResource("help.html").toString());
	}
	
	public void setId(String id) {
		if(id!=null) {
			// The id is appended as a URL fragment, so it must match an anchor in that page.
			engine.load(getClass().getResource("portmodel.html").toString()+"#"+id);
		}else {
			engine.load(getClass().getResource("help.html").toString());
		}
	}
	
	public static Hilfe get() {
		if(hilfe==null)
			hilfe = new Hilfe();
		return hilfe;
	}
}
