package ch.veltavan.ulc.vwidget.chart.client.panel;

import ch.veltavan.ulc.vwidget.chart.client.data.IVPieChartData;

import com.solvozo.base.client.GradientPaint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Pie chart panel. Slice values live in fPieDataset, but the plot is always given a rebuilt copy
 * from getDatasetCheckingZero, never fPieDataset itself.
 */
public class VPieChartPanel extends VChartPanel
{
  private static final long serialVersionUID = 1L;

  // Holds the slice values added through the pie slice methods
  private DefaultPieDataset fPieDataset = new DefaultPieDataset();

  // The pie plot converts the data into a pie
  private PiePlot fPiePlot = new PiePlot();

  // Label paints saved while the label background is transparent, restored
  // when it is switched back.
  private Paint fLabelBgPaint;
  private Paint fLabelOutlinePaint;
  private Paint fLabelShadowPaint;

  // Stands in for zero values so that an all-zero pie can still show its slices
  private final static Double SMALL_NUMBER = 1E-27;
  /**
   * True when the last applied dataset totals zero, which includes an empty one.
   * setEmptySlicesVisible rebuilds the dataset only in that case.
   */
  private boolean isZeroValues;

  /**
   * Creates an instance of VPieChartPanel with empty values.
   * @param pieChartData the pie chart model
   * @param chart the jfree chart
   */
  public VPieChartPanel(IVPieChartData pieChartData, JFreeChart chart)
  {
    super(pieChartData, chart);

    // Replaces the field's initial plot, so the chart must carry a PiePlot or this cast throws
    // ClassCastException.
    fPiePlot = (PiePlot) chart.getPlot();

    // Draw the combined charts into a circle.
    fPiePlot.setCircular(true);

    // Start with an empty dataset.
    fPiePlot.setDataset(new DefaultPieDataset());
  }

  /**
   * @see ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel#getDataModel()
   */
  @Override
  public IVPieChartData getDataModel()
  {
    return (IVPieChartData) super.getDataModel();
  }

  @Override
  public void applyDataset(Dataset dataset)
  {
    PieDataset pieDataset = ((PieDataset) dataset);
    isZeroValues = DatasetUtilities.calculatePieDatasetTotal(pieDataset) == 0;

    // Zero slices are "enabled" when the plot does not ignore zero values. That flag decides
    // whether zeros become placeholders.
    fPiePlot.setDataset(getDatasetCheckingZero(pieDataset, isZeroValues, !fPiePlot.getIgnoreZeroValues()));
    repaint();
  }

  /**
   * Copies keys and order into a new dataset. When both flags are true, zeros become SMALL_NUMBER,
   * so three zero slices of 1E-27 each take a third of the pie. Otherwise earlier placeholders go
   * back to 0 and can be hidden again.
   */
  private PieDataset getDatasetCheckingZero(PieDataset currentDataset, boolean isZeros, boolean isEnableZeroValues)
  {
    DefaultPieDataset newDataset = new DefaultPieDataset();

    if (isEnableZeroValues && isZeros)
    {
      for (int section = 0; section < currentDataset.getItemCount(); section++)
      {
        Number n = currentDataset.getValue(section);
        double value = (n == null) ? Double.NaN : n.doubleValue();
        if (value == 0)
        {
          n = SMALL_NUMBER;
        }
        newDataset.setValue(currentDataset.getKey(section), n);
      }
    }
    else
    {
      for (int section = 0; section < currentDataset.getItemCount(); section++)
      {
        Number n = currentDataset.getValue(section);
        double value = (n == null) ? Double.NaN : n.doubleValue();
        // The Double unboxes, so this is a numeric comparison, not a reference check.
        if (value == SMALL_NUMBER)
        {
          n = 0;
        }
        newDataset.setValue(currentDataset.getKey(section), n);
      }
    }

    return newDataset;
  }

