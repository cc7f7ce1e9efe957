/*
 * Keeps assembler labels by name, creating an entry on first lookup so a label can be used before
 * it is defined and get its address later.
 */
package simulator.assembler;

import java.util.ArrayList;

public class LabelList extends ArrayList<Label>{
	
	/**
	 * A second definition of a name throws; a name seen only in uses gets its address here.
	 */
	public Label setAdress(String name,int adress){
		Label l=getByName(name);
		if(l.hasAdr()){
			throw new RuntimeException("label already defined "+l.getName());
		}
		l.setAdr(adress);
		return l;
	}

	public boolean exists(String name) {
		for (int i=0;i<size();i++){
			Label label=get(i);
			if (label.getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	public Label getByName(String name){
		for (int i=0;i<size();i++){
			Label label=get(i);
			if (label.getName().equals(name)){
				return label;
			}
		}
		Label l;
		// Unknown names are added instead of returning null, so only exists checks without growing
		// the list.
		add(l=new Label(name));
		return l;
	}

	public Label addUse(String name,int adr,int type, int line, int pos, Command c) {
		return addUse(getByName(name),adr,type,line,pos,c);
	}
	
	public Label addUse(Label l,int adr,int type, int line, int pos, Command c) {
		l.addUse(adr,type,line,pos,c);
		return l;
	}
	
}
