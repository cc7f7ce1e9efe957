/*
 * Provides a Swing editor for assembler source, made of a text pane with a custom view factory, an
 * HTML message pane below it, a compile button and File, Edit, Options and Help menus. Every menu
 * item, the compile button and the highlight timer report to one actionPerformed, which passes
 * each event to the four menu handlers and then checks for the timer and the compile button. Each
 * insert or removal in the document marks the text modified, restarts highlighting from offset 0
 * and restarts the timer. On each timer tick the lexer styles tokens, stopping after 100 ms and
 * resuming later from where it stopped. A document filter records text changes as replayable undo
 * edits, and compiling saves the file, parses it, writes a hex file beside it and lists errors and
 * warnings as links to source offsets.
 */
package simulator.assembler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import simulator.Help.HelpFrame;

/**
 * The panel is its own listener for menu items, the compile button, the timer, links in the
 * message pane, document changes and the mouse wheel, so each handler tells events apart by
 * comparing the source.
 */
public class EditorPanel extends JPanel implements ActionListener, HyperlinkListener, DocumentListener, MouseWheelListener {
  /**
   * When true, highlight returns at once, so no token styling is ever applied.
   */
  private boolean debug = false;
  // search
  private SearchDialog searchDialog;
  /**
   * Offset where the next search starts. It is reset to 0 by a new search, by a miss and when it
   * lies outside the text, and set to one past each hit so that overlapping matches are found too.
   */
  private int searchIndex = 0;

  // source panel
  private JTextPane jptSource = new JTextPane() {
    // Returning false keeps long lines unwrapped, so the pane keeps its own width and the scroll
    // pane scrolls sideways.
    @Override
    public boolean getScrollableTracksViewportWidth() {
      return false;
    }

    @Override
    public void setSize(Dimension d) {
      // The width is raised to at least the parent's width, so the pane fills the visible area
      // even when every line is short.
      if (d.width < getParent().getSize().width) {
        d.width = getParent().getSize().width;
      }
      super.setSize(d);
    }
  };
  /**
   * HTML output of the compiler; each error or warning is a link whose href is a source offset,
   * read back by hyperlinkUpdate.
   */
  private JEditorPane jtaError = new JEditorPane("text/html", "");
  private JButton compile = new JButton("compile");
  private Parser parser;
  /**
   * Fires every 200 ms into actionPerformed with the timer as source, which runs one highlight
   * pass; each tick stops the timer, and only document changes or a cut-off pass start it again.
   */
  private Timer timer = new Timer(200, this);

  // undo: the text edits are kept as TextEdits and replayed as text edits, so the paragraph
  // elements that the highlighter splits in between do not matter; attribute changes are not kept
  private UndoManager udo = new UndoManager();
  /**
   * True while a TextEdit replays a change, so UndoFilter does not record the replayed change as a
   * new edit.
   */
  private boolean replaying;

  // high lighting
  private static final Lexer lexer = new Lexer();
  /**
   * Lexer offset where the next highlight pass begins; it is nonzero only after a pass was cut off
   * for taking too long.
   */
  private int highlightStart = 0;

  private JFileChooser jfcOpen = new JFileChooser("K:\\asm\\");
  /**
   * File the text belongs to; null means untitled, and then saving asks for a name first.
   */
  private File openFile;

  // menus
  private JMenuBar menubar = new JMenuBar();
  // file
  private JMenu menuFile = new JMenu("File");
  private JMenuItem miNew = new JMenuItem("new File");
  private JMenuItem miOpen = new JMenuItem("open File");
  private JMenuItem miSave = new JMenuItem("save");
  private JMenuItem miSaveAs = new JMenuItem("save as");

  /**
   * Set by insertUpdate and removeUpdate; cleared after open, save and new, and checked before the
   * text is thrown away.
   */
  private boolean modified = false;
  // edit
  private JMenu menuEdit = new JMenu("Edit");
  private JMenuItem miUndo = new JMenuItem("undo");
  private JMenuItem miRedo = new JMenuItem("redo");
  private JMenuItem miSearch = new JMenuItem("search");
  private JMenuItem miSearchAgain = new JMenuItem("search again");

