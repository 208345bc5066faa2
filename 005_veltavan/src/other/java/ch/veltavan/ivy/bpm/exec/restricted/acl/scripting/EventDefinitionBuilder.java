/*
 * Generates ivy-Script that declares a variable holding a new IntermediateEventDefinition and
 * fills it from an event id and a timeout configuration. The static entry point builds a one-shot
 * instance, runs create() to append imports, the declaration and the setter calls in a fixed
 * order, and returns the accumulated script. The last line removes a calendar override through a
 * variable that the task-definition script declares, so this script is only complete when placed
 * after that one.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * Builds the ivy-Script for the configuration of an Intermediate event.
 */
public class EventDefinitionBuilder {
	private static final String INTERMEDIATE_EVENT_TIMEOUT_ACTION = "IntermediateEventTimeoutAction";
	/**
	 * Public because TaskDefinitionBuilder passes this same name to
	 * setIntermediateEventDefinition, so both scripts must agree on it.
	 */
	public static final String EVENT_DEF_VAR = "eventDef";

	private final ObjectInvocationScriptBuilder eventDef;
	private final IvyScriptExpression eventId;
	private final IntermediateEventTimeout timeout;

	public  static IvyScriptCode buildDefinitionFor(IvyScriptExpression eventId,
	        IntermediateEventTimeout intermediateEventTimeout) {
		EventDefinitionBuilder eventDef = new EventDefinitionBuilder(eventId, intermediateEventTimeout);
		eventDef.create();
		return eventDef.toScript();
	}
	
	private EventDefinitionBuilder(IvyScriptExpression eventId,
            IntermediateEventTimeout intermediateEventTimeout) {
		this.eventId = eventId;
		timeout = intermediateEventTimeout;
		eventDef = new ObjectInvocationScriptBuilder(EVENT_DEF_VAR);
	}

	private void create() {
		declareVariables();

		appendTimeoutPeriod();
		appendTimeoutStartTaskElementPid();
		appendEventIdentifier();
		appendTimeoutAction();
		
		// Refers to the calendarProxy variable declared by TaskDefinitionBuilder.declareVariables,
		// which must already be in the surrounding script.
		TaskDefinitionBuilder.appendRemoveCalendarOverride(eventDef);
	}

    private void declareVariables() {
		eventDef.append("import ch.veltavan.ivy.workflow.IntermediateEventDefinition;")
				.append("import ch.veltavan.ivy.workflow."+INTERMEDIATE_EVENT_TIMEOUT_ACTION+";")
				.append("IntermediateEventDefinition " + EVENT_DEF_VAR + ";")
				.append(EVENT_DEF_VAR + " = new IntermediateEventDefinition();");
	}

    private void appendEventIdentifier() {
        if (eventId.isNotEmpty()) {
			eventDef.callSetter("setEventIdentifier",	eventId);
		}
	}

	private void appendTimeoutAction() {
		eventDef.callSetter("setTimeoutAction",
		        INTERMEDIATE_EVENT_TIMEOUT_ACTION+"."+timeout.getAction().toString());
	}

	private void appendTimeoutPeriod() {
		if (timeout.getTime().isNotEmpty()) {
            // Scales the expression's value by 1000, so an expression evaluating to 30 sets a
            // period of 30000.
            eventDef.callSetter("setTimeoutPeriod", "1000 * (" + timeout.getTime() + ").toNumber()");
		}
	}

	private void appendTimeoutStartTaskElementPid() {
		if (timeout.getException().hasExceptionStart()) {
		    // Emits a quoted string literal, so a target X becomes "X-buffer" in the script.
		    eventDef.callSetter("setTimeoutStartTaskElementPid", "\"" + timeout.getException().getTarget().toString() + "-buffer\"");
		}
	}

    public IvyScriptCode toScript() {
        return eventDef.toScript();
    }
}
