package simulator.assembler;

import java.util.ArrayList;

public class Label {
	public static final int REL = 0;
	public static final int ADR11 = 1;
	public static final int ADR16 = 2;
	public static final int DATA8 = 3;
	public static final int DATA16 = 4;
	
	/**
	 * An address of -1 means the label is not yet defined, so hasAdr reports false.
	 */
	private int adr=-1;
	private String name;
	private ArrayList<Integer> usesInCode = new ArrayList<Integer>();
	private ArrayList<Integer> typeOfUse = new ArrayList<Integer>();
	private ArrayList<Integer> usesInLine = new ArrayList<Integer>();
	private ArrayList<Integer> usesPos = new ArrayList<Integer>();
	private ArrayList<Command> usesInCommand= new ArrayList<Command>(); 
	
	public Label(int adr, String name){
		this.adr=adr;
		this.name=name;
	}
	public Label(String name){
		this.name=name;
	}

	public int getAdr() {
		return adr;
	}

	public void setAdr(int adr) {
		this.adr = adr;
	}
	
	public boolean hasAdr(){
		return adr!=-1;
	}

	public String getName() {
		return name;
	}

	public int getPosUse(int i) {
		return usesPos.get(i);
	}
	
	/**
	 * The five lists are parallel: index i in each describes the same use, so they must always
	 * grow together.
	 */
	public void addUse(int adr,int type, int line, int pos, Command c){
		usesInCode.add(adr);
		typeOfUse.add(type);
		usesInLine.add(line);
		usesInCommand.add(c);
		usesPos.add(pos);
	}
	
	public int getLineUseCount(){
		return usesInLine.size();
	}
	
	public int getLineUse(int j){
		return usesInLine.get(j);
	}
	public void patch() {
		for(int i=0;i<usesInCommand.size();i++){
			Command c=usesInCommand.get(i);
			int offset= usesInCode.get(i);
			System.out.println(" type: "+typeOfUse.get(i));
			int endpc=c.getStart()+c.getLength();
			switch(typeOfUse.get(i)){
			case REL:
				// relative jumps are measured from the end of the command
				if(adr-endpc>127||adr-endpc<-128){
					throw new RuntimeException("jump distance to large for rel ("+(adr-endpc)+") "+usesPos.get(i));
				}
				// Example: endpc 0x0105 and adr 0x0100 give -5, stored as 0xFB.
				c.setCode((adr-endpc)&0xff,offset);
				break;
			case ADR11:
				// The 2k block is taken from the end of the command, not its start.
				if((adr&0xf800)!=(endpc&0xf800)){
					throw new RuntimeException("command and label are not in the same 2k block "+usesPos.get(i));
				}
				// upper 3 address bits go into bits 5-7 of the opcode byte
				int oben=(adr>>8)&0x07;
				oben <<=5;
				oben|=c.getCode()[offset];
				c.setCode(oben,offset);
				// Example: adr 0x0234 ORs 0x40 into the opcode and writes 0x34 after it.
				c.setCode(adr&0xff,offset+1);
				break;
			case ADR16:
			case DATA16:
				// High byte first, then low byte.
				c.setCode((adr>>8)&0xff,offset);
				c.setCode(adr&0xff,offset+1);
				break;
			case DATA8:
				c.setCode(adr&0xff,offset);
				break;
			default:
				throw new RuntimeException("unknown type of use");
			}
		}
	}
	
}