  // help
  private JMenu menuHelp = new JMenu("Help");
  private JMenuItem miHelp = new JMenuItem("Help");
  private JMenuItem miAbout = new JMenuItem("about");

  private JMenu menuOpt = new JMenu("Options");
  private JCheckBoxMenuItem miHighLight = new JCheckBoxMenuItem("Syntax Highlightning", true);
  private JMenuItem miFontSize = new JMenuItem("Font Size");

  private AsmFrame owner;
  private JSplitPane jsp;
  private HelpFrame helpFrame = new HelpFrame();


  // editor kit with line numbers for source pane
  private NumberedEditorKit editorKit = new NumberedEditorKit();
  private JScrollPane jspSource;

  /**
   * Setting the editor kit gives the pane a new document, so the document filter and listener
   * below are attached only after it, to the document that is actually edited.
   */
  public EditorPanel(AsmFrame af) {
    super(new BorderLayout());
    owner = af;
    searchDialog = new SearchDialog(af);

    // The limit counts single TextEdits, and each typed character is one, so this caps the history
    // at 1000 inserts or removals rather than 1000 user actions.
    udo.setLimit(1000);

    jptSource.setAutoscrolls(true);
    jptSource.setEditorKit(editorKit);
    editorKit.install(jptSource);
    jptSource.addMouseWheelListener(this);
    jptSource.setText("");
    timer.setCoalesce(true);
    jtaError.setEditable(false);
    jtaError.addHyperlinkListener(this);
    initMenu();

    ((AbstractDocument) jptSource.getDocument()).setDocumentFilter(new UndoFilter());
    jptSource.getDocument().addDocumentListener(this);
    compile.addActionListener(this);
    // Source above, messages below; a resize weight of 1 gives all extra height to the source pane
    // when the panel grows.
    jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jspSource = new JScrollPane(jptSource), new JScrollPane(jtaError));
    jsp.setOneTouchExpandable(true);
    jsp.setResizeWeight(1);
    jsp.setDividerSize(10);
    this.add(jsp);
    jspSource.setWheelScrollingEnabled(true);
    this.add(compile, BorderLayout.SOUTH);
    this.add(menubar, BorderLayout.NORTH);

    // Setup edits are dropped from the history and the flag cleared, so a fresh editor can be
    // neither undone nor reported as modified.
    udo.discardAllEdits();
    modified = false;

