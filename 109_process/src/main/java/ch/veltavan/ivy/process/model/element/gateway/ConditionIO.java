package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Keeps a Conditions map in step with the outgoing flows. The flows are read from the supplier
 * again on every call, so the result always reflects the current flows.
 */
public class ConditionIO
{
  private final Supplier<List<SequenceFlow>> outs;

  public ConditionIO(Supplier<List<SequenceFlow>> outs)
  {
    this.outs = outs;
  }

  /**
   * Adds an empty expression for each outgoing flow that has no condition yet. Existing conditions
   * are kept unchanged.
   */
  public Conditions addEmpty(Conditions conditions)
  {
    Conditions newConditions = conditions;
    for (PID id : outPids().toList())
    {
      // putIfAbsent returns the result, so it is carried into the next round.
      newConditions = newConditions.putIfAbsent(id, IvyScriptExpression.EMPTY);
    }
    return newConditions;
  }

  /**
   * Removes all {@link IvyScriptExpression} that are empty and do not point to an outgoing {@link SequenceFlow}.
   * Nothing is removed if there are no outgoing flows.
   * @param conditions the conditions that are to be cleaned
   * @return the cleaned conditions
   */
  public Conditions cleanEmpty(Conditions conditions)
  {
    LinkedHashMap<String, IvyScriptExpression> map = conditions.conditions();
    // Iterates over a copy of the keys, because removing from map while streaming its own key set
    // would fail.
    List<String> lostFlows = new LinkedList<>(map.keySet().stream().toList());
    // Keys are compared as field id strings, not as PIDs.
    List<String> outs = outPids().map(PID::getFieldIds).toList();
    // With no outgoing flows every key would look lost, so nothing is removed.
    if (!outs.isEmpty())
    {
      lostFlows.stream()
        .filter(Predicate.not(outs::contains))
        .filter(lostFlow -> map.get(lostFlow).isEmpty())
        .forEach(map::remove);
    }
    return new Conditions(map);
  }

  private Stream<PID> outPids()
  {
    return outs.get().stream().map(BaseElement::getPid);
  }

}
