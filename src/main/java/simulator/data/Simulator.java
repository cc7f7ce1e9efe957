/*
 * Emulates an 8051-style microcontroller by fetching one opcode at a time from the Rom, decoding
 * it by its low and high nibbles, and executing it against the internal RAM, special function
 * registers and external memory that the simulator owns. step() is the single path for each
 * instruction: it advances both timers, dispatches to one of five decode methods, updates parity
 * and the PC, and then lets interruptSubsystem push the return address and redirect the PC to a
 * vector. Register 0x81 serves as the stack pointer for calls, returns, PUSH/POP and interrupts.
 * The field intStatus records which priority levels are in service, and RETI unwinds it. run()
 * calls step() in a loop on this thread until stopRun() clears the volatile flag or an instruction
 * throws, which is then reported to the registered listeners.
 */
package simulator.data;

import java.util.ArrayList;

/**
 * Main class for the simulator. Contains the run() implementation.
 */
public class Simulator extends Thread
{
  private Rom rom;
  private InternalRam ram;
  private SpecialFunctionRegister sfr;
  private XMem xmem;
  /**
   * Volatile so that stopRun() called from another thread is seen by the loop in run().
   */
  private volatile boolean run;
  /**
   * Milliseconds that run() sleeps between two steps.
   */
  private int sleep = 10;
  /**
   * Bitmask of the interrupt levels in service: 1 means a low-priority handler is running, 2 a
   * high-priority one, 3 a high-priority handler that interrupted a low-priority one.
   * interruptSubsystem sets bits and RETI clears them.
   */
  private int intStatus = 0;
  /**
   * Notified only when run() ends because an instruction threw.
   */
  private ArrayList<SimulatorListener> listeners = new ArrayList<>();

  public Simulator()
  {
    sfr = new SpecialFunctionRegister();
    // The RAM is given a reference to this simulator, so it is constructed after the SFR block it
    // may reach through it.
    ram = new InternalRam(this);
    ram.init();
    rom = new Rom();
    rom.init();
    xmem = new XMem();
  }

  public void addSimulatorListener(SimulatorListener sl)
  {
    listeners.add(sl);
  }

  public void removeSimulatorListener(SimulatorListener sl)
  {
    listeners.remove(sl);
  }

  public Rom getRom()
  {
    return rom;
  }

  public InternalRam getRam()
  {
    return ram;
  }

  public SpecialFunctionRegister getSfr()
  {
    return sfr;
  }

  public XMem getXmem()
  {
    return xmem;
  }

  /**
   * Synchronized so that a caller single-stepping from another thread and the run() loop never
   * execute two instructions at once. Returns the opcode's length in bytes as listed in
   * Rom.COMMAND_LENGHT.
   */
  public synchronized int step()
  {
    int command = rom.read();
    // Both timers are advanced before the instruction executes, using the duration of the opcode
    // just fetched.
    sfr.getTimer0().commandRan(rom.getCommandDuration(command));
    sfr.getTimer1().commandRan(rom.getCommandDuration(command));
    // The low nibble selects the decode method and the high nibble the instruction inside it; e.g.
    // opcode 75h has low nibble 5 and high nibble 7, so it goes to processCommandsGreaterEqual4 as
    // MOV direct,#data. The conditions are exclusive, so only one branch runs.
    int lowNibble = command & 0x0F;
    int highNibble = (command & 0xF0) >> 4;

    if (lowNibble == 0)
    {
      processCommands0(highNibble);
    }

    if (lowNibble == 1)
    {
      processCommandsAJmpACall(highNibble);
    }

    if (lowNibble == 2)
    {
      processCommands2(highNibble);
    }

    if (lowNibble == 3)
    {
      processCommands3(highNibble);
    }

    if (lowNibble >= 4)
    {
      processCommandsGreaterEqual4(lowNibble, highNibble);
    }

    // Parity is recomputed after every instruction, so each write to A in the decoders is
    // reflected here.
    sfr.adjustParity();
    rom.updatePC();
    // Interrupts are checked only after the instruction completes and the PC is updated, so the
    // address pushed is the one of the next instruction.
    interruptSubsystem();
    return Rom.COMMAND_LENGHT[command];
  }

