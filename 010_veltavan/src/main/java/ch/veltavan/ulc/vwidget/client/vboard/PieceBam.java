/*
 * Draws one dashboard tile as a Swing panel: a text label in the top 30% and a large integer in
 * the bottom 70%, over an optional gradient background with an optional border and bottom rule.
 * paintComponent paints the background, border, label and value in that order. The label and value
 * calls recompute their text positions from labRec and valRec on every paint. Those rectangles
 * follow fWidth and fHeight only when detectSuitableFontSize runs detectSize, so setPieceSize
 * should be followed by detectSuitableFontSize to keep the layout current. changeValue fades the
 * new number in: it resets fAlpha to 0, and a Swing Timer calling actionPerformed raises it step
 * by step to 1.
 */
package ch.veltavan.ulc.vwidget.client.vboard;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.VChartColorBam;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class PieceBam extends JPanel implements ActionListener
{
  /**
   * Starting size for the value font; detectFont only shrinks from this size and never grows it.
   */
  static final int maxFontSize = 90;

  static final int DEFAULT_WIDTH = 200;
  
  static final int DEFAULT_HEIGHT = 110;

  /**
   * Label that marks the totals piece; UIVBoardBam leaves pieces with this label out of its widget
   * model list.
   */
  static final String DEFAULT_TOTAL_TITLE = "Totals";

  static final Font DEFAULT_VALUE_FONT = new Font("Tahoma", Font.PLAIN, maxFontSize);

  private static final long   serialVersionUID     = 4012874380261442352L;
  private static final Color  DEFAULT_BG_COLOR     = new Color(45, 76, 104);
  /**
   * Five-stop gradient built from the base colour: the base, then three times brighter, twice
   * brighter, once brighter, then the base again.
   */
  private static final LinearGradientPaint DEFAULT_BG_PAINT = VChartColorBam.makeLinearPaint(DEFAULT_BG_COLOR, DEFAULT_BG_COLOR.brighter().brighter().brighter(), DEFAULT_BG_COLOR.brighter().brighter(), DEFAULT_BG_COLOR.brighter(), DEFAULT_BG_COLOR);
  private static final Color  DEFAULT_BORDER_COLOR = new Color(210, 233, 255);
  private static final Color  DEFAULT_LABEL_COLOR  = new Color(204, 204, 204);
  private static final Color  DEFAULT_VALUE_COLOR  = new Color(222, 207, 33);
  private static final Font   DEFAULT_LABEL_FONT   = new Font("Tahoma", Font.BOLD, 18);

  private Font                fLabelFont;

  private Font                fValueFont;

  private String              fLabel;                                                                                                        // field name

  private int                 fValue;                                                                                                        // value

  private int                 fWidth;                                                                                                        // width of the piece

  private int                 fHeight;                                                                                                       // height of the piece

  private LinearGradientPaint fBgPaint;

  private Color               fLabelColor;

  private Color               fValueColor;

  private Color               fBorderColor;

  private boolean             fBorderPainted      = true;

  private int                 fBorderThickness    = 2;

  private boolean             fHorizontalRule     = true;                                                                                        // paint the line or not
  
  /**
   * Field initializers run in textual order, so these insets see fBorderThickness as 2 and become
   * 3 and 7; later changes to the thickness do not update them.
   */
  private int                 fRightInset         = 1 + fBorderThickness;

  private int                 fBottomInset        = 5 + fBorderThickness;

  private int                 fTitleAlignment     = SwingConstants.CENTER;                                                                       // 0--center, 2--left, 4--right

  private int                 fValueAlignment     = SwingConstants.CENTER;                                                                       // 0--center, 2--left, 4--right

  private int                 fDuration           = 700;                                                                                         // the default duration

  private static final int    REPAINT_INTERVAL     = 10;
  
  /**
   * 700 / 10 gives 70 timer ticks, so each tick adds about 0.0143 to fAlpha and the fade lasts
   * about 700 ms; setAnimationDuration recomputes this step.
   */
  private float               fDelta              = 1f / (fDuration / REPAINT_INTERVAL);

  /**
   * Opacity of the value text only; 1 means fully drawn, and changeValue drops it to 0 to start a
   * fade.
   */
  private float               fAlpha              = 1;

  private Timer               fTimer;

  // calculate the x-y coordinate for label and value

  private int                 fLabelX             = 7 + fBorderThickness;

  private int                 fLabelY             = 15 + fBorderThickness;

  private int                 fValueX             = fRightInset;

  /**
   * fHeight is still 0 at this point, so this starts at -7; setValueAlignment resets it from
   * fHeight on every paint.
   */
  private int                 fValueY             = fHeight - fBottomInset;

  /**
   * The component has no size yet during field initialization, so both rectangles start empty;
   * detectSize later fills in width, height and valRec.y from fWidth and fHeight.
   */
  private Rectangle           labRec              = new Rectangle(0, 0, this.getWidth(), (int) (this.getHeight() * 0.2));

  private Rectangle           valRec              = new Rectangle(0, labRec.height, this.getWidth(), (int) (this.getHeight() * 0.8));

  /**
   * Starts with the default colours, fonts and gradient; the piece size stays 0 by 0 until
   * setPieceSize is called.
   */
  public PieceBam(String label, int number)
  {

    fLabel = label;
    fValue = number;
    fBgPaint = DEFAULT_BG_PAINT;
    fBorderColor = DEFAULT_BORDER_COLOR;
    fLabelColor = DEFAULT_LABEL_COLOR;
    fValueColor = DEFAULT_VALUE_COLOR;
    fLabelFont = DEFAULT_LABEL_FONT;
    fValueFont = DEFAULT_VALUE_FONT;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    // Works on a copy so the composite, stroke and font changes below do not carry over into the
    // caller's Graphics; the copy is disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();

    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0f));
    g2.fillRect(0, 0, this.getWidth(), this.getHeight());
    // don't remove or change the order of the following method calls be careful.
    drawBackground(g2);
    drawBorder(g2);
    drawPieceLabel(g2);
    drawValue(g2);
    g2.dispose();
  }

  // ************** drawing functions *******************/

  // =======================
  // recalculate the rectangles
  // =======================
  private void detectSize()
  {
    // Both rectangles lose twice the border thickness when a border is drawn, so fWidth 200 with
    // thickness 2 gives width 196. The height is split 30/70: fHeight 110 gives labRec.height 33,
    // and valRec starts at y 33 with height 77.
    labRec.width = fWidth - (fBorderPainted ? fBorderThickness * 2 : 0);
    labRec.height = fHeight * 3 / 10;
    valRec.y = labRec.height;
    valRec.width = fWidth - (fBorderPainted ? fBorderThickness * 2 : 0);
    valRec.height = fHeight * 7 / 10;
  }

  private void drawBorder(Graphics2D g2)
  {
    if (fBorderPainted)
    {
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
      g2.setColor(fBorderColor);
      g2.setStroke(new BasicStroke(fBorderThickness));
      // The stroke is centred on the path, so offsetting by half the thickness and shrinking by
      // the full thickness keeps it inside the piece: thickness 2 on a 200 by 110 piece draws a
      // 198 by 108 rectangle at (1,1), covering 0 to 200.
      g2.drawRect(fBorderThickness / 2, fBorderThickness / 2, fWidth - fBorderThickness, fHeight - fBorderThickness);
    }
    if (fHorizontalRule)
    {
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
      g2.setColor(fBorderColor);
      // Uses the component's own size rather than fWidth and fHeight, and whatever stroke is
      // current, so with a border painted the rule is fBorderThickness wide.
      g2.drawLine(0, this.getHeight() - 2, this.getWidth(), getHeight() - 2);
    }
  }

  private void drawBackground(Graphics2D g2)
  {
    // A null paint, as set by disableBackground, skips the fill so whatever lies behind the panel
    // shows through.
    if (fBgPaint != null)
    {
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
      g2.setPaint(fBgPaint);
      g2.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
  }

  private void drawPieceLabel(Graphics2D g2)
  {
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    g2.setColor(fLabelColor);
    g2.setFont(fLabelFont);
    // Recomputes fLabelX and fLabelY from the current label, font and labRec on each paint, so a
    // new label or font takes effect at the next repaint.
    setLabelAlignment(fTitleAlignment);
    g2.drawString(fLabel, fLabelX, fLabelY);
  }

  private void drawValue(Graphics2D g2)
  {
    g2.setFont(fValueFont);
    g2.setColor(fValueColor);
    // Only the value uses fAlpha, so during a fade the label and background stay solid while the
    // number fades in.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fAlpha));

    setValueAlignment(fValueAlignment);
    g2.drawString("" + fValue, fValueX, fValueY);
  }

  // ########################
  // detect the suitable font size for the current rectangle
  // ########################
  public Font detectFont(Font origin, Rectangle fitToRec, String text)
  {
    // Lowers the size one point at a time until the string's bounds fit both the width and the
    // height of fitToRec, stopping at size 1. If the text already fits, origin itself is returned;
    // starting from 90 with a box 77 high, the loop runs until the bounds height is at most 77.
    Font newFont = origin;
    int newFontSize = origin.getSize();
    // get the metric of current content(just text)
    Rectangle2D rec = getFontMetricW_H(text, origin);
    while ((rec.getWidth() > fitToRec.width || rec.getHeight() > fitToRec.height) && newFontSize > 1)
    {
      newFont = new Font(origin.getName(), origin.getStyle(), --newFontSize);
      // get the metric of current content(just text)
      rec = getFontMetricW_H(text, newFont);
    }
    return newFont;
  }

  // ########################
  // detect the font size(demension) -- by default,
  // use the height of value panel -- which has more space for both width and height
  // ########################
  public Font detectSuitableFontSize(int w, int h)
  {
    // The w and h arguments are not read; detectSize sizes valRec from fWidth and fHeight and also
    // updates labRec, which label alignment uses. The search starts from DEFAULT_VALUE_FONT rather
    // than the current fValueFont, and the result is returned, not applied.
    detectSize();
    Font newValFont = detectFont(DEFAULT_VALUE_FONT, valRec, fValue + "");

    return newValFont;
  }

  // ########################
  // if the width of piece is small, we need to give the value layer
  // more space but still has the same length for labLayer and the
  // original scale of labLayer is not good to view the content. So
  // we just use 0.3 of current valLayer font size to match the length.
  // ########################
  static int getLabFontSize(Font valFont)
  {
    // The cast truncates toward zero: a 90 pt value font gives 27, and a 40 pt one gives 12.
    int fontSize = (int) (valFont.getSize() * 0.3);
    return fontSize;
  }

  // get a Rectangle2D which has width/height of a string in a given font
  private Rectangle2D getFontMetricW_H(String value, Font font)
  {
    // A 1 by 1 off-screen image supplies a Graphics2D, so text can be measured before the panel is
    // shown or sized.
    BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = (Graphics2D) img.getGraphics();
    g2.setFont(font);
    FontMetrics metric = g2.getFontMetrics();
    Rectangle2D rec = metric.getStringBounds(value, g2);

    return rec;
  }

  public void setLabelAlignment(int alignment)
  {
    fTitleAlignment = alignment;
    Rectangle2D rec = getFontMetricW_H(fLabel, fLabelFont);
    if (alignment == SwingConstants.CENTER)
    {
      // Uses integer halving of the width: with labRec.width 196 and text 60 wide, x is 98 - 30 =
      // 68. Alignment values other than CENTER, LEFT or RIGHT keep the previous x.
      fLabelX = (int)((labRec.width / 2 - rec.getWidth() / 2.0));
    }
    else if (alignment == SwingConstants.LEFT)
    {
      fLabelX = 5;
    }
    else if (alignment == SwingConstants.RIGHT)
    {
      fLabelX = (int)(labRec.width  - rec.getWidth());
    }
    // Places the baseline half the text height below the middle of labRec: height 33 and text
    // height 22 give 16 + 11 = 27.
    fLabelY = (int)((labRec.height / 2 + rec.getHeight() / 2.0));
  }
 

  public void setValueAlignment(int alignment)
  {
    fValueAlignment = alignment;
    Rectangle2D rec = getFontMetricW_H(fValue + "", fValueFont);
    int w = (int) rec.getWidth();
    if (alignment == SwingConstants.CENTER)
    {
      // With valRec.width 196 and digits 100 wide, x is 98 - 50 = 48.
      fValueX = valRec.width / 2 - w / 2;
    }
    else if (alignment == SwingConstants.LEFT)
    {
      fValueX = 5;
    }
    else if (alignment == SwingConstants.RIGHT)
    {
      fValueX = valRec.width - w;
    }
    // The baseline sits fBottomInset above the bottom of the piece rather than being derived from
    // valRec: fHeight 110 gives 103.
    fValueY = fHeight - fBottomInset;
  }

  public void setHorizontalRule(boolean hor)
  {
    fHorizontalRule = hor;
  }

  // ************** setting functions *******************/

  public void copyStyle(PieceBam prototype)
  {
    // Rebuilds the gradient from the prototype's colour stops rather than sharing it. Border
    // visibility, alignment and animation settings are not copied. Each setter requests its own
    // repaint.
    setBGPaint ( prototype.getBgPaint() != null ? prototype.getBgPaint().getColors(): null );
    setBorderColor(prototype.getBorderColor());
    setLabelColor(prototype.getLabelColor());
    setLabelFont(prototype.getLabelFont());
    setValueColor(prototype.getValueColor());
    setValueFont(prototype.getValueFont());
  }

  // ************** accessors *******************/
  public LinearGradientPaint getBgPaint()
  {
    return fBgPaint;
  }

  public Color getBorderColor()
  {
    return fBorderColor;
  }

  public Color getLabelColor()
  {
    return fLabelColor;
  }

  public Font getLabelFont()
  {
    return fLabelFont;
  }

  public Color getValueColor()
  {
    return fValueColor;
  }

  public Font getValueFont()
  {
    return fValueFont;
  }

  public Paint getColor()
  {
    return fBgPaint;
  }

  public String getLabel()
  {
    return fLabel;
  }

  public int getValue()
  {
    return fValue;
  }

  public int getPieceWidth()
  {
    return fWidth;
  }

  public int getPieceHeight()
  {
    return fHeight;
  }

  public void setPieceSize(int w, int h)
  {
    // Does not recompute labRec and valRec; call detectSuitableFontSize afterwards so the text
    // positions follow the new size.
    fWidth = w;
    fHeight = h;
    repaint();
  }

  // ************** mutators *******************/
  public void changeValue(int number)
  {
    fValue = number;
    /** BEGIN : animation */
    fAlpha = 0f;
    getTimer().start();
    /** END : animation */
    repaint();
  }

  public void setLabel(String label)
  {
    fLabel = label;
    repaint();
  }

  public void setBorderColor(Color borderColor)
  {
    fBorderColor = borderColor;
    repaint();
  }

  public void setValueColor(Color valueColor)
  {
    fValueColor = valueColor;
    repaint();
  }

  public void setLabelColor(Color labelColor)
  {
    fLabelColor = labelColor;
    repaint();
  }

  public void setLabelFont(Font labelFont)
  {
    fLabelFont = labelFont;
    repaint();
  }

  public void setValueFont(Font valueFont)
  {
    fValueFont = valueFont;
    repaint();
  }

  public void setBGPaint(Color ... colors)
  {
    // A null array removes the background; otherwise the given colours become the gradient stops.
    if(colors != null)
      {
      fBgPaint = VChartColorBam.makeLinearPaint(colors);
      }
    else 
    {fBgPaint = null;}
    repaint();
  }

  @Override
  public void setBackground(Color bgColor)
  {
    if(bgColor != null)
    {
      // Does not call the inherited setBackground, so only the gradient changes. It runs from
      // white through three, two and one brightening steps to bgColor itself; null removes the
      // gradient.
      fBgPaint = VChartColorBam.makeLinearPaint(Color.white,
                                                bgColor.brighter().brighter().brighter(), 
                                                bgColor.brighter().brighter(),
                                                bgColor.brighter(), 
                                                bgColor);
    }
    else
    {fBgPaint = null;}
    repaint();
  }

  public boolean isBorderPainted()
  {
    return fBorderPainted;
  }

  public void setBorderPainted(boolean fBorderPainted)
  {
    this.fBorderPainted = fBorderPainted;
    repaint();
  }

  public void disableBackground()
  {
    // Turns off opacity and clears the gradient, so the parent shows through this panel.
    setOpaque(false);
    setBackground(null);
  }

  private Timer getTimer()
  {
    if (fTimer == null)
    {
      // Created on first use with this panel as its listener; it fires every 10 ms on the event
      // dispatch thread until actionPerformed stops it.
      fTimer = new Timer(REPAINT_INTERVAL, this);
    }
    return fTimer;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    /** BEGIN : animation */
    fAlpha += fDelta;
    Timer t = getTimer();
    // Clamps fAlpha to the range 0 to 1 and stops the timer at either end, so the last tick paints
    // exactly 0 or 1.
    if (fAlpha <= 0f)
    {
      fAlpha = 0f;
      t.stop();
    }
    else if (fAlpha >= 1f)
    {
      fAlpha = 1f;
      t.stop();
    }
    repaint();
    /** END : animation */
  }

  public void setAnimationDuration(int ms)
  {
    // 250 ms gives 25 steps of 0.04, and anything under 10 ms gives a single step of 1. A fade
    // already running picks up the new step at its next tick.
    fDuration = ms;
    // at least one step, so short durations don't divide by zero
    fDelta = 1f / Math.max(1, fDuration / REPAINT_INTERVAL);
    repaint();
  }
}
