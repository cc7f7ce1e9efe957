/*
 * Single-method interface for the id string a display model reports, such as "led".
 */
package simulator.display.modelsFx;

@FunctionalInterface
public interface Helping {
	
	String getHtmlId();

}
