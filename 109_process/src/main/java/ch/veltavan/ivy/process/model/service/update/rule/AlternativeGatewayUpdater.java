/*
 * Rekeys the conditions of an alternative gateway after a copy or move. The conditions are keyed
 * by the field ids of the gateway's outgoing flows. While the old gateway is still intact,
 * getElementUpdater resolves each key to the PID of the node that flow really reaches, looking
 * through embedded events into and out of embedded processes. The returned updater then looks up,
 * for each condition, the flow in the new model that leads to that node and stores the condition
 * under that flow's field id. It tries a copied target first, then a target reached through an
 * embedded end, then an unchanged target.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Checks an Exclusive gateway to be connected not to the same element as the
 * old but instead connected to a new but the same node.
 */
public final class AlternativeGatewayUpdater extends ElementUpdaterRule<Alternative>
{
  public AlternativeGatewayUpdater()
  {
    super(Alternative.class);
  }

  @Override
  public ElementUpdater<Alternative> getElementUpdater(Alternative oldGateway)
  {
    var oldConditions = oldGateway.getConditions();
    var oldOuts = oldGateway.getOutgoing();
    // A key whose flow is missing, or whose flow has no target, gets no entry here; the updater
    // later skips that condition.
    var oldTargets = oldConditions.conditions().keySet().stream()
            // nested events may have a beautified field ID
            .flatMap(fieldId -> oldTarget(oldOuts, fieldId)
                    .map(pid -> Map.entry(fieldId, pid))
                    .stream())
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    // The context may give no new gateway, because getNewElement returns null when none is found;
    // the old gateway is then rewritten in place, and altInUpdate records this for the last
    // fallback.
    return (newElement, context) -> {
      Alternative newGateway = newElement;
      boolean altInUpdate = true;
      if (newGateway == null)
      {
        newGateway = oldGateway;
        altInUpdate = false;
      }

      var newConditions = new LinkedHashMap<String, IvyScriptExpression>();
      for (var entry : oldConditions.entrySet())
      {
        var condition = entry.getValue();
        // Any oldTargets key that ends with the condition key matches, so a key always matches
        // itself; the first match in map order wins.
        var match = oldTargets.entrySet().stream()
                .map(Map.Entry::getKey)
                .filter(old -> old.endsWith(entry.getKey()))
                .findFirst();
        if (match.isEmpty())
        {
          // was a new condition on update
          continue;
        }
        var oldTarget = oldTargets.get(match.get());
        // The target was part of the copied elements.
        NodeElement newNode = context.getNewElement(oldTarget);
        if (newNode != null)
        {

          // If none of the copy's incoming flows comes from the new gateway, the condition is
          // dropped.
          var newPid = findNewTarget(newGateway, newNode);
          if (newPid.isPresent())
          {
            newConditions.put(newPid.get(), condition);
          }
          continue;
        }
        // The target was not copied, and the gateway now reaches it through an embedded end
        // connected to that outer element.
        var outer = targetRemainedOutside(newGateway, oldTarget);
        if (outer.isPresent())
        {
          newConditions.put(outer.get(), condition);
          continue;
        }
        // The gateway's new flow still ends directly at the old target pid.
        var inner = targetWasOutside(newGateway, oldTarget);
        if (inner.isPresent())
        {
          newConditions.put(inner.get(), condition);
          continue;
        }
        // A condition that matched nothing is kept under its old key only when the gateway was
        // rewritten in place.
        if (!altInUpdate)
        {
          // Only use the 'old' condition/target combination if the gateway is not updated.
          newConditions.put(entry.getKey(), condition);
        }
      }
      // The whole condition map is replaced, so any condition that was not put above is removed.
      newGateway.setConditionsUnchecked(new Conditions(newConditions));
    };
  }

  private Optional<String> targetRemainedOutside(Alternative newGateway, PID oldTarget)
  {
    return newGateway.getOutgoing().stream()
            .filter(flow -> leadsToOuter(flow, oldTarget))
            .findAny()
            .map(BaseElement::getPid)
            .map(PID::getFieldIds);
  }

  private Optional<String> targetWasOutside(Alternative newGateway, PID oldTarget)
  {
    return newGateway.getOutgoing().stream()
            .filter(flow -> Objects.equals(oldTarget, flow.getTarget().getPid()))
            .findAny()
            .map(BaseElement::getPid)
            .map(PID::getFieldIds);
  }

  /**
   * Only a target that is an embedded end can lead to an outer element.
   */
  private static boolean leadsToOuter(SequenceFlow flow, PID oldTarget)
  {
    if (flow.getTarget() instanceof EmbeddedEnd end)
    {
      var outer = end.getConnectedOuterProcessElement();
      if (outer == null)
      {
        return false;
      }
      return Objects.equals(oldTarget, outer.getPid());
    }
    return false;
  }

  private static Optional<String> findNewTarget(Alternative newGate, NodeElement newNode)
  {
    return newNode.getIncoming().stream()
            .map(in -> matches(newGate, in))
            .filter(Objects::nonNull)
            .map(source -> source.getPid().getFieldIds())
            .findAny();
  }

  /**
   * Returns the flow whose field id should key the condition, or null if the incoming flow is not
   * from this gateway.
   */
  private static SequenceFlow matches(Alternative newGate, SequenceFlow in)
  {
    var source = in.getSource();
    if (source instanceof EmbeddedEvent evt)
    {
      // A flow arriving from an embedded event stands for the outer flow into the embedded
      // process, which may be null. It only counts if that outer flow starts at this gateway.
      var outerFlow = evt.getConnectedOuterSequenceFlow();
      return outerFlow != null && newGate.equals(outerFlow.getSource()) ? outerFlow : null;
    }
    // A plain flow that starts directly at the gateway.
    if (source.equals(newGate))
    {
      return in;
    }
    return null;
  }

  /**
   * Uses the first old outgoing flow whose field ids equal the condition key.
   */
  private static Optional<PID> oldTarget(List<SequenceFlow> oldOuts, String fieldIds)
  {
    return oldOuts.stream()
            .filter(out -> out.getPid().getFieldIds().equals(fieldIds))
            .map(AlternativeGatewayUpdater::getTargetAwareOfInnerEvent)
            .filter(Objects::nonNull)
            .map(AlternativeGatewayUpdater::getTargetAwareOfWrapperProcess)
            .map(BaseElement::getPid)
            .findFirst();
  }

  /**
   * A flow into an embedded process really leads to the target of the inner event's first outgoing
   * flow; an inner event without outgoing flows falls back to the flow's own target.
   */
  private static NodeElement getTargetAwareOfInnerEvent(SequenceFlow flow)
  {
    Optional<EmbeddedEvent> target = flow.getEmbeddedTarget();
    if (target.isPresent())
    {
      var inner = target.get();
      var outs = inner.getOutgoing();
      if (!outs.isEmpty())
      {
        return outs.get(0).getTarget();
      }
    }
    return flow.getTarget();
  }

  /**
   * An embedded event that leads out of the embedded process stands for the outer element it is
   * connected to, if there is one.
   */
  private static NodeElement getTargetAwareOfWrapperProcess(NodeElement node)
  {
    if (node instanceof EmbeddedEvent evt)
    {
      var outer = evt.getConnectedOuterProcessElement();
      if (outer != null)
      {
        return outer;
      }
    }
    return node;
  }
}
