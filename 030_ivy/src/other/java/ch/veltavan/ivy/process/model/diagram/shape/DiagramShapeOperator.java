package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * DiagramShape calls these methods before updating its cached visual data, so during a call the
 * shape still reports its old bounds and symbol.
 */
public interface DiagramShapeOperator {

  /**
   * Resize a {@link DiagramShape} to the given size.
   *
   * @param newSize
   */
  void resize(Size newSize);

  /**
   * Resize a {@link DiagramShape} to its default size
   *
   * @return new size of the shape
   */
  Size resizeToDefaultSize();

  /**
   * Move a {@link DiagramShape}.
   *
   * @param delta the delta to move it
   */
  void move(PositionDelta delta);

  /**
   * Move a {@link DiagramShape}.
   *
   * @param delta the delta to move it
   * @param notAdjustEdges the edges that shall not be adjusted because they move along with this shape move aswel
   */
  void move(PositionDelta delta, List<PID> notAdjustEdges);

  /**
   * Sets the center of a {@link DiagramShape} at the given position
   *
   * @param newCenter the position describing the new center of the shape
   */
  void moveTo(Position newCenter);

  /**
   * Sets the center of a {@link DiagramShape} at the given position
   *
   * @param newCenter the position describing the new center of the shape
   * @param notAdjustEdges the edges that shall not be adjusted because they move along with this shape move aswel
   */
  void moveTo(Position newCenter, List<PID> notAdjustEdges);

  /**
   * remove a {@link DiagramShape}
   */
  void remove();

  /**
   * Changes the symbol of the shape.
   *
   * @param newSymbol
   */
  void changeSymbol(Symbol newSymbol);

  /**
   * Changes the color style of the shape.
   *
   * @param style
   */
  void changeStyle(ColorStyle style);

  /**
   * Get all documents assigned to this shape
   *
   * @return the documents
   */
  List<Document> getDocuments();

  /**
   * Create or reset a the label
   * 
   * @param label content
   * @return new relative position of the label
   */
  PositionDelta setLabel(String label);

  /**
   * Move label to {@link PositionDelta} position
   * 
   * @param delta position
   */
  void moveLabelTo(PositionDelta delta);

}