  /**
   * Checks the four sources in a fixed order (timer 0, timer 1, external 0, external 1) and
   * vectors to 000Bh, 001Bh, 0003h or 0013h. A source is accepted only if its level (2 when its
   * priority bit is set, else 1) is greater than intStatus: a low request needs intStatus 0, a
   * high request needs 0 or 1. Vectoring pushes the PC low byte at SP+1 and the high byte at SP+2,
   * then adds 2 to SP, the same layout RET and RETI pop.
   */
  private void interruptSubsystem()
  {
    if (!sfr.getBit(0xAF)) // if EA is clear return
    {
      return;
    }
    // Example: intStatus 1 (low handler running) and the priority bit at B9h set gives level 2,
    // and 1 < 2 admits the request; intStatus then becomes 3.
    if (intStatus < (sfr.getBit(0xB9) ? 2 : 1) &&
        sfr.getBit(0xA9))                         // ET0
    {
      // The request bit at 8Dh is cleared once the vector is taken, so the same request is not
      // accepted twice.
      if (sfr.getBit(0x8D))
      {
        intStatus |= sfr.getBit(0xB9) ? 2 : 1;
        ram.setValue((sfr.getValue(0x81)+1) & 0xFF, rom.getPC() & 0x00FF);
        ram.setValue((sfr.getValue(0x81)+2) & 0xFF, (rom.getPC() >> 8) & 0x00FF);
        sfr.setValue(0x81, sfr.getValue(0x81) + 2);
        rom.setPC(0x000B);
        sfr.setBit(0x8D, false);
      }
    }

    if (intStatus < (sfr.getBit(0xBB) ? 2 : 1) &&
        sfr.getBit(0xAB))                         // ET1
    {
      // Same sequence as timer 0, using the request bit at 8Fh and the vector 001Bh.
      if (sfr.getBit(0x8F))
      {
        intStatus |= sfr.getBit(0xBB) ? 2 : 1;
        ram.setValue((sfr.getValue(0x81)+1) & 0xFF, rom.getPC() & 0x00FF);
        ram.setValue((sfr.getValue(0x81)+2) & 0xFF, (rom.getPC() >> 8) & 0x00FF);
        sfr.setValue(0x81, sfr.getValue(0x81)+2);
        rom.setPC(0x001B);
        sfr.setBit(0x8F, false);
      }
    }

    // IT0 clear selects level mode: IE0 follows P3.2, set while it reads low.
    if (!sfr.getBit(0x88) && sfr.getBit(0x89) != ((sfr.getPortInputValue(3) & 4) == 0))
    {
      sfr.setBit(0x89, !sfr.getBit(0x89));
    }
    if (intStatus < (sfr.getBit(0xB8) ? 2 : 1) &&
        sfr.getBit(0xA8)) // EX0
    {
      if (sfr.getBit(0x89))
      {
        intStatus |= sfr.getBit(0xB8) ? 2 : 1;
        // In edge mode (IT0 set) IE0 is cleared on vectoring; in level mode it is left to follow
        // the pin through the check above.
        if (sfr.getBit(0x88))
        {
          sfr.setBit(0x89, false);
        }

        ram.setValue((sfr.getValue(0x81)+1) & 0xFF, rom.getPC() & 0x00FF);
        ram.setValue((sfr.getValue(0x81)+2) & 0xFF, (rom.getPC() >> 8) & 0x00FF);
        sfr.setValue(0x81, sfr.getValue(0x81)+2);
        rom.setPC(0x0003);
      }
    }

    // Same level-mode rule for INT1: with IT1 clear, IE1 follows P3.3.
    if (!sfr.getBit(0x8A) && sfr.getBit(0x8B) != ((sfr.getPortInputValue(3) & 8) == 0))
    {
      sfr.setBit(0x8B, !sfr.getBit(0x8B));
    }
    if (intStatus < (sfr.getBit(0xBA) ? 2 : 1) &&
        sfr.getBit(0xAA)) // EX1
    {
      if (sfr.getBit(0x8B))
      {
        intStatus |= sfr.getBit(0xBA) ? 2 : 1;
        // In edge mode (IT1 set) IE1 is cleared on vectoring; in level mode it keeps tracking
        // P3.3.
        if (sfr.getBit(0x8A))
        {
          sfr.setBit(0x8B, false);
        }

        ram.setValue((sfr.getValue(0x81)+1) & 0xFF, rom.getPC() & 0x00FF);
        ram.setValue((sfr.getValue(0x81)+2) & 0xFF, (rom.getPC() >> 8) & 0x00FF);
        sfr.setValue(0x81, sfr.getValue(0x81)+2);
        rom.setPC(0x0013);
      }
    }
    // updatePC is called again after any vector set above, mirroring the call in step().
    rom.updatePC();
  }

