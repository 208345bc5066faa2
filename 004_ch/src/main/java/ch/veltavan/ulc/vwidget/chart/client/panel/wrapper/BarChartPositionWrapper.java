/*
 * Names four bar chart layouts and, for each, the JFreeChart settings that produce it: plot
 * orientation, an inversion flag, axis location, and where item labels go for positive and
 * negative bars. The label getters hand off to ItemLabelPositionWrapper, which builds each
 * ItemLabelPosition afresh.
 */
package ch.veltavan.ulc.vwidget.chart.client.panel.wrapper;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.PlotOrientation;

public enum BarChartPositionWrapper
{
  /**
   * In every constant the negative-bar labels take the side named by the constant and the
   * positive-bar labels the opposite side; for BOTTOM, positive labels go to TOP and negative ones
   * to BOTTOM. TOP and RIGHT alone set the inversion flag.
   */
  BOTTOM("BOTTOM", PlotOrientation.VERTICAL, false, AxisLocation.BOTTOM_OR_LEFT, ItemLabelPositionWrapper.TOP, ItemLabelPositionWrapper.BOTTOM),
  LEFT("LEFT", PlotOrientation.HORIZONTAL, false, AxisLocation.BOTTOM_OR_LEFT, ItemLabelPositionWrapper.RIGHT, ItemLabelPositionWrapper.LEFT),
  TOP("TOP", PlotOrientation.VERTICAL, true, AxisLocation.TOP_OR_LEFT, ItemLabelPositionWrapper.BOTTOM, ItemLabelPositionWrapper.TOP),
  RIGHT("RIGHT", PlotOrientation.HORIZONTAL, true, AxisLocation.BOTTOM_OR_RIGHT, ItemLabelPositionWrapper.LEFT, ItemLabelPositionWrapper.RIGHT);

  /**
   * Holds the same text as the constant's own name.
   */
  private String fName;
  private PlotOrientation fPlotOrientation;
  private boolean fIsInverted;
  private AxisLocation fAxisLocation;
  private ItemLabelPositionWrapper fPositivePosition;
  private ItemLabelPositionWrapper fNegativePosition;

  BarChartPositionWrapper(String name, PlotOrientation plotOrientation, boolean isInverted, AxisLocation axisLocation,
      ItemLabelPositionWrapper positivePosition, ItemLabelPositionWrapper negativePosition)
  {
    fName = name;
    fPlotOrientation = plotOrientation;
    fIsInverted = isInverted;
    fAxisLocation = axisLocation;
    fPositivePosition = positivePosition;
    fNegativePosition = negativePosition;
  }

  public String getName()
  {
    return fName;
  }

  public PlotOrientation getPlotOrientation()
  {
    return fPlotOrientation;
  }

  public boolean isInverted()
  {
    return fIsInverted;
  }

  public AxisLocation getAxisLocation()
  {
    return fAxisLocation;
  }

  /**
   * Each call builds a new ItemLabelPosition, so every caller gets its own instance.
   */
  public ItemLabelPosition getPositiveItemLabelOutsidePosition()
  {
    return fPositivePosition.getOutsidePosition();
  }

  public ItemLabelPosition getPositiveItemLabelInsidePosition()
  {
    return fPositivePosition.getInsidePosition();
  }

  public ItemLabelPosition getNegativeItemLabelOutsidePosition()
  {
    return fNegativePosition.getOutsidePosition();
  }

  public ItemLabelPosition getNegativeItemLabelInsidePosition()
  {
    return fNegativePosition.getInsidePosition();
  }
}
