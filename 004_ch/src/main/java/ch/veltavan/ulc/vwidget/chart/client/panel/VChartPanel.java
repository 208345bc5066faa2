package ch.veltavan.ulc.vwidget.chart.client.panel;

import ch.veltavan.ulc.vwidget.chart.client.data.IVChartData;
import ch.veltavan.ulc.vwidget.chart.client.data.IVTransparentableComponent;
import ch.veltavan.ulc.vwidget.chart.client.utils.VChartUtils;

import com.solvozo.base.client.ComponentPaint;
import com.solvozo.base.shared.GradientPaintScale;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * abstract root panel for all implementation of chart panels
 */
public abstract class VChartPanel extends ChartPanel implements IVTransparentableComponent
{
  private static final long serialVersionUID = -8910542041375427154L;

  private Paint fBackgroundPaint;

  private Paint fPlotBackgroundPaint;

  private Paint fLegendPaint;

  private Paint fOldBackgroundPaint;

  private HorizontalAlignment horizontalAlignment;
  private HorizontalAlignment subtitleHorizontalAlignment;
  private VerticalAlignment verticalAlignment;

  private Font subtitleFont;
  private Color subtitleForeground;

  private List<TextTitle> subtitles = new ArrayList<TextTitle>();

  private boolean fIsChartTransparency;
  private boolean fIsPlotTransparency;
  private boolean fIsLegendTransparency;
  private boolean fIsTransparency;

  // add a data model
  private IVChartData fDataModel;

  private String fNoDataMessage;
  private Font fNoDataMessageFont;
  private Color fNoDataMessageForeground;

  private boolean fIsOldOpaque;

  /**
   * Root chart panel class
   *
   * @param data
   *          chart data
   * @param chart
   *          inner jfree chart
   */
  protected VChartPanel(IVChartData data, JFreeChart chart)
  {
    super(chart);

    fDataModel = data;

    // initialize() runs before the padding is set. It clears the chart background and makes the
    // panel non-opaque.
    initialize();

    // disable chart context menu
    setPopupMenu(null);

    // for default, the chart has some gap around the plot
    getChart().setPadding(new RectangleInsets(5, 5, 5, 5));
  }

  /**
   * call all the render methods to setup chart
   */
  protected void initialize()
  {
    applyToChart();

    // repaint the panel
    repaint();
  }

  public String getTitle()
  {
    return getChart().getTitle().getText();
  }

  public void setTitle(String title)
  {
    getChart().setTitle(title);
  }

  public HorizontalAlignment getTitleHorizontalAlignment()
  {
    TextTitle textTitle = getChart().getTitle();
    // When the title text is blank, the value stored by setTitleAlignment is returned, which is
    // null if that was never called. The chart must have a title, or this fails.
    return textTitle.getText().trim().equals("") ? horizontalAlignment : textTitle.getHorizontalAlignment();
  }

  public HorizontalAlignment getSubtitleHorizontalAlignment()
  {
    return subtitleHorizontalAlignment;
  }

  public VerticalAlignment getTitleVerticalAlignment()
  {
    TextTitle textTitle = getChart().getTitle();
    return textTitle.getText().trim().equals("") ? verticalAlignment : textTitle.getVerticalAlignment();
  }

  public void setTitleFont(Font font)
  {
    if (font != null && getChart().getTitle() != null)
    {
      getChart().getTitle().setFont(font);
    }
  }

  public Font getTitleFont()
  {
    if (getChart().getTitle() != null)
    {
      return getChart().getTitle().getFont();
    }

    return null;
  }

  public void addSubtitle(String title)
  {
    TextTitle subTitle = new TextTitle();
    subTitle.setText(title);
    if (subtitleFont != null)
    {
      subTitle.setFont(subtitleFont);
    }
    // The first subtitle added without a stored colour takes the title's current colour. That
    // colour is then kept for later subtitles.
    if (subtitleForeground == null)
    {
      subtitleForeground = getTitleForeground();
    }
    if (subtitleHorizontalAlignment != null)
    {
      subTitle.setHorizontalAlignment(subtitleHorizontalAlignment);
    }
    subTitle.setPaint(subtitleForeground);
    // The subtitle is inserted at index 0, ahead of the existing subtitles. It is also recorded in
    // the data model, so later font, colour and alignment setters reach it.
    getChart().addSubtitle(0, subTitle);
    getDataModel().getSubTitles().add(subTitle);
  }

