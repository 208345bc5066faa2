package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * The operator for a `DiagramShape`
 *
 */
public interface DiagramShapeOperator
{

  /**
   * Changes the shape size
   * @param newSize the new size of the shape
   */
  void resize(Size newSize);

  /**
   * Changes the shape position
   * @param delta to the current shape position
   */
  void move(PositionDelta delta);
  
  /**
   * move shape and filter which edges should be adjusted.
   * @param delta to the current shape position
   * @param notAdjustEdges all edges which will not be adjusted
   */
  void move(PositionDelta delta, List<PID> notAdjustEdges);
  
  /**
   * Changes the shape position
   * @param newCenter the absolute position where the shape should be moved to
   */
  void moveTo(Position newCenter);
  
  /**
   * Change position of shape and filter which edges should be adjusted.
   * @param newCenter the absolute position where the shape should be moved to
   * @param notAdjustEdges all edges which will not be adjusted
   */
  void moveTo(Position newCenter, List<PID> notAdjustEdges);

  /**
   * Removes the shape
   */
  void remove();

  /**
   * Change symbol
   * @param newSymbol explicit symbol to apply
   * (null if shape should follow the standard element symbol)
   */
  void changeSymbol(Symbol newSymbol);
  
  /**
   * Sets the text of the label
   * @param formattedName the format name which should be written onto the label
   * @return the relative delta location to the label
   */
  PositionDelta setLabel(String formattedName);

  /**
   * Change the position of the label of this symbol
   * @param delta to the current label position
   */
  void moveLabelTo(PositionDelta delta);
}
