/*
 * Runs a trigger activity, which starts a new task and case for a request start instead of running
 * a sub-process inline. The signature is resolved to a RequestStart, and the caller's data is
 * mapped into a param value. A script built from the start's case and task configuration then
 * produces the case and task definitions. The workflow session creates the task and case with that
 * param stored as process data, and a creation listener runs the task configuration script as
 * system on the new task. Last, the output mapping runs with the created task exposed, and its out
 * value is returned right away.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call.trigger;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.internal.activity.call.CallTargetResolver;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.internal.element.StartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

public class TriggerCallExecutor implements ISimpleActivityExecutor<TriggerCallConfig>
{
  private static final Logger LOGGER = Logger.getPackageLogger(TriggerCallExecutor.class);
  
  @Inject
  private Project project;
  /**
   * Passed to the workflow session as the task that creates the new task and case.
   */
  @Inject
  private ITask creatorTask;

  @Inject
  private IWorkflowSession workflowSession;
  
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor outputMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor taskAndCaseSetupExecutor;
  /**
   * A provider, so each post-construct run gets its executor from it rather than a shared injected
   * instance.
   */
  @Inject
  private Provider<BpmIvyScriptExecutor> postConstructExecutor;

  
  @Override
  public Object execute(TriggerCallConfig config, Object in, IBpmnExecutionContext context)
  {
    ProcessCallSignature callTargetSignature = config.callTarget();
    if (callTargetSignature == null || callTargetSignature.isEmpty())
    {
      // With no target, the caller's data passes through unchanged and no task is created.
      return in;      
    }
    ProjectProcess projectProcess = CallTargetResolver.getProcess(project, callTargetSignature);
    if (projectProcess == null)
    {
      throw createCantFindCallTargetException(callTargetSignature);
    }
    
    RequestStart triggerStart = CallTargetResolver.getRequestStart(callTargetSignature, projectProcess.process());
    if (triggerStart == null)
    {
      throw createCantFindCallTargetException(callTargetSignature);
    }
    // A start whose trigger switch is off is only logged; the task is still created.
    if (!triggerStart.isTriggerable())
    {
      LOGGER.error("The Request-Start {0} was called by a trigger, "
              + "but the triggerable is deactivated.", 
              triggerStart.getRequestPath().getUserFriendlyRequestPath());
    }
    
    CallSignature signature = triggerStart.getSignature();
    Object param = createParameter(signature, config, in);
    
    // The process's own project is passed on, since the start element is looked up in that
    // project's workflow model.
    ITask task = createTriggerTaskAndCase(projectProcess.project(), callTargetSignature, triggerStart, param);
    
    return executeOutputMapping(config, task, in);
  }

  private BpmError createCantFindCallTargetException(ProcessCallSignature callTargetSignature)
  {
    return BpmSystemErrorBuilder
            .create()
            .withMessage("Can't find call target: {0}")
            .withAttribute("callTargetSignature", callTargetSignature)
            .build();
  }

  private Object createParameter(CallSignature signature, TriggerCallConfig config, Object in)
  {
    var paramScript = new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(signature)
            .append(config.parameterMappingScript())
            .toScript();
    return parameterMappingExecutor
            .forScript(paramScript)
            .withValueForInVariable(in)
            .execute()
            .getValueOfParamVariable();
  }

  private IvyScriptResult executeTaskAndCaseSetup(Object param, IvyScriptCode caseAndTaskDefinition)
  {
    // Macro expansion is enabled, and only the param value is bound, so the definition script
    // builds its case and task definitions from param alone.
    return taskAndCaseSetupExecutor.forScript(caseAndTaskDefinition)
            .withMacroExpansion()
            .withValueForParamVariable(param)
            .execute();
  }

  private ITask createTriggerTaskAndCase(Project processProject, ProcessCallSignature callTargetSignature,
          RequestStart triggerStart, Object param)
  {
    IvyScriptCode taskAndCaseDefinitionScript = getTaskAndCaseDefinitionScript(triggerStart);
    IvyScriptResult scriptResult = executeTaskAndCaseSetup(param, taskAndCaseDefinitionScript);
    
    IProcessStart processStart = getProcessStart(processProject, callTargetSignature);
    IProcessData processData = createProcessData(param);
    // The definition script is expected to leave caseDef and taskDef variables behind, read here
    // by name.
    CaseDefinition caseDefinition = (CaseDefinition)scriptResult.getValueOfVariableName("caseDef");
    TaskDefinition taskDefinition = (TaskDefinition)scriptResult.getValueOfVariableName("taskDef");
    // The listener defers the task config script until the session has created the task, so the
    // script can work on that task.
    taskDefinition.setCreationListener(newTask -> 
      postConstruct(
              newTask, 
              param, 
              new IvyScriptCode(triggerStart.getTaskConfig().script())));
    
    // The session receives the param both as process data and inside the definitions the script
    // produced.
    return workflowSession.createTaskAndCase(creatorTask, processStart, processData, caseDefinition, taskDefinition);
  }

  private void postConstruct(ITask newTask, Object paramValue, IvyScriptCode postConstructScript)
  {
    // A start without a task config script needs no post-construct step.
    if (postConstructScript.isEmpty())
    {
      return;
    }
    postConstructExecutor.get()
            .withValueForParamVariable(paramValue)
            .withValueForVariable(newTask, "task")
            .forScript(postConstructScript)
            .asSystem()
            .execute();
  }

  private IvyScriptCode getTaskAndCaseDefinitionScript(RequestStart startElement)
  {
    // The case definition comes first, then the task config as seen by the start's task service.
    return new IvyScriptCodeBuilder()
            .appendDefinition(startElement.getCaseConfig())
            .append(TaskService.of(startElement), startElement.getTaskConfig())
            .toScript();
  }

  private IProcessData createProcessData(Object param)
  {
    IProcessData processData = workflowSession.createProcessData();
    // The param is stored under the standard param variable name, so the started process can read
    // it back.
    processData.setValue(IvyScriptProcessVariables.PARAM.getVariableName(), param, true);
    return processData;
  }

  private Object executeOutputMapping(TriggerCallConfig config, ITask task, Object in)
  {
    // The created task is exposed under the triggered-task variable name, so the output script can
    // keep a reference to it.
    return outputMappingExecutor.forScript(config.outputMappingScript())
            .withValueForInVariable(in)
            .withValueForVariable(task, IvyScriptProcessVariables.TRIGGERED_TASK)
            .execute()
            .getValueOfOutVariable();
  }
  
  private static IProcessStart getProcessStart(Project project, ProcessCallSignature callTargetSignature)
  {
    // The start is looked up by trigger signature in the workflow model version of the target
    // project; when none exists, an IllegalStateException is raised rather than a BpmError.
    StartElement processStart = WorkflowProcessModelVersion.of(project)
            .findStartElementByTriggerSignature(callTargetSignature);
    if (processStart == null)
    {
      throw new IllegalStateException("Can't find process start for path '"+callTargetSignature.toString()+"'.");
    }
    return processStart;
  }
}