  /**
   * Decodes opcodes x0h: conditional and short jumps, bit-carry logic, PUSH/POP, MOV DPTR and MOVX
   * through DPTR. Each operand byte is consumed by rom.read() in instruction order, so operands
   * must be read before a jump changes the PC.
   */
  private void processCommands0(int highNibble)
  {
    switch (highNibble)
    {
      case 0:
        // NOP
        break;
      case 1:      // JBC     10 BB adr
      {
        // JBC reads the bit from the port latch, not the pins, then clears it whether or not the
        // jump is taken.
        int badr = rom.read();
        int jumpAdr = rom.read();
        boolean val = getLatchBit(badr);
        setBit(badr, false);
        if (val)
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 2:      // JB      20 BB adr
      {
        int badr = rom.read();
        int jumpAdr = rom.read();
        if (getBit(badr))
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 3:        // JNB     30 BB adr
      {
        int badr = rom.read();
        int jumpAdr = rom.read();
        if (!getBit(badr))
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 4:        // JC      40 BB
      {
        int jumpAdr = rom.read();
        if (sfr.getCarry() > 0)
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 5:        // JNC     50 BB
      {
        int jumpAdr = rom.read();
        if (sfr.getCarry() == 0)
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 6:        // JZ      60 BB
      {
        int jumpAdr = rom.read();
        if (sfr.getValue(0xE0) == 0)
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 7:        // JNZ     70 BB
      {
        int jumpAdr = rom.read();
        if (sfr.getValue(0xE0) != 0)
        {
          rom.relJump(jumpAdr);
        }

        break;
      }
      case 8:        // SJMP    80 BB
        rom.relJump(rom.read());
        break;
      case 9:        // MOV     90 DPTR #HI #LO
        // Java evaluates the left operand first, so the high byte is read before the low byte,
        // matching the operand order.
        sfr.setDPTR((rom.read() << 8) + rom.read());
        break;
      case 10:        // ORL     A0 C,/BB
      {
        int badr = rom.read();
        // Computes C = C OR NOT bit: the result is 0 only when the bit is 1 and C is 0.
        if (getBit(badr) && !(sfr.getCarry() > 0))
        {
          sfr.clearCarry();
        }
        else
        {
          sfr.setCarry();
        }

        break;
      }
      case 11:        // ANL     B0 C,/BB
      {
        int badr = rom.read();
        // Computes C = C AND NOT bit: the result is 1 only when the bit is 0 and C is 1.
        if (getBit(badr) || (sfr.getCarry() <= 0))
        {
          sfr.clearCarry();
        }
        else
        {
          sfr.setCarry();
        }

        break;
      }
      case 12:        // PUSH    C0 BB
      {
        int adr = rom.read();
        int sp = sfr.getValue(0x81);
        // SP is pre-incremented and masked to 8 bits; addresses 80h and above read from the SFR
        // block, lower ones from RAM.
        ram.setValue(++sp & 0xFF, adr >= 0x80 ? sfr.getValue(adr) : ram.getValue(adr));
        sfr.setValue(0x81, sp);
        break;
      }
      case 13:        // POP     D0 BB
      {
        int adr = rom.read();
        int sp = sfr.getValue(0x81);
        (adr >= 0x80 ? sfr : ram).setValue(adr, ram.getValue(sp--));
        sfr.setValue(0x81, sp);
        break;
      }
      case 14:        // MOVX    E0 A DPTR r/w
      {
        sfr.setValue(0xE0, xmem.getValue(sfr.getDPTR()));
        break;
      }
      case 15:        // MOVX    F0 A DPTR r/w
      {
        xmem.setValue(sfr.getDPTR(), sfr.getValue(0xE0));
        break;
      }
    }
  }

  /**
   * Builds the 11-bit AJMP/ACALL target: the top five bits of the PC after the operand is read,
   * bits 10 to 8 from the upper three bits of the high nibble, and the operand as the low byte.
   * Example: PC 1234h, opcode 61h, operand 56h gives 1000h | 300h | 56h = 1356h. An even high
   * nibble is AJMP, an odd one ACALL.
   */
  private void processCommandsAJmpACall(int highNibble)
  {
    int adr = rom.read();
    int pc = rom.getPC();
    pc &= 0xF800;
    pc |= ((highNibble >> 1) << 8);
    pc |= adr & 0xFF;
    if ((highNibble & 0x01) == 0)      // ajmp
    {
      rom.setPC(pc);
    }
    else                               // acall
    {
      // ACALL pushes the PC of the next instruction low byte first, then high byte, like LCALL.
      int sp = sfr.getValue(0x81);
      ram.setValue((++sp) & 0xFF, rom.getPC() & 0x00FF);
      ram.setValue((++sp) & 0xFF, (rom.getPC() & 0xFF00) >> 8);
      sfr.setValue(0x81, sp);
      rom.setPC(pc);
    }
  }

  /**
   * Decodes opcodes x2h: long jump and call, returns, logic on a direct byte with A, carry-bit
   * operations and MOVX through R0.
   */
  private void processCommands2(int highNibble)
  {
    switch (highNibble)
    {
      case 0:    // ljmp    02 #hi #lo
      {
        int high = rom.read();
        int low = rom.read();
        rom.setPC((high << 8) | low);
        break;
      }
      case 1:        // lcall   12 #hi #lo
      {
        // Left-to-right evaluation reads the high byte first. The PC is read after both operand
        // bytes, so the return address pushed is that of the following instruction.
        int adr = (rom.read() << 8) | rom.read();
        int sp = sfr.getValue(0x81);
        ram.setValue(++sp & 0xFF, rom.getPC() & 0x00FF);
        ram.setValue(++sp & 0xFF, (rom.getPC() & 0xFF00) >> 8);
        sfr.setValue(0x81, sp);
        rom.setPC(adr);
        break;
      }
      case 2:        // RET     22
      {
        int sp = sfr.getValue(0x81);
        // Pops the high byte first, then the low byte, reversing the push order of LCALL, ACALL
        // and interrupts; SP ends 2 lower.
        int adr = ram.getValue(sp--) << 8;
        adr |= ram.getValue(sp--) & 0xFF;
        sfr.setValue(0x81, sp);
        rom.setPC(adr);
        break;
      }
      case 3:        // RETI     32
      {
        int sp = sfr.getValue(0x81);
        int adr = ram.getValue(sp--) << 8;
        adr |= ram.getValue(sp--) & 0xFF;
        sfr.setValue(0x81, sp);
        rom.setPC(adr);
        // Returning from a high handler that interrupted a low one (3) leaves the low level in
        // service (1); every other state returns to 0.
        switch (intStatus)
        {
          case 0:    // not in a interrupt
            intStatus = 0;
            break;
          case 1:    // low prio int
            intStatus = 0;
            break;
          case 2:    // a high prio int
            intStatus = 0;
            break;
          case 3:    // a high int interrupted a low int
            intStatus = 1;
            break;
        }
        break;
      }
      case 4:        // ORL     42 BB ADR
      {
        int adr = rom.read();
        (adr >= 0x80 ? sfr : ram).setValue(adr, sfr.getValue(0xE0) | getLatch(adr));
        break;
      }
      case 5:        // ANL     52 BB ADR
      {
        int adr = rom.read();
        (adr >= 0x80 ? sfr : ram).setValue(adr, sfr.getValue(0xE0) & getLatch(adr));
        break;
      }
      case 6:        // XRL     62 BB ADR
      {
        int adr = rom.read();
        (adr >= 0x80 ? sfr : ram).setValue(adr, sfr.getValue(0xE0) ^ getLatch(adr));
        break;
      }
      case 7:        // ORL     72 C,BB
      {
        // Computes C = C OR bit: cleared only when both are 0.
        if (!getBit(rom.read()) && !(sfr.getCarry() > 0))
        {
          sfr.clearCarry();
        }
        else
        {
          sfr.setCarry();
        }

        break;
      }
      case 8:        // ANL     82 C,BB
      {
        if (getBit(rom.read()) && (sfr.getCarry() > 0))
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        break;
      }
      case 9:        // MOV     92 BB BIT ADR
        setBit(rom.read(), sfr.getCarry() != 0);
        break;
      case 10:      // MOV     A2 BB BIT BB
        if (getBit(rom.read()))
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        break;
      case 11:      // CPL     B2 BB
        int badr = rom.read();
        // The current value is read from the latch so that complementing a port bit does not
        // depend on the pin level.
        setBit(badr, !getLatchBit(badr));
        break;
      case 12:      // CLR     C2 BB
        setBit(rom.read(), false);
        break;
      case 13:      // SETB    D2 BB
        setBit(rom.read(), true);
        break;
      case 14:      // MOVX    E2 @R0 DATA in A
        // Indirect through R0: the register's content is used as the external address.
        sfr.setValue(0xE0, xmem.getValue(ram.getValue(sfr.getRegisterAdress(0))));
        break;
      case 15:      // MOVX    F2 @R0 A in DATA
        xmem.setValue(ram.getValue(sfr.getRegisterAdress(0)), sfr.getValue(0xE0));
        break;
    }
  }

  /**
   * Decodes opcodes x3h: rotates of A, logic with an immediate on a direct byte, jumps and MOVC
   * relative to DPTR or PC, carry operations and MOVX through R1.
   */
  private void processCommands3(int highNibble)
  {
    switch (highNibble)
    {
      case 0:        // RR      03
      {
        int a = sfr.getValue(0xE0);
        // RR moves bit 0 of A into bit 7. Example: 01h becomes 80h.
        int bit = (a & 0x01) << 7;
        sfr.setValue(0xE0, (a >> 1) | bit);
        break;
      }
      case 1:        // RRC     13;
      {
        int a = sfr.getValue(0xE0);
        int a2;
        // The carry is placed in bit 8 so the shift right moves it into bit 7, while the old bit 0
        // becomes the new carry. Example: A 01h with C 1 gives 101h >> 1 = 80h and C 1.
        if (sfr.getCarry() > 0)
        {
          a2 = a | 0x100;
        }
        else
        {
          a2 = a & 0xFF;
        }

        if ((a & 0x01) > 0)
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        sfr.setValue(0xE0, a2 >> 1);
        break;
      }
      case 2:        // RL      23;
      {
        int a = sfr.getValue(0xE0);
        // RL moves bit 7 of A into bit 0.
        int bit = (a & 0x80) >> 7;
        sfr.setValue(0xE0, (a << 1) | bit);
        break;
      }
      case 3:        // RLC     33;
      {
        int a = sfr.getValue(0xE0);
        int a2;
        // The carry enters bit 0 and the old bit 7 becomes the new carry.
        if (sfr.getCarry() > 0)
        {
          a2 = ((a << 1) | 0x01);
        }
        else
        {
          a2 = ((a << 1) & 0xFE);
        }

        if ((a & 0x80) > 0)
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        sfr.setValue(0xE0, a2);
        break;
      }
      case 4:        // ORL     43 BB #DATA
      {
        int adr = rom.read();
        int data = rom.read();
        // Read-modify-write with an immediate: the current value comes from getLatch, so ports use
        // their latch.
        int val = getLatch(adr);
        (adr >= 0x80 ? sfr : ram).setValue(adr, (val | data));
        break;
      }
      case 5:        // ANL     53 BB #DATA
      {
        int adr = rom.read();
        int data = rom.read();
        int val = getLatch(adr);
        (adr >= 0x80 ? sfr : ram).setValue(adr, (val & data));
        break;
      }
      case 6:        // XRL     63 BB #DATA
      {
        int adr = rom.read();
        int data = rom.read();
        int val = getLatch(adr);
        (adr >= 0x80 ? sfr : ram).setValue(adr, (val ^ data));
        break;
      }
      case 7:        // JMP     73 +DPTR
      {
        rom.setPC(sfr.getDPTR() + sfr.getValue(0xE0));
        break;
      }
      case 8:        // MOVC    83
      {
        // A is added to the current PC, which already points past this one-byte opcode.
        sfr.setValue(0xE0, rom.read(sfr.getValue(0xE0) + rom.getPC()));
        break;
      }
      case 9:        // MOVC    93
      {
        sfr.setValue(0xE0, rom.read(sfr.getValue(0xE0) + sfr.getDPTR()));
        break;
      }
      case 10:        // INC     A3
        sfr.setDPTR(sfr.getDPTR() + 1);
        break;
      case 11:        // CPL     B3
        if (sfr.getCarry() > 0)
        {
          sfr.clearCarry();
        }
        else
        {
          sfr.setCarry();
        }

        break;
      case 12:        // CLR     C3
        sfr.clearCarry();
        break;
      case 13:        // SETB    D3
        sfr.setCarry();
        break;
      case 14:        // MOVX    E3 @R1 DATA in A
        sfr.setValue(0xE0, xmem.getValue(ram.getValue(sfr.getRegisterAdress(1))));
        break;
      case 15:        // MOVX    F3 @R1 A in DATA
        xmem.setValue(ram.getValue(sfr.getRegisterAdress(1)), sfr.getValue(0xE0));
        break;
    }
  }

  /**
   * Decodes opcodes x4h to xFh. Within each high nibble the low nibble selects the operand: 4 is A
   * or an immediate, 5 a direct address, 6 and 7 indirect through R0 or R1, and 8 to 15 register
   * R0 to R7 via lowNibble & 7. Indirect addressing always uses RAM, even for addresses 80h and
   * up; direct addressing uses the SFR block for those.
   */
  private void processCommandsGreaterEqual4(int lowNibble, int highNibble)
  {
    switch (highNibble)
    {
      case 0:
        switch (lowNibble)
        {
          case 4:        // INC     04
            sfr.changeValue(0xE0, 1);
            break;
          case 5:        // INC     05
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).changeValue(adr, 1);
            break;
          case 6:        // INC 06
          case 7:        // INC 07
            // lowNibble & 1 selects R0 for 6 and R1 for 7; that register's content is the RAM
            // address incremented.
            ram.changeValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), 1);
            break;
          default:      // INC (R0-R7)
            ram.changeValue(sfr.getRegisterAdress(lowNibble & 0x07), 1);
            break;
        }
        break;
      case 1:
        switch (lowNibble)
        {
          case 4:        // DEC     14
            sfr.changeValue(0xE0, -1);
            break;
          case 5:          // DEC      15 BB
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).changeValue(adr, -1);
            break;
          case 6:          // DEC      16
          case 7:          // DEC      17
            ram.changeValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), -1);
            break;
          default:          // DEC      18 to 1F
            ram.changeValue(sfr.getRegisterAdress(lowNibble & 0x07), -1);
            break;
        }
        break;
      case 2:
        // ADD ignores the carry, ADDC (case 3) uses it
        sfr.clearCarry();
      case 3:
      {
        int a = sfr.getValue(0xE0);
        int b = 0;
        int c = sfr.getCarry();
        switch (lowNibble)
        {
          case 4:        // ADD/ADDC A #BB
            b = rom.read();
            break;
          case 5:        // ADD/ADDC A BB BB
            int adr = rom.read();
            b = (adr >= 0x80 ? sfr : ram).getValue(adr);
            break;
          case 6: // ADD/ADDC A @R0
          case 7: // ADD/ADDC A @R1
            b = ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)));
            break;
          default: // ADD/ADDC A R0-R7
            b = ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07));
            break;
        }
        // AC is set on a carry out of bit 3, i.e. when the low nibbles plus carry exceed 15.
        sfr.setBit(0xD6, ((c + (a & 0x0F) + (b & 0x0F)) > 15));
        if ((c + a + b) > 255)
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        // OV is the carry out of bit 7 differing from the carry into bit 7, the latter being a sum
        // of the low seven bits above 7Fh. Example: 7Fh + 01h gives a low-seven-bit sum of 80h
        // with no carry out, so OV is set.
        if ((sfr.getCarry() > 0 && ((c + (a & 0x7F) + (b & 0x7F)) <= 0x7F))   // c=1
              || (sfr.getCarry() == 0 && ((c + (a & 0x7F) + (b & 0x7F)) > 0x7F)))// c=0
        {
          sfr.setOverflow();
        }
        else
        {
          sfr.clearOverflow();
        }

        sfr.setValue(0xE0, a + b + c);
        break;
      }
      case 4:
        switch (lowNibble)
        {
          case 4:        // ORL     44 #BB
            sfr.setValue(0xE0, sfr.getValue(0xE0) | rom.read());
            break;
          case 5:          // ORL     45 BB ADR
            int adr = rom.read();
            sfr.setValue(0xE0, sfr.getValue(0xE0) | (adr >= 0x80 ? sfr : ram).getValue(adr));
            break;
          case 6:
          case 7:
            sfr.setValue(0xE0, sfr.getValue(0xE0) | ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01))));
            break;
          default:
            sfr.setValue(0xE0, sfr.getValue(0xE0) | ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)));
        }
        break;
      case 5:
        switch (lowNibble)
        {
          case 4:        // ANL     54 #BB
            sfr.setValue(0xE0, sfr.getValue(0xE0) & rom.read());
            break;
          case 5:          // ANL     55 BB ADR
            int adr = rom.read();
            sfr.setValue(0xE0, sfr.getValue(0xE0) & (adr >= 0x80 ? sfr : ram).getValue(adr));
            break;
          case 6:
          case 7:
            sfr.setValue(0xE0, sfr.getValue(0xE0) & ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01))));
            break;
          default:
            sfr.setValue(0xE0, sfr.getValue(0xE0) & ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)));
        }
        break;
      case 6:
        switch (lowNibble)
        {
          case 4:        // XRL     64 #BB
            sfr.setValue(0xE0, sfr.getValue(0xE0) ^ rom.read());
            break;
          case 5:          // XRL     65 BB ADR
            int adr = rom.read();
            sfr.setValue(0xE0, sfr.getValue(0xE0) ^ (adr >= 0x80 ? sfr : ram).getValue(adr));
            break;
          case 6:
          case 7:
            sfr.setValue(0xE0, sfr.getValue(0xE0) ^ ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01))));
            break;
          default:
            sfr.setValue(0xE0, sfr.getValue(0xE0) ^ ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)));
        }
        break;
      case 7:
        switch (lowNibble)
        {
          case 4:        // MOV     74 A,#XX
            sfr.setValue(0xE0, rom.read());
            break;
          case 5:          // MOV     75 RAM,#XX
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).setValue(adr, rom.read());
            break;
          case 6:
          case 7:
            ram.setValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), rom.read());
            break;
          default:
            ram.setValue(sfr.getRegisterAdress(lowNibble & 0x07), rom.read());
        }
        break;
      case 8:
        switch (lowNibble)
        {
          case 4:        // DIV     84
          {
            int a = sfr.getValue(0xE0);
            int b = sfr.getValue(0xF0);
            // A zero divisor is replaced by 1 to avoid an ArithmeticException, so A is kept and B
            // becomes 0; OV below marks that case.
            sfr.setValue(0xE0, (a) / (b == 0 ? 1 : b));
            sfr.setValue(0xF0, (a) % (b == 0 ? 1 : b));
            sfr.clearCarry();
            // OV marks a division by 0.
            sfr.setBit(0xD2, b == 0);
            break;
          }
          case 5:     // MOV     85 BB2 BB1
          {
            // For opcode 85h the source address comes first and the destination second, and the
            // source is read before the write.
            int adr2 = rom.read();
            int adr1 = rom.read();
            int val = (adr2 >= 0x80 ? sfr : ram).getValue(adr2);
            (adr1 >= 0x80 ? sfr : ram).setValue(adr1, val);
            break;
          }
          case 6:     // MOV     86 @R0 BB1
          case 7:     // MOV     87 @R1 BB1
          {
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).setValue(adr, ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01))));
            break;
          }
          default:
          {
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).setValue(adr, ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)));
          }
        }
        break;
      case 9:
      {
        int a = sfr.getValue(0xE0);
        int b = 0;
        int c = sfr.getCarry();
        switch (lowNibble)
        {
          case 4:        // SUBB    94
            b = rom.read();
            break;
          case 5:          // SUBB    95 BB
            int adr = rom.read();
            b = (adr >= 0x80 ? sfr : ram).getValue(adr);
            break;
          case 6:
          case 7:
            b = ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)));
            break;
          default:
            b = ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07));
        }
        // C is set when a borrow occurs, i.e. A is below the subtrahend plus the carry. Example: A
        // 10h, B 20h, c 0 sets C.
        if (a < b + c)
        {
          sfr.setCarry();
        }
        else
        {
          sfr.clearCarry();
        }

        // AC is the borrow out of bit 3.
        sfr.setBit(0xD6, (a & 0x0F) < (b & 0x0F) + c);
        // OV is set when A and the subtrahend differ in sign and the result's sign differs from
        // A's. E.g. 80h - 01h - 1 = 7Eh sets it.
        if (((a ^ b) & (a ^ (a - b - c)) & 0x80) != 0)
        {
          sfr.setOverflow();
        }
        else
        {
          sfr.clearOverflow();
        }
        // two's complement of the subtrahend
        b = ((~b) + 1);
        b &= 0xff;

        // Adding the 8-bit two's complement performs the subtraction. Example: A 10h, B 20h, c 0
        // gives 10h + E0h = F0h.
        sfr.setValue(0xE0, a + b - c);
        break;
      }
      case 10:
        switch (lowNibble)
        {
          case 4:        // MUL     A4
            // The 16-bit product is split with the low byte in A and the high byte in B; OV is set
            // when the product exceeds FFh. Example: 20h * 10h = 200h gives A 00h, B 02h and OV
            // set.
            int erg = sfr.getValue(0xE0) * sfr.getValue(0xF0);
            sfr.setValue(0xE0, (erg & 0x00FF));
            sfr.setValue(0xF0, (erg >> 8) & 0xFF);
            sfr.clearCarry();
            if (sfr.getValue(0xF0) > 0)
            {
              sfr.setOverflow();
            }
            else
            {
              sfr.clearOverflow();
            }

            break;
          case 5:          // undefined
            // The exception ends step() and reaches the catch in run(), which reports its message
            // to the listeners.
            throw new RuntimeException("The operation 0A5h does not exist!");
          case 6:
          case 7:
            int adr = rom.read();
            ram.setValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), (adr >= 0x80 ? sfr : ram).getValue(adr));
            break;
          default:
            // This adr is the variable declared in case 6, since all cases of the switch share one
            // scope.
            adr = rom.read();
            ram.setValue(sfr.getRegisterAdress(lowNibble & 0x07), (adr >= 0x80 ? sfr : ram).getValue(adr));
        }
        break;
      case 11:
      {
        // Both operand bytes are read before the branch, so every CJNE form consumes two bytes
        // whether or not it jumps.
        int op1 = rom.read();
        int rel = rom.read();
        switch (lowNibble)
        {
          case 4:        // CJNE    B4 #BB BB REL
          {
            int valA = sfr.getValue(0xE0);
            // C is set when the first operand is smaller, unsigned; the jump is taken when the two
            // differ. Example: A 03h and #05h set C and jump.
            if (valA < op1)
            {
              sfr.setCarry();
            }
            else
            {
              sfr.clearCarry();
            }

            if (valA != op1)
            {
              rom.relJump(rel);
            }

            break;
          }
          case 5:          // CJNE    B5 BB #BB REL
          {
            int val1 = (op1 >= 0x80 ? sfr : ram).getValue(op1); // <-- watch out here the full byte is read it isn't adressed
            int valA = sfr.getValue(0xE0);
            if (valA < val1)
            {
              sfr.setCarry();
            }
            else
            {
              sfr.clearCarry();
            }

            if (valA != val1)
            {
              rom.relJump(rel);
            }

            break;
          }
          case 6:          // CJNE    B6 @R0 BB REL
          case 7:          // CJNE    B7 @R1 BB REL
          {
            int valR = ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)));
            if (valR < op1)
            {
              sfr.setCarry();
            }
            else
            {
              sfr.clearCarry();
            }

            if (valR != op1)
            {
              rom.relJump(rel);
            }

            break;
          }
          default:          // CJNE    B8 R0 #BB BB REL
          {
            int valR = ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07));
            if (valR < op1)
            {
              sfr.setCarry();
            }
            else
            {
              sfr.clearCarry();
            }

            if (valR != op1)
            {
              rom.relJump(rel);
            }

          }
        }
        break;
      }
      case 12:
      {
        int a = sfr.getValue(0xE0);
        switch (lowNibble)
        {
          case 4:        // SWAP    C4
            // The two nibbles of A change places. Example: 3Ch becomes C3h.
            sfr.setValue(0xE0, ((a << 4) & 0x00F0) | ((a >> 4) & 0x0F));
            break;
          case 5:        // XCH     C5 BB A,BB
            int adr = rom.read();
            int tmp = (adr >= 0x80 ? sfr : ram).getValue(adr);
            (adr >= 0x80 ? sfr : ram).setValue(adr, a);
            sfr.setValue(0xE0, tmp);
            break;
          case 6:
          case 7:     // XCH    C6 R0 A
            tmp = ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)));
            ram.setValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), a);
            sfr.setValue(0xE0, tmp);
            break;
          default: // xch a,rb
            tmp = ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07));
            ram.setValue(sfr.getRegisterAdress(lowNibble & 0x07), a);
            sfr.setValue(0xE0, tmp);
        }
        break;
      }
      case 13:
        switch (lowNibble)
        {
          case 4:        // DA      D4
            int a = sfr.getValue(0xE0);
            // 06h is added when the low nibble is above 9 or AC (bit 40h of PSW at D0h) is set;
            // 60h is added when that left a carry past FFh, C is already set, or the high nibble
            // is above 9. Example: 9Ah + 06h = A0h, then + 60h = 100h, which sets C.
            if (((a & 0x0F) > 9) || ((sfr.getValue(0xD0) & 0x40) > 0))
            {
              a += 0x06;
            }

            if (((a & 0x100) > 0) || sfr.getCarry() > 0 || ((a & 0xF0) >> 4) > 9)
            {
              a += 0x60;
            }

            sfr.setValue(0xE0, a);
            if (a > 255)
            {
              sfr.setCarry();
            }

            // Masking with BFh clears AC.
            sfr.setValue(0xD0, sfr.getValue(0xD0) & 0xBF);

            break;
          case 5:        // DJNZ    D5 BB BB
          {
            int adr = rom.read();
            int rel = rom.read();
            (adr >= 0x80 ? sfr : ram).changeValue(adr, -1);
            // The value is read back after the decrement, through the latch for port addresses,
            // and the jump is taken while it is not zero.
            int tmp = getLatch(adr);
            if (tmp != 0)
            {
              rom.relJump(rel);
            }

            break;
          }
          case 6:        // XCHD    D6 @R0 A
          case 7:        // xchd    d7 @r1 a
            a = sfr.getValue(0xE0);
            // XCHD exchanges only the low nibbles of A and the byte at @Ri. Example: A 12h and @R0
            // 34h give @R0 32h and A 14h.
            int tmp = ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)));
            ram.setValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)),
                  ((tmp & 0xF0) | (a & 0x0F)));
            sfr.setValue(0xE0, ((tmp & 0x0F) | (a & 0xF0)));
            break;
          default:   // DJNZ    D8 Rn REL
          {
            // The register is decremented before the offset byte is read; the jump is taken while
            // the register is not zero.
            ram.changeValue(sfr.getRegisterAdress(lowNibble & 0x07), -1);
            int adr = rom.read();
            if (ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)) != 0)
            {
              rom.relJump(adr);
            }
          }
        }
        break;
      case 14:
        switch (lowNibble)
        {
          case 4:        // CLR     E4
            sfr.setValue(0xE0, 0);
            break;
          case 5:          // MOV     E5 BB A
            int adr = rom.read();
            sfr.setValue(0xE0, (adr >= 0x80 ? sfr : ram).getValue(adr));
            break;
          case 6:
          case 7:
            sfr.setValue(0xE0, ram.getValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01))));
            break;
          default:
            sfr.setValue(0xE0, ram.getValue(sfr.getRegisterAdress(lowNibble & 0x07)));
        }
        break;
      case 15:
        switch (lowNibble)
        {
          case 4:        // CPL     F4
            // The complement of the int also sets all bits above bit 7 in the value passed to
            // setValue.
            sfr.setValue(0xE0, ~sfr.getValue(0xE0));
            break;
          case 5:          // MOV     F5 A BB
            int adr = rom.read();
            (adr >= 0x80 ? sfr : ram).setValue(adr, sfr.getValue(0xE0));
            break;
          case 6:
          case 7:
            ram.setValue(ram.getValue(sfr.getRegisterAdress(lowNibble & 0x01)), sfr.getValue(0xE0));
            break;
          default:
            ram.setValue(sfr.getRegisterAdress(lowNibble & 0x07), sfr.getValue(0xE0));
        }
        break;
    }
  }

  public static void main(String[] args)
  {
  }

  public void stopRun()
  {
    run = false;
  }

  public boolean isRunning()
  {
    return run;
  }

  public void setSleepTime(int sleep)
  {
    this.sleep = sleep;
  }

  @Override
  public void run()
  {
    // The flag is set here, so a stopRun() made before the thread starts does not stop this loop.
    run = true;
    try
    {
      while (run)
      {
        step();
        try
        {
          // An error during the sleep is printed and the loop goes on; only an exception thrown by
          // step() leaves the loop.
          Thread.sleep(sleep);
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }

      }
    }
    catch (Exception ex)
    {
      // Each listener receives an event carrying the exception's message; the simulator then stops
      // until run is started again.
      ex.printStackTrace();
      SimulatorEvent se = new SimulatorEvent(this, ex.getMessage());
      for (int i = 0; i < listeners.size(); i++)
      {
        listeners.get(i).simulatorError(se);
      }
    }
  }

  /**
   * Clears all in-service levels, so the next interrupt of either priority can be accepted.
   */
  public void clearInterruptState()
  {
    intStatus = 0;
  }

  /**
   * Bit addresses 80h and up are SFR bits handled by the SFR block. Lower ones map to the RAM
   * bytes from 20h: byte 20h + (address >> 3), bit address & 7. Example: bit 13h is byte 22h, mask
   * 08h.
   */
  public void setBit(int bitAdress, boolean bitvalue)
  {
    // Only the low 8 bits are used, so any int maps into 00h to FFh.
    bitAdress &= 0xff;
    if (bitAdress >= 128)
    {
      sfr.setBit(bitAdress, bitvalue);
    }
    else
    {
      int bit = bitAdress & 7;
      int dadr = 0x20 + (bitAdress >> 3);
      int mask = 1 << bit;
      if (bitvalue)
      {
        ram.setValue(dadr, ram.getValue(dadr) | mask);
      }
      else
      {
        ram.setValue(dadr, ram.getValue(dadr) & (~mask));
      }
    }
  }

  /**
   * The value a read-modify-write instruction works on: for a port its latch, not its pins.
   */
  private int getLatch(int adr)
  {
    return adr >= 0x80 ? sfr.getPortMemValue(adr) : ram.getValue(adr);
  }

  /**
   * For SFR bits the byte address is bitAdress & F8h and the bit comes from the port latch.
   * Example: bit 92h reads mask 04h of byte 90h. RAM bits are read the same way as in getBit.
   */
  private boolean getLatchBit(int bitAdress)
  {
    bitAdress &= 0xff;
    return bitAdress >= 128 ? (sfr.getPortMemValue(bitAdress & 0xF8) & (1 << (bitAdress & 7))) != 0 : getBit(bitAdress);
  }

  /**
   * Reads the current state of a bit; SFR bits go through sfr.getBit, and RAM bits use the same
   * 20h-based mapping as setBit.
   */
  public boolean getBit(int bitAdress)
  {
    bitAdress &= 0xff;
    if (bitAdress >= 128)
    {
      return sfr.getBit(bitAdress);
    }
    else
    {
      int bit = bitAdress & 7;
      int dadr = 0x20 + (bitAdress >> 3);
      int mask = 1 << bit;
      return (ram.getValue(dadr) & mask) != 0;
    }
  }
}
