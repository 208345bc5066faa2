/*
 * Wraps a ZObject as an activity that holds an embedded process, and is the one implementation
 * behind every BPMN activity interface it declares. The embedded process comes from the wrapped
 * object, and the shape comes from the containing diagram. Incoming and outgoing flows both come
 * from one scan. The scan gathers the flows on each gate field of the element's class, then keeps
 * those whose target or source equals this element. Each call rebuilds its result, and nothing is
 * cached between calls.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.EmbeddedProcessZ;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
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

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class EmbeddedProcessElementZ extends ProcessElementZ
    implements EmbeddedProcessElement,
               GenericBpmnElement,
               UserBpmnElement,
               ManualBpmnElement,
               ScriptBpmnElement,
               ReceiveBpmnElement,
               RuleBpmnElement,
               SendBpmnElement,
               ServiceBpmnElement
{
  public EmbeddedProcessElementZ(ZObject object)
  {
    super(object);
  }

  @Override
  public EmbeddedProcess getEmbeddedProcess()
  {
    // A new EmbeddedProcessZ is built over the same wrapped object on every call, so two calls
    // return distinct instances.
    return new EmbeddedProcessZ(legacyZObject);
  }
  
  @Override
  public EmbeddedDiagramShape getShape()
  {
    // Looks the shape up in the diagram that contains this element, and the cast assumes it is an
    // EmbeddedDiagramShape there.
    return (EmbeddedDiagramShape) super.getShape();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<SequenceFlow> getOutgoing()
  {
    // Keeps the flows whose source equals this element. The result is a fresh list on each call,
    // in gate-field order, and empty when no gate has a flow.
    List<SequenceFlow> outgoing = new ArrayList<>();
    for (SequenceFlow sequenceFlow : getConnectedSequenceFlows())
    {
      if (sequenceFlow.getSource().equals(this))
      {
        outgoing.add(sequenceFlow);
      }
    }
    return outgoing;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<SequenceFlow> getIncoming()
  {
    // Same scan as getOutgoing, filtered on the target side instead.
    List<SequenceFlow> incoming = new ArrayList<>();
    for (SequenceFlow sequenceFlow : getConnectedSequenceFlows())
    {
      if (sequenceFlow.getTarget().equals(this))
      {
        incoming.add(sequenceFlow);
      }
    }
    return incoming;
  }

  /** Collects the sequence flows attached to any gate field of this element. */
  private List<SequenceFlow> getConnectedSequenceFlows()
  {
    List<SequenceFlow> sequenceFlows = new ArrayList<>();
    for (ZField field : legacyZField.getZClass().fields())
    {
      // Only fields whose class is a GateZClass contribute, so an element without gate fields
      // yields an empty list.
      if (field.getZClass() instanceof GateZClass)
      {
        sequenceFlows.addAll(getSequenceFlowsConnectedTo(field.getFieldIdentifier()));
      }
    }
    return sequenceFlows;
  }
}
