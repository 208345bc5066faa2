/*
 * Adapts an Alternative gateway element for editing. Its condition map becomes an ordered list of
 * Condition objects, each pairing a PID with a raw expression, and setConditions writes an edited
 * list back into the element as a new Conditions value. The outgoing sequence flows are read once
 * at construction, and getFlow and getLabel look up targets among them.
 */
package ch.veltavan.ivy.process.config.gateway.alternative;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class AlternativeConfigurator extends AbstractProxyElementConfigurator<Alternative>
{
  /**
   * Script model registered under "conditions" in the constructor; ConditionValidator reuses it to
   * check each expression.
   */
  public final IvyScriptInscriptionModel scriptModel = this.scriptModelBuilder().toModel();
  /**
   * Outgoing flows read once in the constructor and searched by getFlow.
   */
  private final List<SequenceFlow> originalFlows;
  private LinkedList<Condition> conditions;

  public AlternativeConfigurator(Alternative processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    this.scriptingImpl.put("conditions", scriptModel);
    this.originalFlows = processElement.getOutgoing();

    PID parent = processElement.getRootProcess().getPid().getParent();
    // Each map key, a field id string, becomes a child PID of the root process PID's parent. List
    // order follows the map's iteration order.
    this.conditions = processElement.getConditions()
            .entrySet().stream()
            .map(e -> new Condition(parent.createChild(e.getKey()), e.getValue().getRawExpression()))
            .collect(Collectors.toCollection(LinkedList::new));
                         
  }

  public List<Condition> getConditions()
  {
    return conditions;
  }
  
  /**
   * Finds the outgoing flow whose PID equals targetPid and has a ConditionLabelProvider render it.
   * When no flow matches, the text is "!missing " followed by the target's field ids.
   */
  public String getLabel(Function<NodeElement, String> targetTypeNameFunction, PID targetPid)
  {
    return this.getFlow(targetPid)
    .map(new ConditionLabelProvider(targetTypeNameFunction)::getText)
    .orElse("!missing "+targetPid.getFieldIds());
  }

  public Optional<SequenceFlow> getFlow(PID targetPid)
  {
    return this.originalFlows.stream().filter(flow -> equalPid(flow.getPid(), targetPid))
            .findFirst();
  }

  private static boolean equalPid(PID p1, PID p2)
  {
    return Objects.equals(p1, p2);
  }
  
  /**
   * Stores the list and rebuilds the element's conditions, keyed by each PID's field ids in list
   * order.
   */
  public void setConditions(List<Condition> newConditions)
  {
    this.conditions = (LinkedList)newConditions;
    LinkedHashMap<String, IvyScriptExpression> map = 
            newConditions.stream()
            .collect(Collectors.toMap(c -> c.pid.getFieldIds(), c -> new IvyScriptExpression(c.expression()),(v, b) -> b, LinkedHashMap::new));
    this.processElement.setConditions(new Conditions(map));
  }
  
  public static class Condition
  {
    public final PID pid;
    public final String expression;

    public Condition(PID holder, String expression)
    {
      this.pid = holder;
      this.expression = expression;
    }

    public String expression()
    {
      return this.expression;
    }

  }
}