  /**
   * Only the first subtitle in the data model with this exact text is removed. content must not be
   * null.
   */
  public void removeSubtitle(String content)
  {
    TextTitle matchedSubtitle = null;
    for (TextTitle subtitle : getDataModel().getSubTitles())
    {
      if (content.equals(subtitle.getText()))
      {
        matchedSubtitle = subtitle;
        break;
      }
    }
    if (matchedSubtitle != null)
    {
      getChart().removeSubtitle(matchedSubtitle);
      getDataModel().getSubTitles().remove(matchedSubtitle);
    }
  }

  public List<TextTitle> getSubtitles()
  {
    // The same list instance is reused, so a list returned earlier is overwritten by the next
    // call. Non-text subtitles are left out.
    subtitles.clear();
    for (Object subtitle : getChart().getSubtitles())
    {
      if (subtitle instanceof TextTitle)
      {
        subtitles.add((TextTitle)subtitle);
      }
    }
    return subtitles;
  }

  public void setSubtitles(List<TextTitle> subTitles)
  {
    // The current subtitle font, alignment and colour, where set, are applied, and each title is appended at
    // the end. These titles are not recorded in the data model, so the subtitle setters do not
    // update them later.
    for (TextTitle subTitle : subTitles)
    {
      if (subtitleFont != null)
      {
        subTitle.setFont(subtitleFont);
      }
      if (subtitleHorizontalAlignment != null)
      {
        subTitle.setHorizontalAlignment(subtitleHorizontalAlignment);
      }
      if (subtitleForeground != null)
      {
        subTitle.setPaint(subtitleForeground);
      }
      getChart().addSubtitle(subTitle);
    }
  }

  public void setTitleAlignment(String titleAlignment)
  {
    if (titleAlignment != null)
    {
      horizontalAlignment = VChartUtils.getTitleAlignment(titleAlignment);
      getChart().getTitle().setHorizontalAlignment(horizontalAlignment);
      repaint();
    }
  }

  public void setSubtitleAlignment(String subTitleAlignment)
  {
    if (subTitleAlignment != null)
    {
      subtitleHorizontalAlignment = VChartUtils.getTitleAlignment(subTitleAlignment);
      // Every entry in the data model's subtitle list must be a TextTitle.
      for (Object subTitle : getDataModel().getSubTitles())
      {
        TextTitle tt = (TextTitle)subTitle;
        tt.setHorizontalAlignment(subtitleHorizontalAlignment);
        tt.setText(tt.getText());
      }
    }
  }

  /**
   * Set the chart legend's foreground color
   * 
   * @param color
   *          legend's foreground color
   */
  public void setLegendForeground(Color color)
  {
    if (getChart().getLegend() != null)
    {
      getChart().getLegend().setItemPaint(color);
    }
  }

  /**
   * Set the chart legend's font
   * 
   * @param font
   *          legend's font
   */
  public void setLegendFont(Font font)
  {
    if (getChart().getLegend() != null)
    {
      getChart().getLegend().setItemFont(font);
    }
  }

  /**
   * Set the chart legend's background paint
   * 
   * @param fractions
   *          the gradient fractions
   * @param colors
   *          the gradient colors
   */
  public void setLegendBackgroundPaint(float[] fractions, Color[] colors)
  {
    if (getChart().getLegend() != null)
    {
      // create a linear gradient paint by fractions and colors
      int height = calculateLegendHeight();
      // LinearGradientPaint rejects equal start and end points, so a legend with no items uses
      // height 1. REFLECT mirrors the gradient below the computed height.
      fLegendPaint = new LinearGradientPaint(0, 0, 0, (height > 0) ? height : 1, fractions, colors, MultipleGradientPaint.CycleMethod.REFLECT);

      // While transparent, the paint is only kept in fLegendPaint.
      // transparentLegendBackground(false) applies it later.
      if (fIsTransparency || fIsLegendTransparency)
      {
        return;
      }
      getChart().getLegend().setBackgroundPaint(fLegendPaint);
    }
  }

  public void setTransparency(boolean isTransparency)
  {
    // The flag must be set before the transparent* calls, because they only clear backgrounds when
    // a flag is on.
    fIsTransparency = isTransparency;
    transparentChartBackground(isTransparency);
    // make sure the plot background's transparency
    if (!fIsPlotTransparency)
    {
      transparentPlotBackground(isTransparency);
    }

    // make sure the legend background's transparency
    if (!fIsLegendTransparency)
    {
      transparentLegendBackground(isTransparency);
    }

    // record the previous opaque status
    if ( isOpaque() )
    {
      fIsOldOpaque = true;
    }
    
    if (isTransparency)
    {
      setOpaque(!isTransparency);
      // Panel-wide transparency overrides the per-part flags, so they are reset here.
      fIsChartTransparency = false;
      fIsPlotTransparency = false;
      fIsLegendTransparency = false;
    }
    else
    {
      // set the old opaque
      setOpaque(fIsOldOpaque);
    }
    repaint();
  }

