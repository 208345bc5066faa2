/*
 * Produces IvyScript that declares an IntermediateEventDefinition in the variable eventDef and
 * configures it from an event identifier expression and a timeout setting. The single static entry
 * point builds an instance and runs create. create first writes the imports and the declaration,
 * then the optional setters in a fixed order. It ends by removing the calendar override through
 * TaskDefinitionBuilder on the same target. EVENT_DEF_VAR is public and names the variable that
 * the generated script declares.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class EventDefinitionBuilder
{

  private static final String INTERMEDIATE_EVENT_TIMEOUT_ACTION = "IntermediateEventTimeoutAction";

  public static final String EVENT_DEF_VAR = "eventDef";

  private final ObjectInvocationScriptBuilder eventDef;
  private final IvyScriptExpression eventId;
  private final IntermediateEventTimeout timeout;

  public static IvyScriptCode buildDefinitionFor(IvyScriptExpression eventId,
          IntermediateEventTimeout intermediateEventTimeout)
  {
    var eventDef = new EventDefinitionBuilder(eventId, intermediateEventTimeout);
    eventDef.create();
    return eventDef.toScript();
  }
  
  private EventDefinitionBuilder(IvyScriptExpression eventId,
          IntermediateEventTimeout intermediateEventTimeout)
  {
    this.eventId = eventId;
    this.timeout = intermediateEventTimeout;
    this.eventDef = new ObjectInvocationScriptBuilder(EVENT_DEF_VAR);
  }
  
  private void create()
  {
    declareVariables();
    appendTimeoutPeriod();
    appendTimeoutStartTaskElementPid();
    appendEventIdentifier();
    appendTimeoutAction();
    TaskDefinitionBuilder.appendRemoveCalendarOverride(eventDef);
  }
  
  private void declareVariables()
  {
    // The declaration must come before every setter. The second import lets setTimeoutAction use
    // the short enum name.
    eventDef.append("import ch.veltavan.ivy.workflow.IntermediateEventDefinition;")
            .append("import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;")
            .append("IntermediateEventDefinition eventDef;")
            .append("eventDef = new IntermediateEventDefinition();");
  }

  private void appendEventIdentifier()
  {
    if (eventId.isNotEmpty())
    {
      eventDef.callSetter("setEventIdentifier", eventId);
    }
  }

  private void appendTimeoutAction()
  {
    // Always emitted. For an action X the result is
    // eventDef.setTimeoutAction(IntermediateEventTimeoutAction.X);.
    eventDef.callSetter("setTimeoutAction", INTERMEDIATE_EVENT_TIMEOUT_ACTION + "." + timeout.getAction().toString());
  }

  private void appendTimeoutPeriod()
  {
    if (timeout.getTime().isNotEmpty())
    {
      // A time expression 30 gives eventDef.setTimeoutPeriod(1000 * (30).toNumber());. The
      // parentheses keep a compound expression such as a+b together before toNumber and the
      // multiplication.
      eventDef.callSetter("setTimeoutPeriod", "1000 * (" + timeout.getTime() + ").toNumber()");
    }
  }

  private void appendTimeoutStartTaskElementPid()
  {
    if (timeout.getException().hasExceptionStart())
    {
      // Written only when an exception start exists. The target's text plus "-buffer" is emitted
      // as a quoted string literal.
      eventDef.callSetter("setTimeoutStartTaskElementPid",
              "\"" + timeout.getException().getTarget().toString() + "-buffer\"");
    }
  }

  public IvyScriptCode toScript()
  {
    return eventDef.toScript();
  }

}
