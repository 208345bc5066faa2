/*
 * Sets the default output mapping for elements that produce scripted output: a mapping code that
 * only maps the outgoing variable from the incoming one. isCompatible narrows the ScriptableOutput
 * type check to inline events, gateways, task switch events, intermediate events and activities.
 * The variable names depend on the element: a Split writes "out1"; a Join, TaskSwitchEvent or
 * TaskSwitchGateway reads "in1"; every other element uses "out" and "in".
 */
package ch.veltavan.ivy.process.model.service.defaults.mapping;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.Arrays;
import java.util.List;

public class OutMappingRule extends DefaultInscriptionService.TypedDefaultValueRule<ScriptableOutput>
{
  /**
   * Error starts, boundary events and dialog event starts count as inline events here. Membership
   * is tested with isInstance, so subclasses of these types match as well.
   */
  private static final List<Class<? extends BaseElement>> INLINE_EVENTS =
          Arrays.asList(ErrorStartEvent.class, BoundaryEvent.class, DialogEventStart.class);

  public OutMappingRule()
  {
    super(ScriptableOutput.class);
  }

  @Override
  public boolean isCompatible(BaseElement element)
  {
    // Both the superclass's ScriptableOutput check and one of the kinds below must hold. A
    // ScriptableOutput that is none of these kinds gets no default from this rule.
    if (super.isCompatible(element))
    {
      if (isInlineEvent(element))
      {
        return true;
      }
      if (isGateway(element))
      {
        return true;
      }
      if (element instanceof IntermediateEvent)
      {
        return true;
      }
      return element instanceof Activity;
    }
    return false;
  }

  private static boolean isInlineEvent(BaseElement element)
  {
    return INLINE_EVENTS.stream().anyMatch(inline -> inline.isInstance(element));
  }

  private static boolean isGateway(BaseElement element)
  {
    if (element instanceof TaskSwitchEvent)
    {
      return true;
    }
    return element instanceof Gateway;
  }

  @Override
  public void setStaticDefaults(ScriptableOutput element)
  {
    MappingCode defaultMapping = getDefault(element);
    element.setOutput(defaultMapping);
  }

  /**
   * Returns the default without changing the element. For example, a Split yields mapOnly("out1",
   * "in"), a Join yields mapOnly("out", "in1"), and an ordinary activity yields mapOnly("out",
   * "in").
   */
  public MappingCode getDefault(ScriptableOutput element)
  {
    return MappingCode.mapOnly(outName(element), inName(element));
  }

  private static String outName(ScriptableOutput element)
  {
    if (element instanceof Split)
    {
      return Variables.OUT1;
    }
    return Variables.OUT;
  }

  private static String inName(ScriptableOutput element)
  {
    if (element instanceof Join
     || element instanceof TaskSwitchEvent
     || element instanceof TaskSwitchGateway)
    {
      return Variables.IN1;
    }
    return Variables.IN;
  }

  static private interface Variables
  {
    String IN = "in";
    String IN1 = "in1";
    String OUT = "out";
    String OUT1 = "out1";
  }
}