  public void setChartBackgroundTransparency(boolean isTransparency)
  {
    // if the panel has already transparent, then do nothing
    if (!fIsTransparency)
    {
      // The flag is set first because transparentChartBackground checks it.
      fIsChartTransparency = isTransparency;
      transparentChartBackground(isTransparency);
      
      // record the previous opaque status
      if ( isOpaque() )
      {
        fIsOldOpaque = true;
      }
      
      if (isTransparency)
      {
        setOpaque(!isTransparency);
      }
      else
      {
        setOpaque(fIsOldOpaque);
      }
      repaint();
    }
  }

  public void setPlotBackgroundTransparency(boolean isTransparency)
  {
    if (!fIsTransparency)
    {
      fIsPlotTransparency = isTransparency;
      transparentPlotBackground(isTransparency);
    }
  }

  public void setLegendBackgroundTransparency(boolean isTransparency)
  {
    if (!fIsTransparency)
    {
      fIsLegendTransparency = isTransparency;
      transparentLegendBackground(isTransparency);
    }
  }

  @Override
  public void transparentChartBackground(boolean isTransparent)
  {
    if (isTransparent)
    {
      // The current paint is saved before clearing it, so turning transparency off can restore it.
      // It falls back to fBackgroundPaint when nothing was saved.
      if (fIsChartTransparency || fIsTransparency)
      {
        // remember the current background
        Paint bgPaint = getChart().getBackgroundPaint();
        fOldBackgroundPaint = bgPaint;
        getChart().setBackgroundPaint(null);
      }
    }
    else
    {
      if (fOldBackgroundPaint == null)
      {
        fOldBackgroundPaint = fBackgroundPaint;
      }
      getChart().setBackgroundPaint(fOldBackgroundPaint);
    }
  }

  @Override
  public void transparentPlotBackground(boolean isTransparent)
  {
    if (isTransparent)
    {
      if (fIsPlotTransparency || fIsTransparency)
      {
        // fPlotBackgroundPaint also holds the paint from setPlotBackgroundPaint. Hiding replaces
        // it with the plot's current paint, and the restore below uses it.
        Paint bgPaint = getChart().getPlot().getBackgroundPaint();
        getChart().getPlot().setBackgroundPaint(null);
        fPlotBackgroundPaint = bgPaint;
      }
    }
    else
    {
      getChart().getPlot().setBackgroundPaint(fPlotBackgroundPaint);
    }
  }

  @Override
  public void transparentLegendBackground(boolean isTransparent)
  {
    if (isTransparent)
    {
      if ((getChart().getLegend() != null) && (fIsLegendTransparency || fIsTransparency))
      {
        fLegendPaint = getChart().getLegend().getBackgroundPaint();
        getChart().getLegend().setBackgroundPaint(null);
      }
    }
    else
    {
      // The legend background is only restored when a paint was saved.
      if (getChart().getLegend() != null && fLegendPaint != null)
      {
        getChart().getLegend().setBackgroundPaint(fLegendPaint);
      }
    }
  }

  public void setChartForeground(Color textColor)
  {
    if (textColor != null)
    {
      applyToTextTitle(textColor);

      // Axis and item label colours are only applied to category plots.
      if (getChart().getPlot() instanceof CategoryPlot)
      {
        CategoryPlot categoryPlot = (CategoryPlot)getChart().getPlot();
        setAxisForeground(categoryPlot, textColor);
      }
    }

  }

  /**
   * Set the title's baseline color
   * 
   * @param titleColor
   *          baseline color of title
   */
  public void setTitleForeground(Color titleColor)
  {
    if (titleColor != null && getChart().getTitle() != null)
    {
      getChart().getTitle().setPaint(titleColor);
    }
  }

  /**
   * Retrieve the title's baseline color
   * 
   * @return baseline color of the title
   */
  public Color getTitleForeground()
  {
    if (getChart().getTitle() != null)
    {
      // This assumes the title paint is a Color. A gradient title paint fails the cast.
      return (Color)((getChart().getTitle()).getPaint());
    }

    return null;
  }

