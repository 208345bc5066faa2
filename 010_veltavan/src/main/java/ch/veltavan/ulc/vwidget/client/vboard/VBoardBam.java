/*
 * Shows a titled board of value pieces stacked in one row or one column, with an optional totals
 * piece that holds the sum of the others. Because the layout is null, repaintBoard divides the
 * free width or height evenly among the pieces and pushes that size to them. Each paint then
 * places every piece and the title label at absolute bounds. Each piece proposes a font that fits
 * the shared size, and the smallest proposal is applied to every piece. Board-level piece styles
 * are cached in fields so keepPiecesStyle can reapply them whenever pieces are added.
 */
package ch.veltavan.ulc.vwidget.client.vboard;

import ch.veltavan.ivy.ulc.client.widgets.chart.ITransparentableComponentBam;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VBoardBam extends JPanel implements ITransparentableComponentBam {

  /**
   * Values of fOrientation; any value other than HORIZONTAL lays the pieces out as a column.
   */
  private static final int HORIZONTAL = 0;
  private static final int VERTICAL = 1;
  private static int DEFAULT_PADDING = 2;
  private static int DEFAULT_START_X = DEFAULT_PADDING;
  private static int DEFAULT_START_Y = 30;
  private static Color DEFAULT_BG_COLOR = new Color(111, 138, 162);
  private static Color DEFAULT_TITLE_COLOR = new Color(201, 227, 248);
  private static Font DEFAULT_GENERAL_FONT = new Font("Tahoma", Font.BOLD, 18);
  private int pieceW = 200;
  private int pieceH = 110;
  private int fOrientation;
  private JLabel fTitleLabel;
  private Font fTitleFont;
  private Color fTitleColor;
  private Color fBoardBG;
  private boolean viewTotal;
  /**
   * Top-left position of the first piece; y drops from 30 to x (2) when the board has no title, so
   * the pieces move up into the title's space.
   */
  private int x = DEFAULT_START_X;
  private int y = DEFAULT_START_Y;
  private boolean notViewTotalYet = true;
  private List<PieceBam> fPieces;
  /**
   * A single totals piece, kept in fPieces only while viewTotal is on; its value is refreshed by
   * resetTotal on every layout pass.
   */
  private PieceBam totalPiece = new PieceBam("Totals", 0);
  private boolean borderVisible;
  private int borderStroke;
  private Color borderColor;
  private Color textColor;
  private Color pieceBorderColor;
  private boolean pieceBorderPainted = true;
  /**
   * Null until the matching setter runs; keepPiecesStyle reapplies only the alignments that have
   * been set.
   */
  private Integer pieceTitleAlignment = null;
  private Integer pieceValueAlignment = null;
  /**
   * Size last applied by detectSuitableFontSizes; a value of 0 forces the next pass to apply
   * fonts.
   */
  private int smallestFontSize;

  public VBoardBam() {
    initComponents();
  }

  private void initComponents() {
    // Null layout: every child gets explicit bounds in drawPieces and drawTitle.
    setLayout(null);
    fPieces = new ArrayList<PieceBam>();
    fTitleLabel = new JLabel();
    fTitleFont = DEFAULT_GENERAL_FONT;
    fTitleLabel.setFont(fTitleFont);
    fTitleColor = DEFAULT_TITLE_COLOR;
    fTitleLabel.setForeground(fTitleColor);
    add(fTitleLabel, null);
    fBoardBG = DEFAULT_BG_COLOR;
    // This first layout pass runs while the panel still has zero size; usable sizes come from
    // ResizeHandler once the panel is resized.
    setOrientation(VERTICAL);
    addComponentListener(new ResizeHandler());
  }

  @Override
  public void paintComponent(Graphics g) {
    // Fonts are refit before drawing, so the pieces already carry the shared size when they are
    // placed.
    detectSuitableFontSizes();
    drawVBoard(g);
  }

  private void drawVBoard(Graphics g) {
    drawBG(g);
    drawBorder(g);
    drawPieces();
    drawTitle();
  }

  private void drawBG(Graphics g) {
    if (isOpaque()) {
      g.setColor(fBoardBG);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  private void drawBorder(Graphics g) {
    if (borderVisible && borderStroke > 0) {
      ((Graphics2D) g).setStroke(new BasicStroke(borderStroke));
      g.setColor(borderColor);
      g.drawRect(borderStroke / 2, borderStroke / 2, getWidth() - borderStroke,
              getHeight() - borderStroke);
    }
  }

  private void drawTitle() {
    // The title sits inside the border: with padding 2 and a visible 4-pixel border the label
    // starts at (6,6), spanning the panel width at a fixed height of 20.
    int titleIndent = DEFAULT_START_X;
    if (borderVisible && borderStroke > 0) {
      titleIndent += borderStroke;
    }
    fTitleLabel.setBounds(titleIndent, titleIndent, getWidth(), 20);
  }

  /**
   * Pieces become children of the panel only here, so pieces added to fPieces appear on the next
   * paint. Only one coordinate advances per index: in a column with pieceH 72 and y 30, three
   * pieces sit at y 30, 102 and 174.
   */
  private void drawPieces() {
    int xx = x;
    int yy = y;
    for (int i = 0; i < fPieces.size(); i++) {
      PieceBam p = fPieces.get(i);
      if (fOrientation == HORIZONTAL) {
        xx = x + pieceW * i;
      } else {
        yy = y + pieceH * i;
      }
      // Removing before adding keeps each piece a single child, and add appends it after the title
      // label in the child order.
      this.remove(p);
      (fPieces.get(i)).setBounds(xx, yy, pieceW, pieceH);
      this.add(p);
      // The last piece gets its horizontal rule turned off and every other piece gets it turned
      // on.
      if (i == fPieces.size() - 1) {
        (fPieces.get(i)).setHorizontalRule(false);
      } else {
        (fPieces.get(i)).setHorizontalRule(true);
      }
    }
  }

  /**
   * Recomputes piece sizes and fonts whenever the panel changes size, since the null layout does
   * not react to resizing by itself.
   */
  class ResizeHandler extends ComponentAdapter {

    @Override
    public void componentResized(ComponentEvent e) {
      detectSuitableFontSizes();
      repaintBoard();
    }
  }

  /**
   * Splits the space left after the start offset and trailing padding evenly; an empty board
   * divides by 1. Example: a 300x250 column with a title and 3 pieces gets pieceW 300-2-2 = 296
   * and pieceH (250-30-2)/3 = 72, leaving the integer remainder unused.
   */
  private void repaintBoard() {
    int w = getWidth();
    int h = getHeight();
    int s = fPieces.size() == 0 ? 1 : fPieces.size();
    if (fOrientation == HORIZONTAL) {
      pieceW = (w - x - DEFAULT_PADDING) / s;
      pieceH = h - y - DEFAULT_PADDING;
    } else {
      pieceW = w - x - DEFAULT_PADDING;
      pieceH = (h - y - DEFAULT_PADDING) / s;
    }
    for (PieceBam pp : fPieces) {
      pp.setPieceSize(pieceW, pieceH);
    }
    detectSuitableFontSizes();
    // Keeps the totals value in step with the other pieces after every change that lays out the
    // board.
    resetTotal();
    this.repaint();
  }

  /**
   * The smallest proposal becomes every piece's value font, so all values share one size. Label
   * fonts keep their own name and style but take the size PieceBam.getLabFontSize derives from it.
   */
  private void detectSuitableFontSizes() {
    List<Font> valFonts = new ArrayList<Font>();
    for (PieceBam pp : fPieces) {
      Font f = pp.detectSuitableFontSize(pieceW, pieceH);
      valFonts.add(f);
    }
    Font smallest = getSmallestFont(valFonts);
    // smallestFontSize starts at 0, so the first pass always applies fonts. Later passes touch the
    // pieces only when the smallest size changes or keepPiecesStyle resets it.
    if (smallestFontSize != smallest.getSize()) {
      smallestFontSize = smallest.getSize();
      int labFontSize = PieceBam.getLabFontSize(smallest);
      for (PieceBam pp : fPieces) {
        pp.setValueFont(smallest);
        Font oldFont = pp.getLabelFont();
        pp.setLabelFont(new Font(oldFont.getName(), oldFont.getStyle(), labFontSize));
      }
    }
  }

  /**
   * Only sizes are compared: the TreeSet sorts them ascending, and the result uses
   * DEFAULT_VALUE_FONT's name and style at the smallest size. With no fonts, DEFAULT_VALUE_FONT
   * itself is returned.
   */
  private Font getSmallestFont(List<Font> fonts) {
    Set<Integer> sizes = new TreeSet<Integer>();
    for (Font f : fonts) {
      sizes.add(f.getSize());
    }
    Font smallest = PieceBam.DEFAULT_VALUE_FONT;
    if (!sizes.isEmpty()) { // get the smallest as set is sorted
      smallest = new Font(PieceBam.DEFAULT_VALUE_FONT.getFontName(), PieceBam.DEFAULT_VALUE_FONT
              .getStyle(), sizes.toArray(new Integer[0])[0]);
    }
    return smallest;
  }

  public void setOrientation(int orientation) {
    fOrientation = orientation;
    repaintBoard();
  }

  /**
   * Inserts the new pieces at the front, so a shown totals piece stays after them.
   */
  public void setAddPieces(List<PieceBam> pieceBams) {
    fPieces.addAll(0, pieceBams);
    keepPiecesStyle();
    repaintBoard();
  }

  public void setAddPiece(String label, int number) {
    PieceBam p = new PieceBam(label, number);
    // Appends after every current piece, including the totals piece when it is shown.
    fPieces.add(p);
    keepPiecesStyle();
    repaintBoard();
  }

  public List<PieceBam> getPieces() {
    return fPieces;
  }

  public String getBoardTitle() {
    return fTitleLabel.getText();
  }

  public void setBoardTitle(String boardTitle) {
    this.remove(fTitleLabel);
    // A null, empty or whitespace-only title leaves the label detached and lets pieces start at y
    // = x. Any other title restores the start of 30 and re-adds the label, which was removed just
    // before so that it is a child only once.
    if (boardTitle == null || boardTitle.trim().equals("") || boardTitle.trim().equals(" ")) {
      y = x;
      fTitleLabel.setText("");
    } else {
      y = DEFAULT_START_Y;
      fTitleLabel.setText(boardTitle);
      this.add(fTitleLabel);
      drawTitle();
    }
    repaintBoard();
  }

  public void setPieceLabel(int index, String newLabel) {
    // Out-of-range indices are ignored, but the board is still laid out again.
    if (index >= 0 && index < fPieces.size()) {
      fPieces.get(index).setLabel(newLabel);
    }
    repaintBoard();
  }

  public void setRemovePiece(int index) {
    // An out-of-range index makes List.remove throw before anything changes on the panel.
    PieceBam comp = fPieces.remove(index);
    this.remove(comp);
    repaintBoard();
  }

  /**
   * Sums every piece except the totals piece, compared by identity; an empty board gives 0.
   */
  public int totals() {
    int acc = 0;
    for (PieceBam pieceBam : fPieces) {
      if (pieceBam != totalPiece) {
        acc += pieceBam.getValue();
      }
    }
    return acc;
  }

  public void setViewTotal(boolean view) {
    viewTotal = view;
    if (viewTotal) {
      // Removing first prevents a second copy when the totals view is turned on twice; the piece
      // is then placed last.
      fPieces.remove(totalPiece);
      int last = fPieces.size();
      fPieces.add(last, totalPiece);
    } else {
      // The totals piece is detached from the panel too, because drawPieces re-adds only pieces in
      // fPieces and never removes the others.
      this.remove(totalPiece);
      fPieces.remove(totalPiece);
    }
    repaintBoard();
  }

  public void resetTotal() {
    totalPiece.changeValue(totals());
  }

  /**
   * Assign a new value to the piece at this label.
   */
  public void setPieceValue(String paintedLabel, int newValue) {
    // An unknown or null label gives index -1, which the index overload ignores; a found label
    // causes the board to be laid out twice.
    int index = indexOfLabel(paintedLabel);
    setPieceValue(index, newValue);
    repaintBoard();
  }

  /**
   * Assign new value to piece at index. Indices out of range (e.g. -1 for an unknown label) are
   * ignored.
   */
  public void setPieceValue(int index, int newNum) {
    if (index >= 0 && index < fPieces.size()) {
      PieceBam oldPiece = fPieces.get(index);
      // changeValue runs only for a real change, but the board is laid out for every valid index.
      if (oldPiece.getValue() != newNum) {
        oldPiece.changeValue(newNum);
      }
      repaintBoard();
    }
  }

  /**
   * Returns the index of the first piece whose label matches, ignoring case, or -1.
   */
  public int indexOfLabel(String paintedLabel) {
    for (PieceBam pp : fPieces) {
      // equalsIgnoreCase returns false for a null argument, so a null label is never found.
      if (pp.getLabel().equalsIgnoreCase(paintedLabel)) {
        return fPieces.indexOf(pp);
      }
    }
    return -1;
  }

  public Font getTitleFont() {
    return fTitleFont;
  }

  public void setTitleFont(Font labelFont) {
    this.fTitleFont = labelFont;
    fTitleLabel.setFont(labelFont);
    repaintBoard();
  }

  public Color getTitleColor() {
    return fTitleColor;
  }

  public void setTitleColor(Color titleColor) {
    this.fTitleColor = titleColor;
    fTitleLabel.setForeground(titleColor);
    repaintBoard();
  }

  public Color getBoardBG() {
    return fBoardBG;
  }

  public void setBoardBG(Color boardBG) {
    this.fBoardBG = boardBG;
    // A null colour only turns off opacity, so drawBG skips the fill; a non-null colour does not
    // turn opacity back on.
    if (boardBG == null) {
      this.setOpaque(false);
    }
    repaintBoard();
  }

  public void setTextColor(Color color) {
    this.textColor = color;
    // The colour is also stored in textColor so keepPiecesStyle applies it to pieces added later;
    // setTitleColor then lays out the board.
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setLabelColor(color);
      pieceBam.setValueColor(color);
    }
    setTitleColor(color);
  }

  public Color getTextColor() {
    return this.textColor;
  }

  /**
   * This setter and the piece setters after it affect only the current pieces and store nothing,
   * so pieces added later keep their own look.
   */
  public void setPieceValueColor(Color color) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setValueColor(color);
    }
    repaintBoard();
  }

  /**
   * Label fonts set here keep their name and style until a font pass finds a new smallest size and
   * replaces their size.
   */
  public void setPieceLabelFont(Font pieceLabelFont) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setLabelFont(pieceLabelFont);
    }
    repaintBoard();
  }

  /**
   * A value font set here lasts only until a font pass finds a different smallest size, which then
   * replaces every value font.
   */
  public void setPieceValueFont(Font pieceValueFont) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setValueFont(pieceValueFont);
    }
    repaintBoard();
  }

  public void setPieceLabelColor(Color color) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setLabelColor(color);
    }
    repaintBoard();
  }

  public void setPieceBGColor(Color color) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setBackground(color);
    }
    repaintBoard();
  }

  public void setPieceBGPaint(Color[] colors) {
    for (PieceBam pieceBam : fPieces) {
      pieceBam.setBGPaint(colors);
    }
    repaintBoard();
  }

  public boolean isSetTotalYet() {
    return notViewTotalYet;
  }

  public void clearBoard() {
    for (PieceBam pieceBam : fPieces) {
      this.remove(pieceBam);
    }
    // Clearing leaves only the totals piece when the totals view is on, so new pieces inserted at
    // index 0 land before it.
    fPieces.clear();
    if (viewTotal) {
      fPieces.add(totalPiece);
    }
    repaintBoard();
  }

  public void setRemovePiece(String pieceLabel) {
    // Returns right after the removal, so only the first case-insensitive match goes and the
    // iterator is not advanced over the changed list.
    for (PieceBam pieceBams : fPieces) {
      if (pieceBams.getLabel().equalsIgnoreCase(pieceLabel)) {
        fPieces.remove(pieceBams);
        this.remove(pieceBams);
        repaintBoard();
        return;
      }
    }
  }

  public void setLabelsAndValues(List<String> labels, List<Integer> values) {
    clearBoard();
    List<PieceBam> pieceBams = new ArrayList<PieceBam>();
    // values must have at least as many entries as labels, or values.get throws; extra values are
    // ignored.
    for (int i = 0; i < labels.size(); i++) {
      PieceBam p = new PieceBam(labels.get(i), values.get(i));
      pieceBams.add(p);
    }
    fPieces.addAll(0, pieceBams);
    keepPiecesStyle();
    repaintBoard();
  }

  @Override
  public void setBackgroundEnbled(boolean enabled) {
    // setBoardBG(null) clears opacity, then the saved colour is written back so that enabling the
    // background later restores it.
    if (enabled == false) {
      Color bgColor = getBoardBG();
      setBoardBG(null);
      this.fBoardBG = bgColor;
      for (PieceBam pp : fPieces) {
        pp.disableBackground();
      }
    } else {
      // Opacity is turned on here because setBoardBG never restores it.
      this.setOpaque(true);
      setBoardBG(fBoardBG);
    }
    repaintBoard();
  }

  @Override
  public void setPlotBackgroundEnabled(boolean enabled) {
    // only board background for VBoard
  }

  public boolean isBorderVisible() {
    return borderVisible;
  }

  public void setBorderPainted(boolean borderVisible) {
    this.borderVisible = borderVisible;
    repaintBoard();
  }

  public float getBorderStroke() {
    return borderStroke;
  }

  public void setBorderStroke(int borderStroke) {
    // Border stroke and border colour setters do not lay out or repaint; the change appears on the
    // next paint.
    this.borderStroke = borderStroke;
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }

  /**
   * Applies only to pieces already on the board; the duration is not stored for later pieces.
   */
  public void setAnimationDuration(int ms) {
    for (PieceBam p : fPieces) {
      p.setAnimationDuration(ms);
    }
  }

  public void setPieceBorderColor(Color c) {
    pieceBorderColor = c;
    for (PieceBam p : fPieces) {
      p.setBorderColor(c);
    }
    repaintBoard();
  }

  public void setPieceBorderPainted(boolean painted) {
    pieceBorderPainted = painted;
    for (PieceBam p : fPieces) {
      p.setBorderPainted(painted);
    }
    repaintBoard();
  }

  public void setPieceLabelAlignment(int alignment) {
    pieceTitleAlignment = alignment;
    for (PieceBam p : fPieces) {
      p.setLabelAlignment(alignment);
    }
    repaintBoard();
  }

  public void setPieceValueAlignment(int alignment) {
    pieceValueAlignment = alignment;
    for (PieceBam p : fPieces) {
      p.setValueAlignment(alignment);
    }
    repaintBoard();
  }

  /**
   * Resetting smallestFontSize forces the next font pass to give new pieces the shared fonts. Each
   * stored style is then reapplied through its setter, and each setter lays out the board again.
   * Border painting is always reapplied because it defaults to true; the other styles are
   * reapplied only once they have been set.
   */
  private void keepPiecesStyle() {
    smallestFontSize = 0;
    setPieceBorderPainted(pieceBorderPainted);
    if (pieceBorderColor != null) {
      setPieceBorderColor(pieceBorderColor);
    }
    if (pieceTitleAlignment != null) {
      setPieceLabelAlignment(pieceTitleAlignment);
    }
    if (pieceValueAlignment != null) {
      setPieceValueAlignment(pieceValueAlignment);
    }
    if (textColor != null) {
      for (PieceBam p : fPieces) {
        p.setLabelColor(textColor);
        p.setValueColor(textColor);
      }
    }
  }
}