  /**
   * Sets the paint used for the outside labels' background.
   * @param color the paint (<code>null</code> permitted).
   */
  public void setLabelBackground(Color color)
  {
    fPiePlot.setLabelBackgroundPaint(color);
    revalidate();
    repaint();
  }

  /**
   * Hides the label background, outline and shadow, saving their paints, or
   * restores the saved paints.
   * @param isTransparent whether the labels should be drawn transparent.
   */
  public void setLabelBackgroundTransparent(boolean isTransparent)
  {
    // The saved fields are null until a transparent call has stored them, so restoring first
    // leaves the label paints null.
    if (isTransparent == false)
    {
      setLabelBackgroundPaint(fLabelBgPaint);
      setLabelOutlinePaint(fLabelOutlinePaint);
      setLabelShadowPaint(fLabelShadowPaint);
    }
    else
    {
      // The saving must come before the paints are nulled. A second transparent call in a row
      // saves the nulls set by the first.
      fLabelBgPaint = fPiePlot.getLabelBackgroundPaint();
      fLabelOutlinePaint = fPiePlot.getLabelOutlinePaint();
      fLabelShadowPaint = fPiePlot.getLabelShadowPaint();

      setLabelBackground(null);
      setLabelOutlinePaint(null);
      setLabelShadowPaint(null);
    }
    repaint();
  }

  /**
   * Sets the label format
   * @param labelFormat the label format.
   */
  public void setLabelFormat(String labelFormat)
  {
    fPiePlot.setLabelGenerator(new StandardPieSectionLabelGenerator(labelFormat));
    revalidate();
    repaint();
  }

  /**
   * Sets the format for the tooltip.
   * @param tooltipFormat A text with wildcards specifying the tooltip label format.
   */
  public void setTooltipFormat(String tooltipFormat)
  {
    fPiePlot.setToolTipGenerator(new StandardPieToolTipGenerator(tooltipFormat));
    revalidate();
    repaint();
  }

  /**
   * Sets the paint used for label captions.
   * @param color the color.
   */
  public void setLabelForeground(Color color)
  {
    fPiePlot.setLabelPaint(color);
    fPiePlot.setLabelLinkPaint(color);
    revalidate();
    repaint();
  }

  /**
   * Makes the plot background and the label backgrounds transparent or not.
   * @param fTransparent Indicates containerItem should show as Transparent
   */
  @Override
  public void transparentPlotBackground(boolean fTransparent)
  {
    // Label backgrounds go transparent together with the plot background.
    setLabelBackgroundTransparent(fTransparent);
    super.transparentPlotBackground(fTransparent);
    repaint();
  }

  /**
   * Whether the pie plot should draw a shadow or not.
   *
   * @param visible true enables pie plot shadow.
   */
  @Override
  public void setShadowVisible(boolean visible)
  {
    if (visible)
    {
      // The pie shadow reuses the library's default label shadow paint.
      fPiePlot.setShadowPaint(PiePlot.DEFAULT_LABEL_SHADOW_PAINT);
    }
    else
    {
      fPiePlot.setShadowPaint(null);
    }
    repaint();
  }

  /**
   * Sets the color of the specified pie slice.
   *
   * @param key    the key.
   * @param color  the color.
   */
  public void setSliceColor(String key, Color color)
  {
    // A null color is ignored and keeps the previous paint. Use removeSlice to clear it.
    if (color != null)
    {
      fPiePlot.setSectionPaint(key, color);
    }
  }

  /**
   * Sets the paint of the specified pie slice.
   *
   * @param key    the key.
   * @param paint  the paint.
   */
  public void setSlicePaint(String key, GradientPaint paint)
  {
    if (paint != null)
    {
      // This converts the ULC gradient to an AWT gradient running vertically from y=0 to y=1.
      fPiePlot
          .setSectionPaint(key, new java.awt.GradientPaint(0, 0, paint
              .getColor1(), 0, 1, paint.getColor2()));
    }
  }

