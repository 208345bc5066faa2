/*
 * Per-lane operations that a DiagramLane fetches from its diagram and calls before updating its
 * own cached LaneData.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

public interface LaneOperator
{
  void rename(String newName);

  void resize(int newSizeInPx);

  void resizeSpaceBefore(int newSpaceBeforeInPx);

  void delete();
  
  void move(int newAbsolutePositionInPx);
  
  /** see {@link DiagramLane#getAbsoluteStart()} */
  int getAbsoluteStart();
}
