/*
 * Adds transparency and activity-type changes to the shape operator for embedded shapes.
 */
package ch.veltavan.ivy.process.model.diagram.shape;

public interface EmbeddedDiagramShapeOperator extends DiagramShapeOperator {

  void setTransparent(boolean transparent);

  void changeActivityType(String activityType);

}
