/*
 * Paints a fixed 100 by 180 pixel black panel showing the program counter, DPTR, the byte at SFR
 * address 0xE0 and the eight bits at bit addresses 0xD0 to 0xD7, at whatever offset the caller
 * passes. The program counter is cached from ROM events, while the SFR values are read again on
 * every paint, so the SFR callbacks have nothing to do.
 */
package simulator.display.v2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import simulator.data.Rom;
import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.RomEvent;
import simulator.display.RomListener;
import simulator.display.SfrListener;

public class CPUDisplayV2 implements RomListener, SfrListener
{
	protected final Font font;
	protected final Font fontCap;
	protected int port;
	private int pc;
	private int command;
	private int wb;

	SpecialFunctionRegister sfr;

	public CPUDisplayV2(SpecialFunctionRegister sfr)
	{
		super();
		this.sfr = sfr;
		font = new Font("Monospaced", Font.BOLD, 12);
		fontCap = new Font("Monospaced", Font.BOLD, 14);
		pc = 0;
	}

	public void paint(Graphics gr, int x, int y)
	{
		Graphics2D g = (Graphics2D) gr;
		// Shifts the origin so the coordinates below are relative to the panel; the matching
		// translate at the end restores the caller's Graphics.
		g.translate(x, y);
		g.setColor(Color.BLACK);
		g.fillRect(0, 3, 100, 180);
		g.setFont(fontCap);
		g.setColor(Color.yellow);
		g.setStroke(new BasicStroke(2.f));

		g.drawRect(0, 3, 100, 180);
		g.setStroke(new BasicStroke(1));
		g.drawString("CPU Display", 5, 20);
		g.drawLine(0, 22, 100, 22);
		g.setFont(font);
		g.setColor(Color.white);

		// Programmcounter

		String s = Integer.toHexString(pc).toUpperCase();
		// Left-pads the hex digits to four places: a pc of 0x1A gives "1A", and
		// "0000".substring(2) adds "00", producing "001Ah".
		s = "0000".substring(s.length()) + s + "h";
		g.drawString("PC  : " + s, 10, 35);

		// Datenpointer

		s = Integer.toHexString(sfr.getDPTR()).toUpperCase();
		s = "0000".substring(s.length()) + s + "h";
		g.drawString("DPTR: " + s, 10, 45);

		// Akku
		s = Integer.toHexString(sfr.getValue(0xE0)).toUpperCase();
		s = "00".substring(s.length()) + s + "h";
		g.drawString("Accu: " + s, 10, 55);

		// PSW-Flags
		g.setFont(fontCap);
		g.setColor(Color.yellow);
		g.drawString("PSW-Flags", 5, 75);
		g.drawLine(5, 77, 95, 77);
		g.setFont(font);
		g.setColor(Color.white);

		String psw[] =
		{ "P   :", "F1  :", "OV  :", "RS0 :", "RS1 :", "F0  :", "AC  :", "CY  :" };
		// Entry i of psw labels bit address 0xD0 + i, so the labels run from bit 0 (P) up to bit 7
		// (CY).
		for (int i = 0; i <= 7; i++)
			g.drawString(psw[i] + (sfr.getBit(0xd0 + i) ? "1" : "0"), 10, 90 + i * 10);

		g.translate(-x, -y);
	}

	public void pcChanged(RomEvent re)
	{
		pc = re.getPc();
		wb = re.getWordWidth();
		// Requires the event source to be a Rom, because the cast fails otherwise.
		command = ((Rom) re.getSource()).read(pc);
	}

	public void romChanged(RomEvent re)
	{
		pc = re.getPc();
		wb = re.getWordWidth();
		command = ((Rom) re.getSource()).read(pc);
	}

	public void sfrChanged(RamEvent re)
	{
	}

	public void sfrReset(RamEvent re)
	{
	}

}
