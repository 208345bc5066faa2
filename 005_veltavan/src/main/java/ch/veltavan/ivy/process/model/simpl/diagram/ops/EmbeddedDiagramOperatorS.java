/*
 * Adds a way to change the activity type of an embedded subprocess to the shape operations
 * inherited from DiagramShapeOperatorS. The new type is written into the node's schema.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShapeOperator;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class EmbeddedDiagramOperatorS extends DiagramShapeOperatorS implements EmbeddedDiagramShapeOperator
{

  public EmbeddedDiagramOperatorS(DiagramShape shape, BaseProcess process)
  {
    super(shape, process);
  }

  @Override
  public void changeActivityType(Class<? extends EmbeddedProcessElement> newType)
  {
    // A null type is rejected before the schema is touched.
    API.checkParameterNotNull(newType, "newType");
    
    if (this.node instanceof NodeS schemaNode)
    {
      schemaNode.getSchema().type = newType;      
    }
  }

}
