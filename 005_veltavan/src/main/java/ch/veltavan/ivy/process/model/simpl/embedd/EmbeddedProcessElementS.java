/*
 * Process element backed by a node whose schema must be an EmbeddedNodeSchema. It gives typed
 * access to that schema, to the process embedded inside it, and to its diagram shape. Because it
 * implements every BPMN activity interface, the bpmn subclasses add only a type.
 */
package ch.veltavan.ivy.process.model.simpl.embedd;

import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

public class EmbeddedProcessElementS extends NodeS implements EmbeddedProcessElement,
        GenericBpmnElement,
        UserBpmnElement,
        ManualBpmnElement,
        ScriptBpmnElement,
        ReceiveBpmnElement,
        RuleBpmnElement,
        SendBpmnElement,
        ServiceBpmnElement
{
  public EmbeddedProcessElementS(ProcessNode node)
  {
    super(node);
    // Runs after super(node), so any element built from a non-embedded schema fails at once with
    // IllegalArgumentException; a null schema also fails, and the message then ends in null.
    verifyType(node.schema());
  }

  private static void verifyType(NodeSchema n)
  {
    if (!(n instanceof EmbeddedNodeSchema))
    {
      throw new IllegalArgumentException("Expected element schema of "
              + "type "+EmbeddedNodeSchema.class.getSimpleName()+" but was "+n);
    }
  }

  @Override
  public EmbeddedNodeSchema getSchema()
  {
    return (EmbeddedNodeSchema)this.schema;
  }

  @Override
  public EmbeddedProcess getEmbeddedProcess()
  {
    // A new EmbeddedProcessS is built on each call from this element and its parent, so callers
    // get separate objects, not a cached one.
    return new EmbeddedProcessS(parent, this);
  }

  @Override
  public EmbeddedDiagramShape getShape()
  {
    // Looks this element up in the parent process's diagram; if that diagram gives another shape
    // type, the cast throws ClassCastException.
    return (EmbeddedDiagramShape) getParentProcess()
            .getDiagram().getShape(this);
  }

}
