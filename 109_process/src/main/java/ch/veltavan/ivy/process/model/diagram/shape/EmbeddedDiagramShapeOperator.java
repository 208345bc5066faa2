package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Operator for a embedded diagram shape
 *
 */
public interface EmbeddedDiagramShapeOperator extends DiagramShapeOperator
{

  /**
   * Changes the activity type of this shape
   * @param activityType the new desired activity type
   */
  void changeActivityType(Class<? extends EmbeddedProcessElement> activityType);

}