  /**
   * Sets the paint of the specified pie slice.
   *
   * @param key    the name of the slice.
   * @param color1 one end of the slice gradient.
   * @param color2 another end of the slice gradient.
   */
  public void setSlicePaint(String key, Color color1, Color color2)
  {
    if (color1 != null && color2 != null)
    {
      fPiePlot.setSectionPaint(key, new java.awt.GradientPaint(0, 0, color1,
          0, 1, color2));
    }
  }

  /**
   * Sets the paint used for the outside labels' background.
   * @param color the paint (<code>null</code> permitted).
   */
  private void setLabelBackgroundPaint(Paint color)
  {
    fPiePlot.setLabelBackgroundPaint(color);
    revalidate();
    repaint();
  }

  /**
   * Sets the paint used for the outside labels' outline.
   * @param color the paint (<code>null</code> permitted).
   */
  private void setLabelOutlinePaint(Paint color)
  {
    fPiePlot.setLabelOutlinePaint(color);
    revalidate();
    repaint();
  }

  /**
   * Sets the paint used for the outside labels' shadows.
   * @param color the paint (<code>null</code> permitted).
   */
  private void setLabelShadowPaint(Paint color)
  {
    fPiePlot.setLabelShadowPaint(color);
    revalidate();
    repaint();
  }

  /**
   * Sets whether slices with null or zero values are shown.
   *
   * @param enabled a <code>boolean</code> value
   */
  public void setEmptySlicesVisible(boolean enabled)
  {
    // A rebuild is needed only when the total is zero, since only then are placeholders added or
    // removed.
    if (isZeroValues)
    {
      PieDataset newDataset = getDatasetCheckingZero(fPiePlot.getDataset(), isZeroValues, enabled);
      fPiePlot.setDataset(newDataset);
    }

    fPiePlot.setIgnoreNullValues(!enabled);
    fPiePlot.setIgnoreZeroValues(!enabled);

    revalidate();
    repaint();
  }

  /**
   * Removes a slice handle.
   *
   * @param key the String slice key
   */
  public void removeSlice(String key)
  {
    // This only clears the slice paint, and the slice value stays in the dataset.
    fPiePlot.setSectionPaint(key, null);
  }

  /**
   * Removes all slice handles.
   */
  public void removeAllSlices()
  {
    // The true flag makes the plot notify its listeners so the chart redraws.
    fPiePlot.clearSectionPaints(true);
  }

  /**
   * Paints the chart, or a placeholder pie with the no-data message when the
   * dataset total is zero.
   * @param g The Graphics
   */
  @Override
  public void paintComponent(Graphics g)
  {
    // With placeholders, three zero slices total 3E-27, not 0, so they are painted as a normal
    // pie.
    if (DatasetUtilities.calculatePieDatasetTotal(fPiePlot.getDataset()) == 0)
    {
      if (!isOpaque())
      {
        paintGradientPanel(g);
      }
      paintEmptyPieChart(g);
    }
    else
    {
      super.paintComponent(g);
    }
  }