  public void setSubtitleForeground(Color color)
  {
    subtitleForeground = color;
    // Only subtitles recorded in the data model are updated. The stored colour also applies to
    // later addSubtitle calls.
    for (Object subTitle : getDataModel().getSubTitles())
    {
      TextTitle tt = (TextTitle)subTitle;
      tt.setPaint(color);
    }
  }

  public Color getSubtitleForeground()
  {
    return subtitleForeground;
  }

  public void setSubtitleFont(Font font)
  {
    subtitleFont = font;
    // The stored font is also used by later addSubtitle and setSubtitles calls.
    for (Object subTitle : getDataModel().getSubTitles())
    {
      TextTitle tt = (TextTitle)subTitle;
      tt.setFont(font);
    }
  }

  public Font getSubtitleFont()
  {
    return subtitleFont;
  }

  /**
   * Get the plot's insets
   * 
   * @return insets
   */
  public Insets getChartInsets()
  {
    // translate RectangleInsets to AWT Insets
    RectangleInsets currentInsets = getChart().getPlot().getInsets();
    // Fractional insets are truncated, for example 4.8 becomes 4.
    return new Insets((int)currentInsets.getTop(), (int)currentInsets.getLeft(), (int)currentInsets.getBottom(), (int)currentInsets
        .getRight());
  }

  /**
   * Set the chart's insets
   * 
   * @param insets
   *          insets
   */
  public void setChartInsets(Insets insets)
  {
    // translate AWT Insets to RectangleInsets
    RectangleInsets newInsets = new RectangleInsets(insets.top, insets.left, insets.bottom, insets.right);
    getChart().getPlot().setInsets(newInsets);
    repaint();
  }

  /**
   * Get the default background color of chart panel or gradient color.
   * 
   * @return the fBackgroundPaint
   */
  public ComponentPaint getBackgroundPaint()
  {
    // Only gradient backgrounds are returned, converted with PIXEL scale. A plain colour gives
    // null.
    if (fBackgroundPaint != null && fBackgroundPaint instanceof GradientPaint)
    {
      GradientPaint tmpPaint = (GradientPaint)fBackgroundPaint;
      com.solvozo.base.client.GradientPaint result = new com.solvozo.base.client.GradientPaint((float)tmpPaint.getPoint1().getX(), (float)tmpPaint
          .getPoint1().getY(), tmpPaint.getColor1(), (float)tmpPaint.getPoint2().getX(), (float)tmpPaint.getPoint2().getY(),
          tmpPaint.getColor2(), GradientPaintScale.PIXEL, tmpPaint.isCyclic());
      return result;
    }

    return null;
  }

  /**
   * set chart background color or gradient color
   * 
   * @param bgPaint
   *          paint to be set
   */
  public void setBackgroundPaint(Object bgPaint)
  {
    boolean flgChanged = false;
    // Null clears the background paint.
    if (bgPaint == null)
    {
      fBackgroundPaint = null;
      flgChanged = true;
    }
    else if (bgPaint instanceof com.solvozo.base.client.GradientPaint)
    {
      com.solvozo.base.client.GradientPaint tmpPaint = (com.solvozo.base.client.GradientPaint)bgPaint;
      if (GradientPaintScale.PIXEL.equals(tmpPaint.getCoordinateScale()))
      {
        fBackgroundPaint = new GradientPaint(tmpPaint.getX1(), tmpPaint.getY1(), tmpPaint.getColor1(), tmpPaint.getX2(), tmpPaint.getY2(),
            tmpPaint.getColor2(), tmpPaint.isCyclic());
        flgChanged = true;
      }
      else if (GradientPaintScale.PERCENTAGE.equals(tmpPaint.getCoordinateScale()))
      {
        // percentage scale: vertical gradient with a fixed Y2 of 300
        fBackgroundPaint = new GradientPaint(0, 0, tmpPaint.getColor1(), 0, 300, tmpPaint.getColor2(), tmpPaint.isCyclic());
        flgChanged = true;
      }
    }
    else if (bgPaint instanceof Paint)
    {
      fBackgroundPaint = (Paint)bgPaint;
      flgChanged = true;
    }

    // While the chart is transparent, the new paint is stored as the paint to restore, and the
    // chart is not touched.
    if (fIsChartTransparency || fIsTransparency)
    {
      fOldBackgroundPaint = fBackgroundPaint;
      return;
    }

    if (flgChanged && getChart() != null)
    {
      getChart().setBackgroundPaint(fBackgroundPaint);
      // The title background is cleared so the chart background shows through it.
      setTitleBackground();
    }
  }

