/*
 * Collects which Ivy node class should represent each BPMN element type, keyed by EMF EClass, and
 * turns the collection into TypeFactory.NodeConverter instances. add and favourBpmnElements return
 * this so calls can be chained. A later add for the same EClass replaces the earlier class, since
 * the map holds one entry per key. toConverters yields one converter per entry in HashMap
 * iteration order, so callers get no defined order among them.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.bpmn2.Bpmn2Package;
import org.eclipse.emf.ecore.EClass;

public class PreferredTypeMappings
{
  private final Map<EClass, Class<? extends NodeElement>> preferredMappings = new HashMap<>();
  
  public PreferredTypeMappings add(EClass bpmNode, Class<? extends NodeElement> ivyNode)
  {
    preferredMappings.put(bpmNode, ivyNode);
    return this;
  }

  public PreferredTypeMappings favourBpmnElements()
  {
    // Registers the eight task types, each to its dedicated Ivy BPMN element class; calling add
    // afterwards can override any of them.
    add(Bpmn2Package.Literals.USER_TASK, UserBpmnElement.class);
    add(Bpmn2Package.Literals.MANUAL_TASK, ManualBpmnElement.class);
    add(Bpmn2Package.Literals.SCRIPT_TASK, ScriptBpmnElement.class);
    add(Bpmn2Package.Literals.RECEIVE_TASK, ReceiveBpmnElement.class);
    add(Bpmn2Package.Literals.SEND_TASK, SendBpmnElement.class);
    add(Bpmn2Package.Literals.BUSINESS_RULE_TASK, RuleBpmnElement.class);
    add(Bpmn2Package.Literals.SERVICE_TASK, ServiceBpmnElement.class);
    // TASK is its own key beside its subtype classes, so each specific task type keeps its own
    // target and plain TASK maps to the generic element.
    add(Bpmn2Package.Literals.TASK, GenericBpmnElement.class);
    return this;
  }

  public List<TypeFactory.NodeConverter> toConverters()
  {
    // Builds a new list on each call, so mappings added later do not appear in a list already
    // returned.
    List<TypeFactory.NodeConverter> converters = new ArrayList<>();
    for (var entry : this.preferredMappings.entrySet())
    {
      converters.add(new TypeFactory.NodeConverter(entry.getKey(), entry.getValue()));
    }
    return converters;
  }
}