  /**
   * Paints a faded placeholder circle with the no-data message on top.
   * @param g Graphics
   */
  private void paintEmptyPieChart(Graphics g)
  {
    // The normal chart is rendered offscreen first, so the faded overlay and message can be drawn
    // over it.
    BufferedImage image = (BufferedImage) createImage(getWidth(), getHeight());
    Graphics2D g2 = image.createGraphics();
    g2.setClip(g.getClip());
    super.paintComponent(g2);
    g2.dispose();
    g2 = (Graphics2D) g.create();
    g2.drawImage(image, 0, 0, null);
    g2.setColor(Color.BLUE);
    g2.setComposite(AlphaComposite.SrcOver.derive(0.1f));
    // The circle has diameter width/4 and is centered. For width 400 and height 300 it gives
    // x=150, y=100, diameter 100, center (200,150).
    g2.drawArc((3 * getWidth()) / 8, (4 * getHeight() - getWidth()) / 8, getWidth() / 4, getWidth() / 4, 0, 360);
    g2.fillArc((3 * getWidth()) / 8, (4 * getHeight() - getWidth()) / 8, getWidth() / 4, getWidth() / 4, 0, 360);
    g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));
    g2.setColor(new Color(220, 220, 220));
    // The light gray wash at 80% opacity covers the whole panel, including the circle, which fades
    // it further.
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));
    Font msgFont = getNoDataMessageFont().deriveFont(getNoDataFontSize());
    int msgWidth = (int) msgFont.getStringBounds(getNoDataMessage(), g2.getFontRenderContext()).getWidth();
    g2.setFont(msgFont);
    g2.setColor(getNoDataMessageForeground());
    // The text is centered horizontally, with its baseline at the vertical middle.
    g2.drawString(getNoDataMessage(), getWidth() / 2 - msgWidth / 2, getHeight() / 2);
    g2.dispose();
  }

  private float getNoDataFontSize()
  {
    // This is a tenth of half the width, at least 8 and at most the message font size. Width 400
    // gives 20, capped to 12 for a 12pt font. Width 100 gives 5, raised to 8. The cap is applied
    // last, so a font below 8pt wins.
    float fontSize = ((getWidth() / 2) / 10f);
    if (fontSize < 8)
    {
      fontSize = 8;
    }
    if (fontSize > getNoDataMessageFont().getSize())
    {
      fontSize = getNoDataMessageFont().getSize();
    }
    return fontSize;
  }

  /**
   * Reads the keys SLICE_LABEL, SLICE_VALUE and SLICE_PAINT. An existing label gets its value
   * replaced in place. A paint that is neither a GradientPaint nor a Color leaves the slice paint
   * unchanged.
   */
  public void addPieSlice(Map<String, Object> pieSliceMap)
  {
    String label = (String) pieSliceMap.get("SLICE_LABEL");
    Number value = (Number) pieSliceMap.get("SLICE_VALUE");
    Object paint = pieSliceMap.get("SLICE_PAINT");

    fPieDataset.setValue(label, value);

    if (paint instanceof GradientPaint)
    {
      setSlicePaint(label, ((GradientPaint) paint).getColor1(), ((GradientPaint) paint).getColor2());
    }
    else if (paint instanceof Color)
    {
      setSliceColor(label, ((Color) paint));
    }

    applyDataset();
  }

  /**
   * Same as adding, because setValue replaces by key.
   */
  public void updatePieSlice(Map<String, Object> pieSliceMap)
  {
    addPieSlice(pieSliceMap);
  }

  public void removePieSlice(String label)
  {
    fPieDataset.remove(label);
    applyDataset();
  }

  public void removeAllPieSlices()
  {
    fPieDataset.clear();
    applyDataset();
  }

  /**
   * Clears values but not slice paints, so paints of labels that drop out remain set.
   */
  public void setPieSlices(List<Map<String, Object>> listPieSliceMaps)
  {
    fPieDataset.clear();
    List<Map<String, Object>> convertedListPieSliceMaps = listPieSliceMaps;
    for (Map<String, Object> pieSliceMap : convertedListPieSliceMaps)
    {
      String label = (String) pieSliceMap.get("SLICE_LABEL");
      Number value = (Number) pieSliceMap.get("SLICE_VALUE");
      Object paint = pieSliceMap.get("SLICE_PAINT");

      fPieDataset.setValue(label, value);

      if (paint instanceof GradientPaint)
      {
        setSlicePaint(label, ((GradientPaint) paint).getColor1(), ((GradientPaint) paint).getColor2());
      }
      else if (paint instanceof Color)
      {
        setSliceColor(label, ((Color) paint));
      }
    }

    applyDataset();
  }

  /**
   * Same zero handling as applyDataset(Dataset), applied to the locally built slices.
   */
  private void applyDataset()
  {
    isZeroValues = DatasetUtilities.calculatePieDatasetTotal(fPieDataset) == 0;
    fPiePlot.setDataset(getDatasetCheckingZero(fPieDataset, isZeroValues, !fPiePlot.getIgnoreZeroValues()));
    repaint();
  }
}
