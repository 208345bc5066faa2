package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.lane.Lane;

import java.util.Objects;

/**
 * A swimlane or pool within a {@code Diagram}
 */
public abstract class DiagramLane extends DiagramArtefact
{
  /**
   * Replaced after each change, never mutated: LaneData is immutable and its set methods return
   * copies.
   */
  protected LaneData laneData;

  public DiagramLane(LaneData laneData)
  {
    super(laneData.data);
    API.checkParameterNotNull(laneData, "laneData");
    this.laneData = laneData;
  }

  /**
   * @return the index of this swimlane starting with 0 in vertical from north to south
   */
  public int getIndex()
  {
    return laneData.index;
  }

  /**
   * @return the name of this swimlane
   */
  public String getName()
  {
    return laneData.name;
  }

  /**
   * Rename this swimlane
   * 
   * @param newName the swimlanes new name
   */
  public void rename(String newName)
  {
    // The operator changes the diagram first; if it throws, laneData keeps the old name.
    getOperator().rename(newName);
    laneData = laneData.setName(newName);
  }

  /**
   * @return the size of this swimlane measured in 'pixels'
   */
  public int getSizeInPx()
  {
    return laneData.sizeInPx;
  }

  /**
   * Resizes this swimlane
   * 
   * @param newSizeInPx the new size of the swimlane
   */
  public void resize(int newSizeInPx)
  {
    getOperator().resize(newSizeInPx);
    laneData = laneData.setSizeInPx(newSizeInPx);
  }

  /**
   * @return the space between this swimlane and the previous swimlane
   */
  public int getSpaceBefore()
  {
    return laneData.spaceBeforeInPx;
  }

  /**
   * Resize the space between this swimlane and the previous swimlane.
   * 
   * @param newSpaceBeforeInPx the new space before this swimlane
   */
  public void resizeSpaceBefore(int newSpaceBeforeInPx)
  {
    getOperator().resizeSpaceBefore(newSpaceBeforeInPx);
    laneData = laneData.setSpaceBeforeInPx(newSpaceBeforeInPx);
  }

  /**
   * @return the absolute position where the lane starts
   */
  public int getAbsoluteStart()
  {
    // Computed by the operator on every call; it is not held in laneData.
    return getOperator().getAbsoluteStart();
  }

  /**
   * Move the lane to an absolute position.
   * 
   * @param newAbsolutePositionInPx the new absolute start of the lane
   */
  public void move(int newAbsolutePositionInPx)
  {
    getOperator().move(newAbsolutePositionInPx);
  }

  /**
   * Removes this diagram element from the diagram.
   */
  public void delete()
  {
    getOperator().delete();
  }

  private LaneOperator getOperator()
  {
    // Resolved from the diagram on every call; the lane keeps no operator of its own.
    return laneData.data.diagram.operatorFor(this);
  }

  /**
   * @return the underlying model lane element of this swim lane
   */
  @SuppressWarnings("unchecked")
  public <N extends Lane> N getElement()
  {
    BaseProcess proc = laneData.data.diagram.getProcess();
    // The cast is unchecked: asking for a subtype other than the found lane's fails with a
    // ClassCastException at the caller.
    return (N) proc.search()
        .type(Lane.class)
        .pid(laneData.data.pid)
        .findOne();
  }

  @Override
  public int hashCode()
  {
    // Equality and hash rest only on laneData, which ignores the artefact data. Two lanes of the
    // same class with equal index, name, size and space are equal.
    return Objects.hash(laneData);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    DiagramLane other = (DiagramLane) obj;
    return Objects.equals(laneData, other.laneData);
  }

  @Override
  public String toString()
  {
    // Yields e.g. RootDiagramLane[index=0, name=, sizeInPx=192, spaceBeforeInPx=0].
    return getClass().getSimpleName() + laneData.toString();
  }
}
