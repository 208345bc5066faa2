/*
 * Base type for diagram lanes. Every getter reads from the LaneData record. Every change first
 * goes to the LaneOperator that the record's diagram supplies for this lane, and then laneData is
 * replaced with whatever the matching setter returns.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;

public abstract class Lane
{
  protected LaneData laneData;

  public enum Orientation
  {
    VERTICAL, HORIZONTAL
  }

  public Lane(LaneData laneData)
  {
    API.checkParameterNotNull(laneData, "laneData");
    this.laneData = laneData;
  }

  public int getIndex()
  {
    return laneData.index;
  }

  public String getName()
  {
    return laneData.name;
  }
  
  public void rename(String newName)
  {
    // The operator runs before the local record is replaced, so if it throws, laneData keeps the
    // old name and the two stay consistent.
    getOperator().rename(newName);
    laneData = laneData.setName(newName);
  }

  public int getSizeInPx()
  {
    return laneData.sizeInPx;
  }

  public void resize(int newSizeInPx)
  {
    getOperator().resize(newSizeInPx);
    laneData = laneData.setSizeInPx(newSizeInPx);
  }

  public int getSpaceBefore()
  {
    return laneData.spaceBeforeInPx;
  }

  public void resizeSpaceBefore(int newSpaceBeforeInPx)
  {
    getOperator().resizeSpaceBefore(newSpaceBeforeInPx);
    laneData = laneData.setSpaceBeforeInPx(newSpaceBeforeInPx);
  }

  public LaneColor getColor()
  {
    return laneData.color;
  }

  public void changeColor(LaneColor newColor)
  {
    // A null color is rejected here, before the operator is touched, so nothing is half-applied.
    API.checkParameterNotNull(newColor, "newColor");
    getOperator().changeColor(newColor);
    laneData = laneData.setColor(newColor);
  }

  public Orientation getOrientation()
  {
    return laneData.orientation;
  }
  
  /**
   * The operator is looked up again on each call from the diagram held in the current lane data,
   * so it is never cached on the lane.
   */
  private LaneOperator getOperator()
  {
    return laneData.diagram.operatorFor(this);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " /name=" + laneData.name;
  }
}