    // Called after the kit is installed, because the tab stops are set on the logical style of the
    // pane's current document.
    setFont(14);
  }

  /** Font stuff */
  private void setFont(int size) {
    jptSource.setFont(new Font("Monospaced", Font.PLAIN, size));
    // tab stops every 8 characters
    Style style = jptSource.getLogicalStyle();
    // The width of eight characters in the monospaced font sets the tab spacing, so a tab lands on
    // the next column that is a multiple of 8. If "12345678" measures 67.4 pixels, the cast to int
    // happens before each multiplication, giving stops at 67, 134, 201 and so on up to 469.
    TextLayout tl = new TextLayout("12345678", jptSource.getFont(), new FontRenderContext(null, false, true));
    double wpc = tl.getVisibleAdvance();
    StyleConstants.setTabSet(
        style,
        new TabSet(new TabStop[] { new TabStop((int) wpc, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 2, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 3, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 4, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 5, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 6, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
            new TabStop((int) wpc * 7, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE) }));
  }

  /** after the pane is on the gui */
  public void init() {
    // Must run once the panel is shown: the divider gets 70% of the height, and the highlight
    // timer first starts here.
    jsp.setDividerLocation(.7);
    timer.start();
    jptSource.requestFocusInWindow();
  }

  /**
   * Reuses the New action, which offers to save modified text and then clears the editor.
   */
  public void exit() {
    if (modified) {
      actionPerformed(new ActionEvent(miNew, 0, ""));
    }
  }

  private void initFileChooser() {
    jfcOpen.setMultiSelectionEnabled(false);
    jfcOpen.setAcceptAllFileFilterUsed(true);
    // Files ending in .a51 or .asm are listed, but saving under a new name appends .a51 when it is
    // missing.
    jfcOpen.setFileFilter(new FileNameExtensionFilter("Assembler (.a51)", "a51", "asm"));
  }

  private void initMenu() {
    initFileChooser();
    menubar.add(menuFile);
    menuFile.setMnemonic('f');
    menubar.add(menuEdit);
    menuEdit.setMnemonic('e');
    menubar.add(menuOpt);
    menuOpt.setMnemonic('o');
    menubar.add(menuHelp);
    menuHelp.setMnemonic('h');
    // file
    menuFile.add(miNew);
    miNew.addActionListener(this);
    miNew.setMnemonic('n');
    miNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    menuFile.add(miOpen);
    miOpen.addActionListener(this);
    miOpen.setMnemonic('o');
    miOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
    menuFile.add(miSave);
    miSave.addActionListener(this);
    miSave.setMnemonic('s');
    miSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
    menuFile.add(miSaveAs);
    miSaveAs.addActionListener(this);
    miSaveAs.setMnemonic('a');
    miSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
    // edit
    menuEdit.add(miUndo);
    miUndo.addActionListener(this);
    miUndo.setMnemonic('u');
    miUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
    menuEdit.add(miRedo);
    miRedo.addActionListener(this);
    miRedo.setMnemonic('r');
    miRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
    menuEdit.add(miSearch);
    miSearch.addActionListener(this);
    miSearch.setMnemonic('s');
    miSearch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
    menuEdit.add(miSearchAgain);
    miSearchAgain.addActionListener(this);
    miSearchAgain.setMnemonic('a');
    miSearchAgain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

    // options
    menuOpt.add(miHighLight);
    miHighLight.addActionListener(this);
    miHighLight.setMnemonic('h');
    miHighLight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
    menuOpt.add(miFontSize);
    miFontSize.addActionListener(this);
    miFontSize.setMnemonic('s');
    miFontSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));

    // help
    menuHelp.add(miHelp);
    miHelp.setMnemonic('h');
    miHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    miHelp.addActionListener(this);
    menuHelp.add(miAbout);
    miAbout.setMnemonic('a');
    miAbout.addActionListener(this);
  }

  private void openFile(File f) {
    try {
      // The timer is stopped so no highlight pass runs while the text is being replaced.
      timer.stop();
      jtaError.setText("");
      jfcOpen.setDialogTitle("Open a a51-file");
      String s;
      StringBuffer sb = new StringBuffer();
      int linecount = 0;
      try (BufferedReader br = new BufferedReader(new FileReader(f))) {
        // readLine drops the line terminator and each line gets a single "\n", so CR LF endings
        // become LF and the last line always ends with a newline.
        while ((s = br.readLine()) != null) {
          sb.append(s + "\n");
          linecount++;
        }
      }
      openFile = f; // only a file that was read becomes the current one
      System.out.println("File read");
      jptSource.setText(sb.toString());
      jptSource.setCaretPosition(0);

      // A synthetic timer event runs the first highlight pass at once instead of waiting for the
      // timer.
      actionPerformed(new ActionEvent(timer, 0, ""));

      // undo
      modified = false;
      udo.discardAllEdits();
      System.out.println("File read all done");

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      JOptionPane.showConfirmDialog(this, "File not found!", "Error", JOptionPane.OK_CANCEL_OPTION);
    } catch (IOException e) {
      e.printStackTrace();
      JOptionPane.showConfirmDialog(this, "Could not read this file!", "Error", JOptionPane.OK_CANCEL_OPTION);
    }
    setTitle();
  }

  /**
   * Writes the pane's text to f; with f null it first asks for a name, looping until a name is
   * approved and any overwrite is confirmed, and returns without saving if the chooser is
   * cancelled.
   */
  private void saveFile(File f) {
    if (f == null) {
      jfcOpen.setDialogTitle("Save a a51-File");
      jfcOpen.setMultiSelectionEnabled(false);
      int resV = JFileChooser.CANCEL_OPTION;
      do {
        resV = jfcOpen.showSaveDialog(this);
        if (resV != JFileChooser.APPROVE_OPTION) {
          return;
        }
        f = jfcOpen.getSelectedFile();

        // append suffix
        if (!f.getName().toLowerCase().endsWith(".a51")) {
          // A name not ending in .a51 gets the suffix: "prog" becomes "prog.a51", and "prog.asm"
          // becomes "prog.asm.a51".
          f = new File(f.getParentFile(), f.getName() + ".a51");
        }
        if (f.exists()) {
          int res = JOptionPane.showConfirmDialog(this, "Overwrite this file?", "Overwrite", JOptionPane.YES_NO_OPTION);
          if (res != JOptionPane.YES_OPTION) {
            f = null;
          }
        }
      } while (f == null);
    }

    try (FileWriter fw = new FileWriter(f)) {
      fw.write(jptSource.getText());
      fw.close();
      modified = false;
      openFile = f;
    } catch (Exception e) {
      JOptionPane.showConfirmDialog(this, "Could not save this file! (" + e.getMessage() + ")", "Error", JOptionPane.OK_CANCEL_OPTION);
      e.printStackTrace();
      // A failed write clears the current file, which compile then sees as null and reports that
      // the file could not be saved.
      openFile = null;
    }
    setTitle();
  }

  /**
   * Shows the canonical path of the current file as the owner's title, or a fixed placeholder when
   * there is none.
   */
  private void setTitle() {
    if (openFile != null) {
      try {
        owner.setTitle(openFile.getCanonicalPath());
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      owner.setTitle("untiteled");
    }
  }

  private void actionPerformedMenuFile(ActionEvent e) {
    // menu file
    if (e.getSource() == miNew) {
      // The save prompt only appears for modified text, and the editor is cleared after it
      // whatever the answer.
      if (modified) {
        if ((JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "Save file?", "save", JOptionPane.YES_NO_OPTION))) {
          saveFile(openFile);
        }
      }
      jtaError.setText("");
      openFile = null;
      jptSource.setText("");
      modified = false;
      udo.discardAllEdits();
    }

    if (e.getSource() == miOpen) {
      int retV = jfcOpen.showOpenDialog(this);
      if (retV == JFileChooser.APPROVE_OPTION) {
        openFile(jfcOpen.getSelectedFile());
      }
    }

    if (e.getSource() == miSave || e.getSource() == miSaveAs) {
      if (e.getSource() == miSave) {
        // With no current file, Save takes the same chooser path as Save As.
        saveFile(openFile);
      } else {
        saveFile(null);
      }
    }
    setTitle();
  }

  private void actionPerformedMenuEdit(ActionEvent e) {
    // menu edit
    if (e.getSource() == miUndo) {
      if (udo.canUndo())
        udo.undo();
    }
    if (e.getSource() == miRedo) {
      if (udo.canRedo())
        udo.redo();
    }
    if (e.getSource() == miSearchAgain) {
      int i = jptSource.getCaretPosition();
      jptSource.getText();
      jptSource.setCaretPosition(i);
    }
    // A new search starts at offset 0 and stops if the dialog is cancelled or the text is empty;
    // otherwise it falls through to the shared search step below.
    if (e.getSource() == miSearch) {
      searchIndex = 0;
      if (!searchDialog.showDialog()) {
        return;
      }
      String s = searchDialog.getSearchtext();
      if (s == null || s.length() == 0)
        return;
    }
    // Worked example for text "abab" and search "ab": the first search selects 0 to 2 and sets
    // searchIndex to 1, the next selects 2 to 4, the next finds nothing from 3 and resets to 0
    // without a selection, and the one after that selects 0 to 2 again.
    if (e.getSource() == miSearchAgain || e.getSource() == miSearch) {
      if (searchIndex < 0 || searchIndex >= jptSource.getText().length())
        searchIndex = 0;
      String s = searchDialog.getSearchtext();
      if (s == null || s.length() == 0)
        return;
      searchIndex = jptSource.getText().indexOf(s, searchIndex);
      if (searchIndex == -1) {
        searchIndex = 0;
      } else {
        jptSource.requestFocus();
        jptSource.setCaretPosition(searchIndex);
        jptSource.setSelectionStart(searchIndex);
        jptSource.setSelectionEnd(searchIndex + s.length());
        searchIndex++;
      }
    }
  }

  private void actionPerformedMenuOpt(ActionEvent e) {
    // menu opts
    if (e.getSource() == miFontSize) {
      // The choices run from 10 to 59, with 12 preselected.
      Integer[] vals = new Integer[50];
      for (int i = 0; i < vals.length; i++) {
        vals[i] = i + 10;
      }
      Object o = JOptionPane.showInputDialog(this, "Font size: ", "font size", JOptionPane.PLAIN_MESSAGE, null, vals, Integer.valueOf(12));
      if (o == null) {
        return;
      }
      Integer size = (Integer) o;
      setFont(size);
    }
    if (e.getSource() == miHighLight) {
      if (!miHighLight.isSelected()) {
        // Turning highlighting off resets every character to SAS_NONE; the true argument replaces
        // the characters' attributes instead of merging with them.
        jptSource.getStyledDocument().setCharacterAttributes(0, jptSource.getText().length(), LexerTupel.SAS_NONE, true);
      } else {
        // Turning it back on runs a pass immediately through a synthetic timer event.
        actionPerformed(new ActionEvent(timer, 0, ""));
      }
    }
  }

  private void actionPerformedMenuHelp(ActionEvent e) {
    // menu help
    if (e.getSource() == miHelp) {
      helpFrame.setVisible(true);
    }
    if (e.getSource() == miAbout) {
      JOptionPane
          .showMessageDialog(
              owner,
              "<html><body><h2>AsmSim V 0.1.0&beta;</h2>" +
                  "This 8051 assembler with simulator was written by A. Author, teacher at the Example school in Sampletown." +
                  "<br>It is freeware. " +
                  "<br>Visit www.asmsim.example for more information." +
                  "<br>Report bugs to bug@asmsim.example<br>"
                  + "Enjoy!</body></html>"
              , "About",
              JOptionPane.PLAIN_MESSAGE);
    }
  }

  /**
   * Each event goes through all four menu handlers, and each acts only on its own sources, so the
   * timer and compile events fall through to the checks below.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    actionPerformedMenuFile(e);
    actionPerformedMenuEdit(e);
    actionPerformedMenuOpt(e);
    actionPerformedMenuHelp(e);

    // timer
    if (e.getSource() == timer) {
      // Stopping the timer keeps a tick to one pass; the next pass waits for a document change or
      // for the restart in the catch below.
      timer.stop();
      try {
        long start = System.currentTimeMillis();
        highlight();
        start = System.currentTimeMillis() - start;
        // The next delay is the last pass's duration in milliseconds but at least 200, so a 260 ms
        // pass leads to a 260 ms delay.
        timer.setInitialDelay(Math.max((int) start, 200));
      } catch (Throwable t) {
        // highlighting ran out of time (or failed): continue later
        timer.setInitialDelay(500);
        // A pass that stopped after 100 ms leaves highlightStart at its resume point, so
        // restarting after 500 ms continues the styling in slices.
        timer.start();
      }
    }

    // compile
    if (e.getSource() == compile) {
      if (owner.gs != null) // remove old stuff from rom
        owner.gs.clearRom();
      // The hex file is named after the source file, so compiling needs a saved file; a cancelled
      // dialog or failed write leaves openFile null and ends the compile here.
      saveFile(openFile); // save it first

      if (openFile == null) {
        jtaError.setText("could not save file");
        return;
      }
      jtaError.setText("");
      try {
        jtaError.setText("compilation in process");
        jtaError.repaint();
        repaint();
        // The newline added here makes sure the last source line is terminated before parsing.
        parser = new Parser(jptSource.getText() + "\n");
        parser.parse();

        if (parser.getErrors() != null && parser.getErrors().size() > 0) {
          // Parse errors are raised as a marker exception, so they and unexpected failures both
          // end in the catch below, which lists the parser's errors and warnings; the marker
          // message only suppresses the stack trace.
          throw new RuntimeException("do not print");
        }

        System.err.println("parsing finished (no error)");
        String hex = parser.hexFile();
        String hexFilename = openFile.getCanonicalPath();
        // Replaces everything after the last '.' of the name with "hex", e.g. /src/prog.a51
        // becomes /src/prog.hex; a name without a '.' gets ".hex".
        hexFilename = hexFilename.replaceFirst("(\\.[^.\\\\/]*)?$", ".hex");

        try (FileWriter fw = new FileWriter(hexFilename)) {
          fw.write(hex);
        }
        System.err.println("\tOutput-Text generated " + hexFilename);

        StringBuffer sb = new StringBuffer("<html><body><h2>Compiled successfully</h2>");

        sb.append("hex file writen to " + hexFilename + "<br>");
        ArrayList<CompileError> warnings = parser.getWarnings();
        for (int i = 0; i < warnings.size(); ++i) {
          // The href is the warning's position, which hyperlinkUpdate parses back into a caret
          // offset.
          sb.append("<a href=" + warnings.get(i).getPos() + ">Warning: " + warnings.get(i).getMsg() + "</a><br>");
        }
        sb.append("</body></html>");
        jtaError.setText(sb.toString());
        System.err.println("\tOutput-Text set");
        jtaError.setCaretPosition(0);
        if (owner.gs != null) { // pass the hex file name on
          owner.gs.actionPerformed(new ActionEvent(hexFilename, 0, ""));
        }
      } catch (Throwable t) {
        if (!"do not print".equals(t.getMessage())) {
          t.printStackTrace();
        }
        // Errors come first and warnings after them, each linked to its source position.
        ArrayList<CompileError> errors = parser.getErrors();
        ArrayList<CompileError> warnings = parser.getWarnings();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < errors.size(); ++i) {
          sb.append("<a href=" + errors.get(i).getPos() + ">Error: " + errors.get(i).getMsg() + "</a><br>");
        }
        for (int i = 0; i < warnings.size(); ++i) {
          sb.append("<a href=" + warnings.get(i).getPos() + ">Warning: " + warnings.get(i).getMsg() + "</a><br>");
        }
        jtaError.setText("<html><body>" + sb.toString() + "</body></html");
        jtaError.setCaretPosition(0);

      }

    }
  }

  /**
   * The link's description is the href written by the compile step, an offset into the source;
   * text that does not parse or an offset outside the text is printed and ignored.
   */
  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
      try {
        int cur = Integer.parseInt(e.getDescription());
        jptSource.setCaretPosition(cur);
        jptSource.requestFocus();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Number of '\r' characters the lexer has passed in the current pass. It survives a pass that is
   * cut off and resumed, and is reset to 0 when a pass reaches the end or the text changes.
   */
  private int carriageReturnCount = 0;

  /** high lighting caused by timer event */
  private void highlight() {
    if (debug) {
      return;
    }
    if (!miHighLight.isSelected()) {
      return;
    }
    // The lexer runs over the string from getText, whose offsets can run ahead of document offsets
    // by one for each '\r' it contains; the '\r' count inside each token is subtracted from the
    // running total to map lexer offsets back onto the document.
    long start = System.currentTimeMillis();
    lexer.setInput(jptSource.getText());
    lexer.setCurrentPos(highlightStart);
    StyledDocument sdoc = jptSource.getStyledDocument();
    NumberedEditorKit nek = (NumberedEditorKit) jptSource.getEditorKit();
    LexerTupel t;
    do {
      int col = lexer.getCurrentPos();

      // With a token from string offset 10 after two earlier '\r', styling starts at document
      // offset 8; a token "\r\n" of length 2 with one '\r' covers a single document character.
      t = lexer.getNextLexem(false);
      int count = 0;
      if (t != null) {
        String s = t.getText();
        int i = s.indexOf('\r');
        while (i >= 0) {
          i = s.indexOf('\r', i + 1);
          ++count;
        }
        sdoc.setCharacterAttributes(col - carriageReturnCount, lexer.getCurrentPos() - col - count, t.getStyle(), false);
        carriageReturnCount += count;
      }

      // After 100 ms the resume point is saved and the pass ends with an exception that
      // actionPerformed catches; carriageReturnCount is kept so the resumed pass maps offsets the
      // same way.
      if ((System.currentTimeMillis() - start) > 100) { // too much time
        highlightStart = lexer.getCurrentPos();
        System.out.println("highlightStart = " + highlightStart);
        throw new RuntimeException("not enought time");
      }
    } while (t != null);

    // Only a pass that reaches the end gives every paragraph a left indent of 30.
    SimpleAttributeSet atrib = new SimpleAttributeSet();
    StyleConstants.setLeftIndent(atrib, 30);
    sdoc.setParagraphAttributes(0, jptSource.getText().length(), atrib, false);

    // A finished pass means the next one starts from the top with no '\r' counted yet.
    highlightStart = 0;
    carriageReturnCount = 0;
  }

  // DocumentListener
  @Override
  public void insertUpdate(DocumentEvent e) {
    // Any text change restarts highlighting from offset 0, because a saved resume point may no
    // longer match the text.
    modified = true;
    highlightStart = 0; // a cut-off pass starts over on the changed text
    carriageReturnCount = 0;
    timer.start();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    modified = true;
    highlightStart = 0;
    carriageReturnCount = 0;
    timer.start();
  }

  /**
   * Attribute changes, including those the highlighter itself makes, are ignored, so styling
   * neither marks the text modified nor restarts the timer.
   */
  @Override
  public void changedUpdate(DocumentEvent e) {
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    if (e.getSource() == jptSource) {
      if (e.isControlDown()) {
        // The rotation is added to the size, so scrolling up shrinks the font: at size 14, two
        // notches down gives 16; the result is clamped to 10 to 60.
        int i = e.getWheelRotation(); // negative is up
        Font f = jptSource.getFont();
        int newFontSize = f.getSize() + i;
        if (newFontSize > 60) {
          newFontSize = 60;
        }
        if (newFontSize < 10) {
          newFontSize = 10;
        }
        setFont(newFontSize);
      } else {
        // Without Ctrl the pane scrolls itself by 50 pixels per wheel notch.
        int value = jspSource.getVerticalScrollBar().getValue();
        value += (e.getWheelRotation() * 50);
        jspSource.getVerticalScrollBar().setValue(value);
      }
    }
  }

  /** keeps each insert and removal of text in the undo history, unless it is a replay */
  class UndoFilter extends DocumentFilter {
    /**
     * Inserts and removals are routed into replace, so every text change is recorded in one place.
     */
    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
      replace(fb, offset, 0, text, attr);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
      replace(fb, offset, length, null, null);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
      // A replacement is recorded as a removal and then an insert, as two separate undo steps:
      // typing "x" over a selected "ab" at offset 5 records remove(5, "ab") and insert(5, "x"), so
      // one undo removes "x" and a second brings "ab" back. The removed text is read before
      // fb.replace, since it is gone afterwards.
      if (!replaying && length > 0)
        udo.addEdit(new TextEdit(offset, fb.getDocument().getText(offset, length), false));
      if (!replaying && text != null && !text.isEmpty())
        udo.addEdit(new TextEdit(offset, text, true));
      fb.replace(offset, length, text, attr);
    }
  }

  /** an insert (or, with insert false, a removal) of text that undo and redo replay */
  class TextEdit extends AbstractUndoableEdit {
    /**
     * Offset and text are enough to replay either direction; a removal keeps the removed text so
     * undo can insert it again.
     */
    private final int offset;
    private final String text;
    private final boolean insert;

    TextEdit(int offset, String text, boolean insert) {
      this.offset = offset;
      this.text = text;
      this.insert = insert;
    }

    /**
     * super.undo enforces the undo/redo state of AbstractUndoableEdit before the change is
     * replayed in the opposite direction.
     */
    @Override
    public void undo() {
      super.undo();
      replay(!insert);
    }

    @Override
    public void redo() {
      super.redo();
      replay(insert);
    }

    private void replay(boolean insertText) {
      replaying = true;
      try {
        if (insertText)
          jptSource.getDocument().insertString(offset, text, null);
        else
          jptSource.getDocument().remove(offset, text.length());
        // The caret ends after inserted text, or at the place where text was removed.
        jptSource.setCaretPosition(insertText ? offset + text.length() : offset);
      } catch (BadLocationException e) {
        // A replay at an offset the document no longer has becomes a CannotUndoException, and
        // finally clears replaying so later edits are recorded again.
        throw new CannotUndoException();
      } finally {
        replaying = false;
      }
    }
  }

  /**
   * the view of the source code: has line numbers
   */
  class NumberedViewFactory implements ViewFactory {

    /**
     * Maps each element kind to a view as the standard styled factory does, except that paragraphs
     * get a NumberedParagraphView; a null or unknown name falls back to a plain LabelView.
     */
    @Override
    public View create(Element elem) {
      String kind = elem.getName();
      if (kind != null) {
        if (kind.equals(AbstractDocument.ContentElementName)) {
          return new LabelView(elem);
        } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
          return new NumberedParagraphView(elem);
        } else if (kind.equals(AbstractDocument.SectionElementName)) {
          return new BoxView(elem, View.Y_AXIS);
        } else if (kind.equals(StyleConstants.ComponentElementName)) {
          return new ComponentView(elem);
        } else if (kind.equals(StyleConstants.IconElementName)) {
          return new IconView(elem);
        }
      }

      // default to text display
      return new LabelView(elem);
    }

  }

  /**
   * Installed on the source pane so its text is laid out with NumberedViewFactory.
   */
  class NumberedEditorKit extends StyledEditorKit {

    @Override
    public ViewFactory getViewFactory() {
      return new NumberedViewFactory();
    }
  }

  class SearchDialog extends JDialog implements ActionListener {
    private JTextField jtfSearch = new JTextField(40);
    private JButton jbOK = new JButton("ok");
    private JButton jbCancel = new JButton("cancel");
    private boolean state;
    private Frame owner;

    /**
     * Enter in the text field triggers OK, since jbOK is the default button.
     */
    public SearchDialog(Frame owner) {
      super(owner, "Search", true);
      this.owner = owner;
      getContentPane().add(jtfSearch, BorderLayout.CENTER);
      getContentPane().add(new JLabel("Search for: "), BorderLayout.WEST);
      JPanel jpButtons = new JPanel(new GridLayout(1, 0));
      jpButtons.add(jbOK);
      jpButtons.add(jbCancel);
      jbOK.addActionListener(this);
      jbCancel.addActionListener(this);
      getContentPane().add(jpButtons, BorderLayout.SOUTH);
      pack();
      setLocationRelativeTo(owner);
      getRootPane().setDefaultButton(jbOK);
    }

    /**
     * The dialog is modal, so setVisible blocks until a button hides it. state is true only after
     * OK; closing the window any other way gives false.
     */
    public boolean showDialog() {
      state = false;
      setLocationRelativeTo(owner);
      setVisible(true);
      return state;
    }

    public void setSearchtext(String searchtext) {
      jtfSearch.setText(searchtext);
    }

    /**
     * The field keeps its text after the dialog closes, so Search Again reuses the last text
     * typed, even after a cancel.
     */
    public String getSearchtext() {
      return jtfSearch.getText();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // state is set before hiding, because hiding the modal dialog lets showDialog continue and
      // return it.
      state = e.getSource() == jbOK;
      setVisible(false);
    }
  }

}
