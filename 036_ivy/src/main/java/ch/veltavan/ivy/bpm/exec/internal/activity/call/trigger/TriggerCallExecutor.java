/*
 * Runs a trigger call. It maps the caller's data to the parameter of a resolved request start,
 * creates a new case and task for that start, and maps the created task back into the caller's
 * output. Control goes from execute through parameter mapping, then the task-and-case setup
 * script, then creation in the workflow session, and last the output mapping. Each step feeds the
 * next, so the order cannot change. Each script stage uses its own injected executor, and a
 * post-construct script runs later, when the task is created.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call.trigger;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.exec.internal.activity.call.CallTargetResolver;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

public class TriggerCallExecutor implements ISimpleActivityExecutor<TriggerCallConfig> {

  private static final Logger LOGGER = Logger.getPackageLogger(TriggerCallExecutor.class);
  /**
   * The task on whose behalf the new task and case are created; it is passed as creator to the
   * workflow session.
   */
  @Inject
  private ITask creatorTask;
  @Inject
  private CallTargetResolver callTargetResolver;
  @Inject
  private IWorkflowSession workflowSession;
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor outputMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor taskAndCaseSetupExecutor;
  /**
   * Resolved through a Provider only when the creation listener fires, and only when the
   * post-construct script is non-empty.
   */
  @Inject
  private Provider<BpmIvyScriptExecutor> postConstructExecutor;

  @Override
  public Object execute(TriggerCallConfig config, Object in, IBpmnExecutionContext context) {
    var callTargetSignature = config.callTarget();
    // A null or empty target makes the element a pass-through: the input comes back unchanged and
    // no task or case is created.
    if (callTargetSignature == null || callTargetSignature.isEmpty()) {
      return in;
    }

    var triggerStart = callTargetResolver.resolveTriggerStart(callTargetSignature);
    // A target that cannot be resolved is a system error that carries the signature as an
    // attribute.
    if (triggerStart == null) {
      throw BpmSystemErrorBuilder.create()
            .withMessage("Can't find call target: {0}")
            .withAttribute("callTargetSignature", callTargetSignature)
            .build();
    }
    // A deactivated trigger is only logged; execution goes on and still creates the task.
    if (!triggerStart.isTriggerable()) {
      LOGGER.error("The Request-Start {0} was called by a trigger, but the triggerable is deactivated.", triggerStart.getRequestPath().getUserFriendlyRequestPath());
    }

    var signature = triggerStart.getSignature();
    // The parameter must be built first, because both the setup script and the process data read
    // it.
    var param = createParameter(signature, config, in);
    var task = createTriggerTaskAndCase(callTargetSignature, triggerStart, param);
    // Output mapping runs last so that it can read the newly created task.
    return executeOutputMapping(config, task, in);
  }

  private Object createParameter(CallSignature signature, TriggerCallConfig config, Object in) {
    // The param variable declaration comes from the resolved start's signature, so it is prepended
    // here at run time; the element's own mapping lines follow it.
    var paramScript = new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(signature)
            .append(config.parameterMappingScript())
            .toScript();
    // Runs with the caller data bound as in and returns whatever the script leaves in param.
    var parameter = parameterMappingExecutor.forScript(paramScript)
            .withValueForInVariable(in)
            .execute()
            .getValueOfParamVariable();
    return parameter;
  }

  private IvyScriptResult executeTaskAndCaseSetup(Object param, IvyScriptCode caseAndTaskDefinition) {
    // Runs the case and task definition script with macros expanded and the trigger parameter
    // bound as param; the caller's in data is not bound here.
    return taskAndCaseSetupExecutor.forScript(caseAndTaskDefinition)
            .withMacroExpansion()
            .withValueForParamVariable(param)
            .execute();
  }

  private ITask createTriggerTaskAndCase(ProcessCallSignature callTargetSignature,
          RequestStart triggerStart, Object param) {
    var taskAndCaseDefinitionScript = getTaskAndCaseDefinitionScript(triggerStart);
    var scriptResult = executeTaskAndCaseSetup(param, taskAndCaseDefinitionScript);

    // Looked up before creation; throws if the workflow version has no start for this signature.
    var processStart = getProcessStart(triggerStart, callTargetSignature);
    var processData = createProcessData(param);
    // The setup script must define the variables caseDef and taskDef; a value of another type
    // fails these casts with ClassCastException.
    var caseDefinition = (CaseDefinition) scriptResult.getValueOfVariableName("caseDef");
    var taskDefinition = (TaskDefinition) scriptResult.getValueOfVariableName("taskDef");

    // Once the workflow creates the task, the listener runs the start's task config script with
    // the same param and the new task.
    taskDefinition.setCreationListener(newTask -> postConstruct(newTask, param, new IvyScriptCode(triggerStart.getTaskConfig().script())));

    return workflowSession.createTaskAndCase(creatorTask, processStart,
            processData, caseDefinition, taskDefinition);
  }

  private void postConstruct(ITask newTask, Object paramValue, IvyScriptCode postConstructScript) {
    // An empty script returns early, so no executor is fetched from the provider.
    if (postConstructScript.isEmpty()) {
      return;
    }
    // Runs as system, with param and the new task exposed as the variable task.
    postConstructExecutor.get()
      .withValueForParamVariable(paramValue)
      .withValueForVariable(newTask, "task")
      .forScript(postConstructScript)
      .asSystem()
      .execute();
  }

  private IvyScriptCode getTaskAndCaseDefinitionScript(RequestStart startElement) {
    // Case config definitions come first, then the task config through the start's task service,
    // giving the script that defines caseDef and taskDef.
    return new IvyScriptCodeBuilder()
            .appendDefinition(startElement.getCaseConfig())
            .append(TaskService.of(startElement), startElement.getTaskConfig())
            .toScript();
  }

  private IProcessData createProcessData(Object param) {
    var processData = workflowSession.createProcessData();
    // The parameter is stored under the standard param variable name, so the started process can
    // read it.
    processData.setValue(IvyScriptProcessVariables.PARAM.getVariableName(), param, true);
    return processData;
  }

  private Object executeOutputMapping(TriggerCallConfig config, ITask task, Object in) {
    // Binds the created task under the triggered-task variable; the returned out variable replaces
    // the caller's data.
    var out = outputMappingExecutor.forScript(config.outputMappingScript())
            .withValueForInVariable(in)
            .withValueForVariable(task, IvyScriptProcessVariables.TRIGGERED_TASK)
            .execute()
            .getValueOfOutVariable();
    return out;
  }

  private IProcessStart getProcessStart(RequestStart triggerStart, ProcessCallSignature callTargetSignature) {
    // Finds the workflow view of the process model version that owns the start's root process,
    // then looks up its start element by the trigger signature.
    var pmv = ProcessModelInternas.pmvOf(triggerStart.getRootProcess());
    var wpmv = WorkflowProcessModelVersion.of(pmv);
    var processStart = wpmv.findStartElementByTriggerSignature(callTargetSignature);
    if (processStart == null) {
      throw new IllegalStateException("Can't find process start for path '"+callTargetSignature.toString()+"'.");
    }
    return processStart;
  }
}
