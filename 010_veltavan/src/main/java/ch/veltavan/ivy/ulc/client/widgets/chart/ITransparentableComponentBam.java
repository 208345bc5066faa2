/*
 * Switches a chart component's opacity, chart background and plot background on or off separately.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart;

/**
 * Interface for setting transparent background.
 */
public interface ITransparentableComponentBam {

  void setOpaque(boolean isOpaque);

  void setBackgroundEnbled(boolean isBackground);

  void setPlotBackgroundEnabled(boolean isBackground);
}
