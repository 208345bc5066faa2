package ch.veltavan.ivy.ulc.client.widgets.chart;

import ch.veltavan.ivy.ulc.client.widgets.chart.builder.VGaugeBuilderBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VGaugePanelBam;

import eu.hansolo.steelseries.gauges.RadialBargraph;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pushingpixels.trident.TridentConfig;
import org.pushingpixels.trident.interpolator.CorePropertyInterpolators;
import org.pushingpixels.trident.interpolator.PropertyInterpolator;
import org.pushingpixels.trident.swing.AWTPropertyInterpolators;

/**
 * Manages radial gauge.
 */
public class UIVGaugeBam extends UIVAbstractWidgetBam<VGaugePanelBam, RadialBargraph> {

  /** Initializes a gauge */
  public UIVGaugeBam() {
    // Initialize AWT interpolator for supporting animating component, ex. gauge, line chart
    AWTPropertyInterpolators awtInterpolators = new AWTPropertyInterpolators(); 
    // Registers the AWT and core property interpolators with the global Trident configuration so
    // that animated gauge properties can be interpolated. Every new gauge repeats this
    // registration.
    Set<PropertyInterpolator> propertyInterpolators = awtInterpolators.getPropertyInterpolators();
    for (PropertyInterpolator interpolator : propertyInterpolators) {
      TridentConfig.getInstance().addPropertyInterpolator(interpolator);
    }
    
    CorePropertyInterpolators coreInterpolators = new CorePropertyInterpolators();
    propertyInterpolators = coreInterpolators.getPropertyInterpolators();
    for (PropertyInterpolator interpolator : propertyInterpolators) {
      TridentConfig.getInstance().addPropertyInterpolator(interpolator);
    }
  }
  
  @Override
  protected VGaugePanelBam createChartPanel(Object[] params) {
    @SuppressWarnings("unchecked")
    Map<String, Object> configs = (Map<String, Object>)params[0];
    VGaugeBuilderBam builder = new VGaugeBuilderBam();
    return builder.createChartPanel(configs);
  }
  
  @Override
  protected Component getDnDSupportComponent() {
    // Drag and drop attaches to the gauge itself rather than to the surrounding panel.
    return getBasicObject().getChartInstance();
  }
  
  /**
   * Set unit String for the gauge
   * @param unit unit of the measured value
   */
  public void setUnit(String unit) {
    getBasicObject().getChartInstance().setUnitString(unit);
  }

  /**
   * Set minimum value for the gauge.
   * @param minValue minimum value
   */
  public void setMinValue(double minValue) {
    getBasicObject().getChartInstance().setMinValue(minValue);
  }

  /**
   * Set maximum value for the gauge
   * @param maxValue maximum value
   */
  public void setMaxValue(double maxValue) {
    getBasicObject().getChartInstance().setMaxValue(maxValue);
  }

  /**
   * Set number of decimals for LCD part of the gauge
   * @param decimals decimals
   */
  public void setLcdDecimals(int decimals) {
    getBasicObject().getChartInstance().setLcdDecimals(decimals);
  }

  /**
   * Sets size for the LCD part of the gauge
   * @param x X position
   * @param y Y position
   * @param width width
   * @param height height
   */
  public void setLcdRectangle(double x, double y, double width, double height) {
    // Changes the LCD_FACTORS rectangle of the object returned by getGaugeType in place, rather
    // than setting a value on this gauge alone.
    getBasicObject().getChartInstance().getGaugeType().LCD_FACTORS.setRect(x, y, width, height);
  }

  /**
   * {@inheritDoc}
   * @see ch.veltavan.ulc.vwidget.client.common.AbstractUIComponentBam#isEventSupport(Class)
   */
  @Override
  protected boolean isEventSupport(Class listenerClass) {
    // Compares by identity, so only MouseListener itself is supported; subinterfaces and other
    // listener classes are rejected.
    if (MouseListener.class == listenerClass) {
      return true;
    }
    return false;
  }

  @Override
  protected Map<String, Object> createEventProperties(Class listenerClass, EventObject event) {

    if (MouseListener.class == listenerClass) {
      Map<String, Object> props = new HashMap<String, Object>();
      // The event object is not read. Both properties come from the gauge's current value and
      // title.
      props.put("value", getBasicObject().getChartInstance().getValue());
      props.put("title", getBasicObject().getChartTitle());
      return props;
    }
    // Null for any listener class other than MouseListener.
    return null;
  }

  @Override
  protected void registerListener(EventListener listener) {
    // Relies on isEventSupport admitting only MouseListener; any other type fails the cast.
    getBasicObject().getChartInstance().addMouseListener((MouseListener) listener);
  }

  @Override
  protected List<RadialBargraph> getWidgetModelList() {
    List<RadialBargraph> models = new ArrayList<RadialBargraph>();
    // The list always holds exactly one element, the gauge instance.
    models.add(getBasicObject().getChartInstance());
    return models;
  }
}
