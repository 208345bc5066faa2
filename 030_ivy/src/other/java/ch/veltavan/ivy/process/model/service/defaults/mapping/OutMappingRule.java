/*
 * Gives output-scriptable elements a default output mapping: one assignment to the output
 * variable. Its right-hand side is the project's default action table inscription applied to the
 * input variable. isCompatible narrows the ScriptableOutput type check to inline events, task
 * switch events, gateways, intermediate events and activities. setDefault stores the mapping that
 * getDefault builds.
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
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.Arrays;
import java.util.List;

public class OutMappingRule extends DefaultInscriptionService.TypedDefaultValueRule<ScriptableOutput>
{
  /**
   * These are matched with isInstance, so subclasses of the listed event types also qualify.
   */
  private static final List<Class<? extends BaseElement>> INLINE_EVENTS = Arrays.asList(
          ErrorStartEvent.class, BoundaryEvent.class, DialogEventStart.class);

  public OutMappingRule()
  {
    super(ScriptableOutput.class);
  }

  @Override
  public boolean isCompatible(BaseElement element)
  {
    // Elements that fail the base type check are rejected before any narrower test runs. A
    // ScriptableOutput that matches none of the listed kinds is rejected as well.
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
    // Task switch events are accepted here together with gateways.
    if (element instanceof TaskSwitchEvent)
    {
      return true;
    }
    return element instanceof Gateway;
  }

  @Override
  public void setDefault(ScriptableOutput element)
  {
    MappingCode defaultMapping = getDefault(element);
    element.setOutput(defaultMapping);
  }

  public MappingCode getDefault(ScriptableOutput element)
  {
    // A new ScriptPreferences is read on every call, so a changed preference applies to the next
    // default. The element must already belong to a root process that has a project.
    ScriptPreferences preferences = new ScriptPreferences(element.getRootProcess().getProject());
    String assignment = preferences.getDefaultTableInscription().getInscription(inName(element));
    // For example, a Split assigns to out1 from the inscription built on the standard IN variable,
    // while a Join assigns to the standard OUT variable from the inscription built on in1.
    return MappingCode.mapOnly(outName(element), assignment);
  }

  private static String outName(ScriptableOutput element)
  {
    if (element instanceof Split)
    {
      return "out1";
    }
    return IvyScriptProcessVariables.OUT.getVariableName();
  }

  private static String inName(ScriptableOutput element)
  {
    if (element instanceof Join || element instanceof TaskSwitchEvent || element instanceof TaskSwitchGateway)
    {
      return "in1";
    }
    return IvyScriptProcessVariables.IN.getVariableName();
  }

}
