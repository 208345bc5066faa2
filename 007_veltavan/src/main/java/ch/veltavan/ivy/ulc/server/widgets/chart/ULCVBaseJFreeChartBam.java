package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.solvozo.UlcMacroExpandAspect;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.server.ComponentPaint;
import com.solvozo.base.server.chart.adapter.DatasetAdapterFactoryRegistry;
import com.solvozo.base.server.chart.adapter.ULCDatasetAdapter;
import com.solvozo.base.server.chart.model.IDataset;

/**
 * Base for JFreeChart-based charts. It holds the dataset and puts title, legend, tooltip and url
 * flags into the config sent at creation.
 */
public abstract class ULCVBaseJFreeChartBam extends ULCVAbstractChartBam
{
  protected IDataset fDataset;

  /** Creates a chart with legend, tooltips and urls enabled. */
  public ULCVBaseJFreeChartBam(String title, boolean is3DChart)
  {
    // Legend, tooltips and urls are all enabled. The title field is set here because the
    // five-argument constructor only puts the title into the config.
    this(title, true, true, true, is3DChart);
    this.title = title;
  }

  /**
   * Constructor for a JFreeChart based visualizer.
   * 
   * @param title the title of the chart
   * @param isLegend the shows Legend
   * @param isTooltips the show Tooltips
   * @param isUrls the show Urls
   */
  public ULCVBaseJFreeChartBam(String title, boolean isLegend, boolean isTooltips, boolean isUrls,
          boolean is3DChart)
  {
    super(is3DChart);
    // configCommonParam is final, so subclasses cannot change what runs during construction.
    this.configCommonParam(title, isLegend, isTooltips, isUrls);
  }

  /**
   * Enable show popup when MouseOver
   * 
   * @param showPopup boolean
   */
  public void setShowPopup(boolean showPopup)
  {
    this.setStateUI("showPopup", showPopup);
  }

  public final ULCVAbstractChartBam configCommonParam(String title, boolean legend,
          boolean tooltips, boolean urls)
  {
    // These entries live in fConfigs, which preparedParams sends as creation parameters.
    this.fConfigs.put("title", title);
    this.fConfigs.put("legend", legend);
    this.fConfigs.put("tooltips", tooltips);
    this.fConfigs.put("urls", urls);

    return this;
  }

  public void setTitle(final String title)
  {
    // The title is macro-expanded before it is sent as state.
    applyTitle(this, (String) macroExpand(UlcMacroExpandAspect.aspectOf(), title));
  }

  private static final void applyTitle(ULCVBaseJFreeChartBam target, final String title)
  {
    target.setStateUI("title", title);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.widgets.chart.UIVJFreeChartBam";
  }

  @Override
  protected Object[] preparedParams()
  {
    // The creation parameters are the config map and a new adapter for the current dataset. They
    // are null when no dataset has been set yet.
    return new Object[]
    {
      this.fConfigs,
      (fDataset != null) ? DatasetAdapterFactoryRegistry.createDatasetAdapter(fDataset) : null };
  }

  public IDataset getDataSet()
  {
    return fDataset;
  }

  public void setDataset(IDataset dataset)
  {
    // A new adapter is created for every call, and setStateUI is given both the old dataset and
    // the new adapter. The dataset is then read back from the adapter that setStateUI returns.
    ULCDatasetAdapter datasetAdapter = (ULCDatasetAdapter) this.setStateUI("dataset", this.fDataset, DatasetAdapterFactoryRegistry
            .createDatasetAdapter(dataset));
    this.fDataset = datasetAdapter.getDataset();
    // Extra properties are applied only after the dataset is in place, and only when there are
    // any.
    if (extraProps != null && !extraProps.isEmpty())
    {
      super.setExtraProperties(extraProps);
   }
  }

  /**
   * The Align of the title.
   * 
   * @param titleAlignment
   *          String parameters are
   *  <ul>
   *  <li>{@code TextAnchor.CENTER}</li>
   *  <li>{@code TextAnchor.LEFT_JUSTIFY}</li>
   *  <li>{@code TextAnchor.RIGHT_JUSTIFY}</li> 
   * </ul>
   */
  public void setTitleAlignment(final String titleAlignment)
  {
    applyTitleAlignment(this, (String) macroExpand(UlcMacroExpandAspect.aspectOf(), titleAlignment));
  }

  private static final void applyTitleAlignment(ULCVBaseJFreeChartBam target,
          final String titleAlignment)
  {
    target.setStateUI("titleAlignment", titleAlignment);
  }

  public void setOutlineVisible(boolean show)
  {
    this.setStateUI("outlineVisible", show);
  }

  public void setLengendBackgroundColor(final Color lengendBackgroundColor)
  {
    // A single color becomes a flat two-stop gradient, as for the other single-color setters.
    this.setLengendBackgroundPaint(new float[]
    { 0.0f, 1.0f }, new Color[]
    { lengendBackgroundColor, lengendBackgroundColor });
  }

  public void setLengendBackgroundPaint(float[] fractions, Color[] colors)
  {
    this.setCompositeStateUI("lengendBackgroundPaint", new Object[]
    { fractions, colors });
  }

  public void setLengendItemColor(final Color lengendItemColor)
  {
    this.setLengendItemPaint(new float[]
    { 0.0f, 1.0f }, new Color[]
    { lengendItemColor, lengendItemColor });
  }

  public void setLengendItemPaint(float[] fractions, Color[] colors)
  {
    this.setCompositeStateUI("lengendItemPaint", new Object[]
    { fractions, colors });
  }

  @Override
  public void setTextColor(final Color textColor)
  {
    this.setStateUI("textColor", textColor);
  }

  /**
   * Sets background paint for chart area.
   * @param bgPaint a paint object or null, to show a default background paint.
   */
  public void setChartBackgroundPaint(final ComponentPaint bgPaint)
  {
    this.setStateUI("chartBackgroundPaint", bgPaint);
  }

  /**
   * Sets background paint for plot.
   * @param bgPaint a paint object or null, to show a default background paint.
   */
  public void setPlotBackgroundPaint(final ComponentPaint bgPaint)
  {
    this.setStateUI("plotBackgroundPaint", bgPaint);
  }

  /** Expands macros in the given argument through the ULC macro expand aspect. */
  private static Object macroExpand(UlcMacroExpandAspect aspect, Object value)
  {
    return UlcMacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_solvozo_UlcMacroExpandAspect$ch_veltavan_solvozo_UlcMacroExpandAspect$macroExpand(
            aspect, value);
  }
}
