package simulator.assembler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lexer {
	private int currentPos = 0;
	private ArrayList<Matcher> matcher = new ArrayList<Matcher>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private String input = "";

	public static void main(String[] args) {
		Lexer al = new Lexer();
		
		// used to fill IDs and names
		for(int i = 0; i < al.matcher.size(); i++) {
			System.out.print("public static final int ");
			
			String name = al.names.get(i).toUpperCase().replace(" ", "_");
			int id = al.ids.get(i);
			
			System.out.print(name+" = "+id+";");
			System.out.println();
		}
		System.exit(0);
		
		
		
		
		al.setInput(test);
		LexerTupel t;
		
		long start = System.currentTimeMillis();

		do {
			t = al.getNextLexem();
			if(t != null)
				System.err.println(t.getName()+":"+t.getText());
		} while(t != null);

		
		
		long mem = start = System.currentTimeMillis() - start;

		long ms = start % 1000;
		start /= 1000;
		long s = start % 60;
		start /= 60;
		long min = start % 60;
		start /= 60;
		long h = start % 1000;
		
		System.out.println("took: "+h+":"+min+":"+s+" ("+ms+")" + "="+mem);
	}
	
	public Lexer() {
		initMatcher();
	}
	
	public int getCurrentPos() {
		return currentPos;
	}
	void setCurrentPos(int highlightStart) {
		currentPos = highlightStart;
	}
	
	/**
	 * get the input
	 * @return
	 */
	public String getInput() {
		return this.input;
	}
	
	public String getInput(int start, int end) {
		try {
			return this.input.substring(start, end);
		} catch(Throwable t) {
			return null;
		}
	}

	public String getInput(int start) {
		try {
			return this.input.substring(start, this.currentPos);
		} catch(Throwable t) {
			return null;
		}
	}

	private void initMatcher() {
		// NEWLINE
		addMatcher(NEWLINE, "Newline", "\n", false);
		
		// CR
		addMatcher(CR, "CR", "\r");
		
		// whitespace
		addMatcher(LEER, "Leer", "[ \t\f]|\u000B|\u2000|\u2001|\u2002|\u2003|\u2004|\u2005|\u2006|\u2007|\u2008|\u2009|\u200A|\u200B|\u202F|\u205F|\u3000");
		
		// comment
		addMatcher(COMMENT, "Comment", ";.*");
		
		// INSTRUCTIONS
		addMatcher(NOP, "nop", false);
		addMatcher(JBC, "jbc", false);
		addMatcher(JB, "jb", false);
		addMatcher(JNB, "jnb", false);
		addMatcher(JC, "jc", false);
		addMatcher(JNC, "jnc", false);
		addMatcher(JZ, "jz", false);
		addMatcher(JNZ, "jnz", false);
		addMatcher(SJMP, "sjmp", false);
		addMatcher(MOV, "mov", false);
		addMatcher(ORL, "orl", false);
		addMatcher(ANL, "anl", false);
		addMatcher(PUSH, "push", false);
		addMatcher(POP, "pop", false);
		addMatcher(MOVX, "movx", false);
		addMatcher(AJMP, "ajmp", false);
		addMatcher(ACALL, "acall", false);
		addMatcher(LJMP, "ljmp", false);
		addMatcher(LCALL, "lcall", false);
		addMatcher(RETI, "reti", false);
		addMatcher(RET, "ret", false);
		addMatcher(XRL, "xrl", false);
		addMatcher(CPL, "cpl", false);
		addMatcher(CLR, "clr", false);
		addMatcher(SETB, "setb", false);
		addMatcher(RR, "rr", false);
		addMatcher(RRC, "rrc", false);
		addMatcher(RL, "rl", false);
		addMatcher(RLC, "rlc", false);
		addMatcher(XRL, "xrl", false);
		addMatcher(JMP, "jmp", false);
		addMatcher(MOVC, "movc", false);
		addMatcher(INC, "inc", false);
		addMatcher(DEC, "dec", false);
		addMatcher(ADD, "add", false);
		addMatcher(ADDC, "addc", false);
		addMatcher(DIV, "div", false);
		addMatcher(SUBB, "subb", false);
		addMatcher(MUL, "mul", false);
		addMatcher(CJNE, "cjne", false);
		addMatcher(SWAP, "swap", false);
		addMatcher(DA, "da", false);
		addMatcher(CRL, "clr", false);
		addMatcher(XCH, "xch", false);
		addMatcher(DJNZ, "djnz", false);
		addMatcher(XCHD, "xchd", false);
		addMatcher(CALL, "call", false);

		// DIRECTIVES
		addMatcher(ORG, "org", false);
		addMatcher(DB, "db", false);
		addMatcher(DW, "dw", false);
		addMatcher(INCLUDE, "include", false);
		addMatcher(BRACE_OPEN, "\\(", false);
		addMatcher(BRACE_CLOSE, "\\)", false);
		addMatcher(DATA, "data", false);
		addMatcher(BIT, "bit", false);
		
		//int
		addMatcher(GANZE_ZAHL, "ganze Zahl", "[0-9]+(d|D)?");
		addMatcher(HEX_ZAHL, "hex Zahl", "[0-9][a-fA-F0-9]*(h|H)");
		addMatcher(BIN_ZAHL, "bin Zahl", "[01]+(b|B)");
		
		// CONSTS
		addMatcher(CONST, "const", "#");
		addMatcher(DOLLAR, "dollar", "\\$");
		addMatcher(AB, "AB", "AB");
		addMatcher(DPTR, "dptr", "DPTR");
		addMatcher(ATADPTR, "atadptr", "\\@\\s*A\\s*\\+\\s*DPTR");
		addMatcher(ATPC, "atpc", "\\@\\s*A\\s*\\+\\s*PC");
		
		// REGISTERS & ACCU
		addMatcher(ACCU, "accu", "A");
		addMatcher(ATR0, "atr0", "\\@R0");
		addMatcher(ATR1, "atr1", "\\@R1");
		addMatcher(R0, "r0", "R0");
		addMatcher(R1, "r1", "R1");
		addMatcher(R2, "r2", "R2");
		addMatcher(R3, "r3", "R3");
		addMatcher(R4, "r4", "R4");
		addMatcher(R5, "r5", "R5");
		addMatcher(R6, "r6", "R6");
		addMatcher(R7, "r7", "R7");
		addMatcher(ATDPTR, "atdptr", "\\@dptr");
		addMatcher(CARRY, "carry", "c");
		
		// others (must have, but not often :D )
		addMatcher(SLASH, "Slash", "\\/");
		addMatcher(PLUS, "Plus", "\\+");
		addMatcher(KOMMA, "Komma", "\\,");
		addMatcher(PUNKT, "Punkt", "\\.");
		addMatcher(DOPPELPUNKT, "DoppelPunkt", "\\:");
		
		
		// DotAdressen
		addMatcher(DOT_BEZEICHNER, "Dot Bezeichner", "[a-zA-Z_][a-zA-Z_0-9~]*(\\.[a-zA-Z_][a-zA-Z_0-9~]*)?\\.[0-7]");
		addMatcher(DOT_ADR, "Dot Adresse", "(([0-9]+(d|D)?)|([0-9][a-fA-F0-9]*(h|H))|([01]+(b|B)))\\.[0-7]");
		
		// IDs & Labels
		addMatcher(BEZEICHNER, "Bezeichner", "[a-zA-Z_][a-zA-Z_0-9~]*(\\.[a-zA-Z_][a-zA-Z_0-9~]*)?");
		
		// mathches everything -> BAD! (must be last)
		addMatcher(BAD, "bad", ".");
	}

	// STATIC INTS
	
	public static final int NEWLINE = 10;
	public static final int CR = 0;
	public static final int LEER = 0;

	public static final int COMMENT = 10;

	// INSTRUCTIONS
	public static final int NOP =101;
	public static final int JBC =102;
	public static final int JB =103;
	public static final int JNB =104;
	public static final int JC =105;
	public static final int JNC =106;
	public static final int JZ =107;
	public static final int JNZ =108;
	public static final int SJMP =109;
	public static final int MOV =110;
	public static final int ORL =111;
	public static final int ANL =112;
	public static final int PUSH =113;
	public static final int POP =114;
	public static final int MOVX =115;
	public static final int AJMP =116;
	public static final int ACALL =117;
	public static final int LJMP =118;
	public static final int LCALL =119;
	public static final int RETI =120;
	public static final int RET =121;
	public static final int XRL =122;
	public static final int CPL =123;
	public static final int CLR =124;
	public static final int SETB =125;
	public static final int RR =126;
	public static final int RRC =127;
	public static final int RL =128;
	public static final int RLC =129;
	public static final int XLR =130;
	public static final int JMP =131;
	public static final int MOVC =132;
	public static final int INC =133;
	public static final int DEC =134;
	public static final int ADD =135;
	public static final int ADDC =136;
	public static final int DIV =137;
	public static final int SUBB =138;
	public static final int MUL =139;
	public static final int CJNE =140;
	public static final int SWAP =141;
	public static final int DA =142;
	public static final int CRL =143;
	public static final int XCH =144;
	public static final int DJNZ =145;
	public static final int XCHD =146;
	public static final int CALL =147;
	
	// DIRECTIVES
	public static final int ORG =200;
	public static final int DB =201;
	public static final int DW =202;
	public static final int INCLUDE =203;
	public static final int BRACE_OPEN =204;
	public static final int BRACE_CLOSE =205;
	public static final int DATA =206;
	public static final int BIT =207;

	//INT
	public static final int GANZE_ZAHL = 71;
	public static final int HEX_ZAHL = 72;
	public static final int BIN_ZAHL = 73;

	// CONSTS
	public static final int CONST = 80;
	public static final int DOLLAR = 81;
	public static final int AB = 82;
	public static final int DPTR = 83;
	public static final int ATADPTR = 84;
	public static final int ATPC = 85;
	
	// WORDS
	public static final int ACCU = 40;
	public static final int ATR0 = 42;
	public static final int ATR1 = 43;
	public static final int R0 = 44;
	public static final int R1 = 45;
	public static final int R2 = 46;
	public static final int R3 = 47;
	public static final int R4 = 48;
	public static final int R5 = 49;
	public static final int R6 = 50;
	public static final int R7 = 51;
	public static final int ATDPTR = 53;
	public static final int CARRY = 54;

	
	// SLASH
	public static final int SLASH = 95;
	public static final int PLUS = 96;
	public static final int KOMMA = 97;

	// PUNKT
	public static final int PUNKT = 98;	// used for reg.bit if reg.bit is no .dotbezeichner new Lexer would search for .bit, etc
	public static final int DOPPELPUNKT = 99;	// used for label marker
	
	// DotAdressen
	public static final int BEZEICHNER = 300;
	public static final int DOT_BEZEICHNER = 400;
	public static final int DOT_ADR = 401;
	
	// BAD = not matched by anything else -> bad! (must be greatest int)
	public static final int BAD = 999;

	private void addMatcher(int id, String regex) {
		addMatcher(id, regex, true);
	}
	
	private void addMatcher(int id, String regex, boolean caseSensitive) {
		addMatcher(id, regex, regex, caseSensitive);
	}
	
	private void addMatcher(int id, String name, String regex) {
		addMatcher(id, name, regex, false);
	}
	
	private void addMatcher(int id, String name, String regex, boolean caseSensitive) {
		matcher.add(getMatcher(regex, input, caseSensitive));
		names.add(name.toLowerCase(Locale.GERMANY));
		ids.add(id);
	}
	
	private static Matcher getMatcher(String regex, String input, boolean caseSensitive) {
		Pattern p;
		if(caseSensitive)
			p = Pattern.compile(regex);
		else
			p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		return p.matcher(input);
	}

	public void reset() {
		currentPos = 0;

		for(int i = 0; i < matcher.size(); i++)
			matcher.get(i).reset(input);
	}

	public LexerTupel getLookahead() {
		return getLookahead(true);
	}
	
	public LexerTupel getLookahead(boolean noSpace) {
		int cur = currentPos;
		LexerTupel t = getNextLexem(noSpace);
		currentPos = cur;
		return t;
	}

	public LexerTupel getNextLexem() {
		return getNextLexem(true);
	}
	
	public LexerTupel getNextLexem(boolean noSpace) {
		LexerTupel t;
		do {
			t = getNext();
			if(t == null || !noSpace)
				return t;
		} while(t.getId() == LEER || t.getId() == 1);
		return t;
	}
	
	private LexerTupel getNext() {
		int length = 0;
		int match = -1;
		String text = null;

		// longest match wins, on equal length the matcher added first
		for(int i = 0; i < matcher.size(); i++) {
			Matcher m = matcher.get(i);
			
			m.region(currentPos, input.length());

			if(m.lookingAt() && m.end() - m.start() > length) {
				length = m.end() - m.start();
				match = i;
				text = m.group();
			}
		}

		if(match == -1) {
			if(currentPos != input.length())
				System.err.println("no match found! "+currentPos+"/"+input.length()+": \n"+input.substring(currentPos, Math.min(currentPos+20, input.length())));
			return null;
		}
			

		currentPos += length;

		if(ids.get(match) == GANZE_ZAHL && text.toLowerCase().endsWith("d"))
			text = text.substring(0, text.length()-1);
		
		if(ids.get(match) == HEX_ZAHL)
			return new LexerTupel(GANZE_ZAHL, "ganze Zahl", ""+Integer.parseInt(text.substring(0, text.length()-1), 16), currentPos - length);
		
		if(ids.get(match) == BIN_ZAHL)
			return new LexerTupel(GANZE_ZAHL, "ganze Zahl", ""+Integer.parseInt(text.substring(0, text.length()-1), 2), currentPos - length);

		if(ids.get(match) == DOT_ADR) {
			String value = text.substring(0, text.indexOf('.'));
			String rest = text.substring(text.indexOf('.'));
			
			int val = 0;
			if(value.toLowerCase().endsWith("h"))
				val = Integer.parseInt(value.substring(0, value.length()-1), 16);
			else if(value.toLowerCase().endsWith("b"))
				val = Integer.parseInt(value.substring(0, value.length()-1), 2);
			else if(value.toLowerCase().endsWith("d"))
				val = Integer.parseInt(value.substring(0, value.length()-1));
			else
				val = Integer.parseInt(value);
			
			text = val+rest;
		}
		return new LexerTupel(ids.get(match), names.get(match), text, currentPos - length);
	}
	
	public boolean finished() {
		return currentPos == input.length();
	}
	
	public static String getFileContent(File f) {
		try {
			// the bytes are decoded at the end, so a character split between two reads stays whole
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			
			FileInputStream fis = new FileInputStream(f);
			byte[] puffer = new byte[1024];
			int read;
			
			int mark = 0;
			String coding = "ISO-8859-1";	// used when there is no BOM
			
			do {
				read = fis.read(puffer);
				
				if(mark == 0 && puffer[0] == (byte)0xEF && puffer[1] == (byte)0xBB && puffer[2] == (byte)0xBF
						|| mark == 0 && puffer[0] == (byte)0xFF && puffer[1] == (byte)0xFE) {	// UTF-8 or UTF-16LE
					if(puffer[0] == (byte)0xEF && puffer[1] == (byte)0xBB && puffer[2] == (byte)0xBF) {
						coding = "UTF-8";
						sb.write(puffer, 3, read-3);
					} else {
						coding = "UTF-16LE";
						sb.write(puffer, 2, read-2);
					}
				} else if(read > 0)
					sb.write(puffer, 0, read);
				mark++;
			} while(read > 0);
			fis.close();
			return sb.toString(coding);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}
	
	public void loadFile(File f) {
		setInput(""); // a file that cannot be read leaves an empty input
		try {
			currentPos = 0;

			// the bytes are decoded at the end, so a character split between two reads stays whole
			ByteArrayOutputStream sb = new ByteArrayOutputStream();

			FileInputStream fis = new FileInputStream(f);
			byte[] puffer = new byte[1024];
			int read;

			int mark = 0;
			String coding = "ISO-8859-1";	// used when there is no BOM

			do {
				read = fis.read(puffer);

				if(mark == 0 && puffer[0] == (byte)0xEF && puffer[1] == (byte)0xBB && puffer[2] == (byte)0xBF
						|| mark == 0 && puffer[0] == (byte)0xFF && puffer[1] == (byte)0xFE) {	// UTF-8 or UTF-16LE
					if(puffer[0] == (byte)0xEF && puffer[1] == (byte)0xBB && puffer[2] == (byte)0xBF) {
						coding = "UTF-8";
						sb.write(puffer, 3, read-3);
					} else {
						coding = "UTF-16LE";
						sb.write(puffer, 2, read-2);
					}
				} else if(read > 0)
					sb.write(puffer, 0, read);
				mark++;
			} while(read > 0);
			fis.close();

			this.input = sb.toString(coding);

			for(int i = 0; i < matcher.size(); i++)
				matcher.get(i).reset(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setInput(String s) {
		this.input = s;
		reset();
	}

	public final static String test ="include Reg51.inc\n"+
"\n"+
"	ljmp main\n"+
"org 0bh\n"+
"	lcall ton\n"+
"	reti\n"+
"	\n"+
"org 1bh\n"+
"	clr TR1\n"+
"	mov TH1, #0FCh\n"+
"	mov TL1, #018h\n"+
"	setb TR1\n"+
"	\n"+
"	clr c\n"+
"	mov A, R5\n"+
"	subb A, #1\n"+
"	mov R5, A\n"+
"	mov A, R6\n"+
"	subb A, #0\n"+
"	mov R6, A\n"+
"	\n"+
"	cjne R6, #0, no\n"+
"	cjne R5, #0, no\n"+
"\n"+
"	call weiter\n"+
"no: reti\n"+
"	\n"+
"main:\n"+
"\n"+
"	mov DPTR, #noten\n"+
"	\n"+
"	mov R6, #0 ; notenl\u00e4nge high\n"+
"	mov R5, #0 ; notenl\u00e4nge\n"+
"	\n"+
"	mov R3, #0 ;dauer count\n"+
"\n"+
"	mov R0, #090h\n"+
"	mov R1, #0FBh\n"+
"	mov Tmod, #00010001b\n"+
"	setb ea\n"+
"	setb et0\n"+
"	setb et1\n"+
"	call weiter\n"+
"	setb TR1\n"+
"	call ton\n"+
"	\n"+
"	jmp $\n"+
"\n"+
"weiter:\n"+
"	mov A, #0\n"+
"	movc A, @A+DPTR\n"+
"	mov R1, A	\n"+
"	inc dptr\n"+
"	\n"+
"	mov A, #0\n"+
"	movc A, @A+DPTR\n"+
"	mov R0, A\n"+
"	inc dptr\n"+
"	\n"+
"	mov A, #0\n"+
"	movc A, @A+DPTR\n"+
"	mov R6, A\n"+
"	inc dptr\n"+
"	\n"+
"	mov A, #0\n"+
"	movc A, @A+DPTR\n"+
"	mov R5, A\n"+
"	inc dptr\n"+
"	\n"+
"	\n"+
"	cjne R6, #0, keinEnde\n"+
"	cjne R5, #0, keinEnde\n"+
"	mov dptr, #noten\n"+
"	call weiter\n"+
"	ret\n"+
"keinEnde:\n"+
"	ret\n"+
"\n"+
"ton:\n"+
"	clr TR0\n"+
"	mov TH0, R1\n"+
"	mov TL0, R0\n"+
"	setb TR0\n"+
"	cjne R1, #0, doit\n"+
"	cjne R0, #0, doit\n"+
"	ret\n"+
"doit:\n"+
"	xrl P0, #0FFh\n"+
"	ret\n"+
"	\n"+
"\n"+
"	\n"+
"\n"+
"\n"+
"noten:\n"+
"dw 0fc43h, 864, 0, 288\n"+
"dw 0fc43h, 1152, 0, 384\n"+
"dw 0fc09h, 288, 0, 96\n"+
"dw 0fc43h, 288, 0, 96\n"+
"dw 0fcach, 576, 0, 192\n"+
"dw 0fc43h, 144, 0, 48\n"+
"dw 0fb8fh, 144, 0, 48\n"+
"dw 0fc43h, 864, 0, 288\n"+
"dw 0fc43h, 1152, 0, 384\n"+
"dw 0fc09h, 288, 0, 96\n"+
"dw 0fc43h, 288, 0, 96\n"+
"dw 0fcach, 288, 0, 96\n"+
"dw 0fc43h, 432, 0, 144\n"+
"dw 0fb01h, 144, 0, 48\n"+
"dw 0fb8fh, 864, 0, 288\n"+
"dw 0fb8fh, 1152, 0, 384\n"+
"dw 0fa67h, 288, 0, 96\n"+
"dw 0fb01h, 288, 0, 96\n"+
"dw 0fb8fh, 288, 0, 96\n"+
"dw 0fb01h, 288, 0, 96\n"+
"dw 0fa67h, 288, 0, 96\n"+
"dw 0fa10h, 2304, 0, 768\n"+
"dw 0fa10h, 576, 0, 192\n"+
"dw 0fb01h, 288, 0, 96\n"+
"dw 0fb01h, 864, 0, 288\n"+
"dw 0f955h, 576, 0, 192\n"+
"dw 0fa10h, 288, 0, 96\n"+
"dw 0fa67h, 288, 0, 96\n"+
"dw 0fb01h, 288, 0, 96\n"+
"dw 0fb8fh, 288, 0, 96\n"+
"dw 0fc09h, 288, 0, 96\n"+
"dw 0fc43h, 288, 0, 96\n"+
"dw 0fc09h, 288, 0, 96\n"+
"dw 0fb8fh, 288, 0, 96\n"+
"dw 0fb01h, 1728, 0, 576\n"+
"dw 0fa10h, 288, 0, 96\n"+
"dw 0f884h, 288, 0, 96\n"+
"dw 0fb01h, 2304, 0, 768\n"+
"dw 0f71fh, 288, 0, 96\n"+
"dw 0f71fh, 576, 0, 192\n"+
"dw 0f80fh, 288, 0, 96\n"+
"dw 0f884h, 1728, 0, 576\n"+
"\n"+
"dw 0, 0\n"+
"\n"+
"end";
}
