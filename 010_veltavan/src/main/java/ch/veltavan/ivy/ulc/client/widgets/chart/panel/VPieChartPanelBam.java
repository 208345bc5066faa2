package ch.veltavan.ivy.ulc.client.widgets.chart.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

/**
 * The Bam Pie Chart Widget panel
 */
@SuppressWarnings("nls")
public class VPieChartPanelBam extends VAbstractChartPanelBam {

  private Paint fLabelBgPaint;
  private Paint fLabelOutlinePaint;
  private Paint fLabelShadowPaint;
  private boolean fLabelBackgroundDisabled;

  /**
   * Create new PieChartPanel.
   * 
   * @param chart
   */
  public VPieChartPanelBam(JFreeChart chart) {
    // The cast requires the chart's plot to be a PiePlot. Circular mode keeps the pie round
    // whatever the panel's aspect ratio.
    super(chart);
    ((PiePlot) chart.getPlot()).setCircular(true);
  }

  @Override
  public void setPlotBackgroundEnabled(boolean enabled) {
    // The label background is switched together with the plot background.
    setLabelBackgroundEnable(enabled);
    super.setPlotBackgroundEnabled(enabled);
  }

  public void setLabelColor(Color color) {
    ((PiePlot) getChart().getPlot()).setLabelPaint(color);
  }

  public void setLabelBackgroundColor(Color color) {
    ((PiePlot) getChart().getPlot()).setLabelBackgroundPaint(color);
  }

  public void setLabelBackgroundPaint(Paint color) {
    ((PiePlot) getChart().getPlot()).setLabelBackgroundPaint(color);
  }

  public void setLabelOutlinePaint(Paint color) {
    ((PiePlot) getChart().getPlot()).setLabelOutlinePaint(color);
  }

  public void setLabelShadowPaint(Paint color) {
    ((PiePlot) getChart().getPlot()).setLabelShadowPaint(color);
  }

  /**
   * Disabling saves the current label background, outline and shadow paints and then clears them.
   * Enabling writes back the paints saved by that disable. A call that does not change the state
   * has no effect.
   */
  public void setLabelBackgroundEnable(boolean enabled) {
    if (enabled != fLabelBackgroundDisabled) {
      return;
    }
    fLabelBackgroundDisabled = !enabled;
    if (enabled) {
      setLabelBackgroundPaint(fLabelBgPaint);
      setLabelOutlinePaint(fLabelOutlinePaint);
      setLabelShadowPaint(fLabelShadowPaint);
    } else {
      fLabelBgPaint = ((PiePlot) getChart().getPlot()).getLabelBackgroundPaint();
      fLabelOutlinePaint = ((PiePlot) getChart().getPlot()).getLabelOutlinePaint();
      fLabelShadowPaint = ((PiePlot) getChart().getPlot()).getLabelShadowPaint();
      setLabelBackgroundColor(null);
      setLabelOutlinePaint(null);
      setLabelShadowPaint(null);
    }
  }

  @Override
  public void applyDataset(Dataset dataset) {
    PiePlot plot = (PiePlot) this.getChart().getPlot();

    // Only a PieDataset is accepted; any other Dataset type throws ClassCastException.
    plot.setDataset((PieDataset) dataset);
    initialize();
  }

  /**
   * Sets the message shown by the chart panel when there is no data.
   * 
   * @param message the message
   */
  public void setNoDataMessage(String message) {
    getChartPanel().setNoDataMessage(message);
  }

  public void setNoDataMessageFont(Font font) {
    getChartPanel().setNoDataMessageFont(font);
  }

  public void setNoDataMessageColor(Color color) {
    getChartPanel().setNoDataMessageColor(color);
  }
}
