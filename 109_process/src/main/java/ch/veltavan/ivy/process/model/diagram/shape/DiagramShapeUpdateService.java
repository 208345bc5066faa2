package ch.veltavan.ivy.process.model.diagram.shape;

/**
 * Allows to update a shape according to the element state
 *
 */
public interface DiagramShapeUpdateService
{

  /**
   * Adjusts the shape of this element to the neighbor state
   * after a neighbor was deleted.
   */
  void neighborDeleted();

}
