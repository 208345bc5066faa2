/*
 * Applies lane edits to the design-time model; DiagramLane calls these first, then replaces its
 * cached LaneData.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

/**
 * Operator for the design-time model.
 *
 * @see DiagramLane
 */
public interface LaneOperator {

  void rename(String newName);

  void resize(int newSizeInPx);

  void resizeSpaceBefore(int newSpaceBeforeInPx);

  void move(int newAbsolutePositionInPx);

  void changeColor(LaneColor newColor);

  void delete();

  int getAbsoluteStart();
}
