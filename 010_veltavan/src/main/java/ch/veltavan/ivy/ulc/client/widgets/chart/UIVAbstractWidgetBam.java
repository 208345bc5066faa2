package ch.veltavan.ivy.ulc.client.widgets.chart;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.ChartThemeManagerBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme.IThemeableChartBam;
import ch.veltavan.ulc.vwidget.client.common.AbstractUIComponentBam;

import java.util.Map;

import javax.swing.JPanel;

/**
 * Manages UI-widget on client side.<br>
 * Every XWidget must extends this class.
 * 
 * @param <WidgetContainer> Basic {@link JPanel}-type bam widget container.
 * @param <WidgetModel> Model which is used in bam widget.
 */
public abstract class UIVAbstractWidgetBam<WidgetContainer extends JPanel, WidgetModel extends Object>
        extends AbstractUIComponentBam<WidgetContainer, WidgetModel> {

  /** Theme manager manages theme settings for charts */
  protected ChartThemeManagerBam fThemeManager = ChartThemeManagerBam.getInstance();

  /** whether background of chart is transparent */
  protected boolean isTransparency;

  /**
   * Create chart panel with attached properties.
   * 
   * @param arguments contain necessary element to create chart panel.<br>
   *        First index is configuration.<br>
   *        Second index is Dataset if it required.
   * @return basic bam chart panel.
   */
  protected Object createBasicObject(Object[] arguments) {
    WidgetContainer chartPanel = createChartPanel(arguments);
    // Only themeable panels get a theme; all others are returned as built. arguments[0] must be a
    // Map of configuration, or the cast throws ClassCastException.
    if (chartPanel instanceof IThemeableChartBam) {
      @SuppressWarnings("unchecked")
      Map<String, Object> configs = (Map<String, Object>) arguments[0];
      applyTheme((IThemeableChartBam) chartPanel, configs);
    }
    return chartPanel;
  }

  /**
   * Register event listener which based on subclasses.<br>
   * <b>Note</b>: Subclasses must call it behind of super call in their postInitializeState method.
   */
  @Override
  public void postInitializeState() {
    super.postInitializeState();
    // Order matters: superclass state first, then listeners, then the data map.
    registerAllListener();
    updateDataMap();
  }

  /**
   * Set background chart of transparent or not.
   * 
   * @param isTransparency true for transparent.
   */
  public void setBackgroundTransparency(boolean isTransparency) {
    this.isTransparency = isTransparency;
    // The flag is stored even when the basic object cannot be made transparent. All three setters
    // receive the inverse, so true turns off the background, the plot background and opacity
    // together.
    if (getBasicObject() instanceof ITransparentableComponentBam) {
      ITransparentableComponentBam chart = (ITransparentableComponentBam) getBasicObject();
      chart.setBackgroundEnbled(!isTransparency);
      chart.setPlotBackgroundEnabled(!isTransparency);
      chart.setOpaque(!isTransparency);
    }
  }

  /**
   * Apply UI theme for chart
   * 
   * @param chartPanel a chart panel that this chart is generated from
   * @param configs theme properties
   */
  protected void applyTheme(IThemeableChartBam chartPanel, Map<String, Object> configs) {
    String chartTheme = (String) configs.get("chartTheme");
    // Without a "chartTheme" entry the panel keeps the look the builder gave it. A non-String
    // value throws ClassCastException.
    if (chartTheme != null) {
      fThemeManager.initialize(chartTheme);
      fThemeManager.applyTheme(chartPanel);
    }
  }

  /**
   * Create chart panel with attached properties.
   * 
   * @param arguments contain necessary element to create chart panel.<br>
   *        First index is configuration.<br>
   *        Second index is Dataset if it required.
   * @return bam chart panel.
   */
  protected abstract WidgetContainer createChartPanel(Object[] arguments);
  
  @Override
  public WidgetContainer getBasicObject() {
    return super.getBasicObject();
  }
}