  /**
   * set the title background transparent
   */
  private void setTitleBackground()
  {
    if (getChart().getTitle() != null)
    {
      getChart().getTitle().setBackgroundPaint(null);
    }
  }

  /**
   * Get the default background color
   * 
   * @return the fBackgroundPaint
   */
  @Override
  public Color getBackground()
  {
    // currently aimed at color only
    if (fBackgroundPaint != null && fBackgroundPaint instanceof Color)
    {
      Color tmpColor = (Color)fBackgroundPaint;

      // A copy is returned, so callers cannot change the stored colour. Gradients give null.
      return new Color(tmpColor.getRed(), tmpColor.getGreen(), tmpColor.getBlue(), tmpColor.getAlpha());
    }

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setBackground(java.awt.Color)
   */
  @Override
  public void setBackground(Color bgColor)
  {
    super.setBackground(bgColor);

    if ( bgColor == null )
    {
      fBackgroundPaint  = null;
    }
    else
    {
      fBackgroundPaint = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), bgColor.getAlpha());
    }

    // getChart() can be null while the superclass constructor is still running.
    if (getChart() != null)
    {
      // The chart, title and plot backgrounds are cleared, and the plot paint is forgotten, so the
      // panel paint drawn in paintGradientPanel shows through.
      fPlotBackgroundPaint = null;
      getChart().setBackgroundPaint(null);
      setTitleBackground();
      getChart().getPlot().setBackgroundPaint(null);
    }
  }

  public void setLegendVisible(boolean visible)
  {
    if (getChart().getLegend() == null)
    {
      return;
    }
    getChart().getLegend().setVisible(visible);
  }

  /**
   * Calculate the legend height by total items count
   */
  private int calculateLegendHeight()
  {
    int legendCount = getChart().getPlot().getLegendItems().getItemCount();

    // get the current padding of legend to calculate height
    RectangleInsets pad = getChart().getLegend().getItemLabelPadding();

    // Each item takes font size plus top and bottom padding plus 5. For example, 3 items with a 12
    // pt font and padding of 2 and 2 give 3 * (12 + 2 + 2 + 5) = 63.
    int height = (int)(legendCount
        * ((1.0F * getChart().getLegend().getItemFont().getSize2D()) + pad.getTop() + pad.getBottom() + 5));

    return height;
  }

  public void setLegendPosition(String location)
  {
    if (getChart().getLegend() == null)
    {
      return;
    }
    RectangleEdge[] edgesRange = {RectangleEdge.TOP, RectangleEdge.LEFT, RectangleEdge.BOTTOM, RectangleEdge.RIGHT};
    for (RectangleEdge edge : edgesRange)
    {
      // location must be the bare edge name, such as TOP or LEFT, to match
      // RectangleEdge.toString(). Anything else, including null, falls back to BOTTOM.
      if (edge.toString().equals("RectangleEdge." + location))
      {
        getChart().getLegend().setPosition(edge);
        return;
      }
    }
    getChart().getLegend().setPosition(RectangleEdge.BOTTOM);// default
  }

  /**
   * Set the plot's background paint
   * 
   * @param bgPaint
   *          plot's background
   */
  public void setPlotBackgroundPaint(ComponentPaint bgPaint)
  {
    boolean flgChanged = false;
    // Null clears the plot paint. A paint that is not a ulc GradientPaint with PIXEL or PERCENTAGE
    // scale is ignored.
    if (bgPaint == null)
    {
      fPlotBackgroundPaint = null;
      flgChanged = true;
    }
    else if (bgPaint instanceof com.solvozo.base.client.GradientPaint)
    {
      com.solvozo.base.client.GradientPaint tmpPaint = (com.solvozo.base.client.GradientPaint)bgPaint;
      if (GradientPaintScale.PIXEL.equals(tmpPaint.getCoordinateScale()))
      {
        fPlotBackgroundPaint = new GradientPaint(tmpPaint.getX1(), tmpPaint.getY1(), tmpPaint.getColor1(), tmpPaint.getX2(), tmpPaint.getY2(),
            tmpPaint.getColor2(), tmpPaint.isCyclic());
        flgChanged = true;
      }
      else if (GradientPaintScale.PERCENTAGE.equals(tmpPaint.getCoordinateScale()))
      {
        // percentage scale: vertical gradient with a fixed Y2 of 300
        fPlotBackgroundPaint = new GradientPaint(0, 0, tmpPaint.getColor1(), 0, 300, tmpPaint.getColor2(), tmpPaint.isCyclic());
        flgChanged = true;
      }
    }
    // While transparent, the paint is only kept in fPlotBackgroundPaint until transparency is
    // turned off.
    if (fIsPlotTransparency || fIsTransparency)
    {
      return;
    }
    if (flgChanged)
    {
      getChart().getPlot().setBackgroundPaint(fPlotBackgroundPaint);
    }
  }

  public abstract void setShadowVisible(boolean visible);

  /**
   * clear the chart and panel background and make the panel non-opaque
   */
  private void applyToChart()
  {
    getChart().setBackgroundPaint(null);
    // disable chart panel background
    setBackground(null);
    // A non-opaque panel makes paintComponent draw fBackgroundPaint itself.
    setOpaque(false);
  }

  /**
   * Apply the text color to title, legend items and subtitles
   * 
   * @param textColor
   */
  private void applyToTextTitle(Color textColor)
  {
    // The chart must have a title here.
    getChart().getTitle().setPaint(textColor);

    if (getChart().getLegend() != null)
    {
      getChart().getLegend().setItemPaint(textColor);
    }

    for (Object subTitle : getChart().getSubtitles())
    {
      if (subTitle instanceof TextTitle)
      {
        TextTitle tt = (TextTitle)subTitle;
        tt.setPaint(textColor);
      }
    }
  }

  /**
   * Set the item label color and the domain and range axis label and tick label colors
   */
  private void setAxisForeground(CategoryPlot categoryPlot, Color textColor)
  {
    categoryPlot.getRenderer().setBaseItemLabelPaint(textColor);
    categoryPlot.getDomainAxis().setLabelPaint(textColor);
    categoryPlot.getDomainAxis().setTickLabelPaint(textColor);
    categoryPlot.getRangeAxis().setLabelPaint(textColor);
    categoryPlot.getRangeAxis().setTickLabelPaint(textColor);
  }

  /**
   * reset dataset to chart
   * 
   * @param dataset
   */
  public void setDataset(Dataset dataset)
  {
    applyDataset(dataset);
  }

  public abstract void applyDataset(Dataset dataset);

  public IVChartData getDataModel()
  {
    return fDataModel;
  }

  @Override
  public void paintComponent(Graphics g)
  {
    // if the opaque property is false, then paint the gradient background
    if (!isOpaque())
    {
      // The background is painted before super so the chart is drawn over it.
      paintGradientPanel(g);
    }
    super.paintComponent(g);
  }

  /**
   * Paint the gradient background panel
   * 
   * @param g
   */
  protected void paintGradientPanel(Graphics g)
  {
    int width = getWidth();
    int height = getHeight();

    // if the panel has already transparent, then panel doesn't paint the gradient background
    if (fBackgroundPaint != null && !fIsChartTransparency && !fIsTransparency)
    {
      Graphics2D g2d = (Graphics2D)g;
      // The previous paint is restored because the Graphics is shared with the rest of the
      // painting.
      Paint oldPaint = g2d.getPaint();
      g2d.setPaint(fBackgroundPaint);
      g2d.fillRect(0, 0, width, height);
      g2d.setPaint(oldPaint);
    }
  }

  /**
   * Get the message while the plot has no data.
   * 
   * @return message.
   */
  public String getNoDataMessage()
  {
    return fNoDataMessage;
  }

  /**
   * Set the message while the plot has no data.
   * 
   * @param noDataMessage
   */
  public void setNoDataMessage(String noDataMessage)
  {
    fNoDataMessage = noDataMessage;
    repaint();
  }

  /**
   * Get the default foreground color of the message while the plot has no data.
   * 
   * @return color of the message.
   */
  public Color getNoDataMessageForeground()
  {
    return fNoDataMessageForeground;
  }

  /**
   * Set the message's color while the plot has no data.
   * 
   * @param noDataMessageColor
   */
  public void setNoDataMessageForeground(Color noDataMessageColor)
  {
    fNoDataMessageForeground = noDataMessageColor;
    repaint();
  }

  /**
   * Get the message's default font while the plot has no data.
   * 
   * @return message's default font.
   */
  public Font getNoDataMessageFont()
  {
    return fNoDataMessageFont;
  }

  /**
   * Set the message's font while the plot has no data.
   * 
   * @param noDataMessageFont
   */
  public void setNoDataMessageFont(Font noDataMessageFont)
  {
    fNoDataMessageFont = noDataMessageFont;
    repaint();
  }
}
