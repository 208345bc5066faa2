/*
 * Derives the case and task definitions that a request start would produce. It finds the start's
 * RequestStart element in its project, builds an IvyScript that declares the case configuration
 * and the task configuration, and runs it as the system user. The definitions are then read back
 * from the script variables caseDef and taskDef. An optional param object is bound to the script's
 * param variable, so that settings referring to it are evaluated against the given values.
 */
package ch.veltavan.ivy.casemap.runtime.internal.handler;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapProcessStartDefinition;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;

import jakarta.inject.Inject;

import java.util.stream.Collectors;

/**
 * Utility class to determine a task and case definition, based on
 * a RequestStart definition.
 */
public class CaseAndTaskDefinitionCreator
{
  private final BpmIvyScriptExecutor executor;

  /**
   * Resolved through the global injector, which supplies the BpmIvyScriptExecutor to the private
   * injected constructor.
   */
  public static CaseAndTaskDefinitionCreator getInstance()
  {
    return DiCore.getGlobalInjector().getInstance(CaseAndTaskDefinitionCreator.class);
  }

  @Inject
  private CaseAndTaskDefinitionCreator(BpmIvyScriptExecutor executor)
  {
    this.executor = executor;
  }

  public CaseMapProcessStartDefinition.CaseAndTaskDefinition create(IStartElement processStart)
  {
    // Delegates with a null param, so no caller value is supplied for the script's param variable.
    return create(processStart, null);
  }

  public CaseMapProcessStartDefinition.CaseAndTaskDefinition create(IStartElement processStart, Object param)
  {
    RequestStart requestStart = getRequestStart(processStart);
    IvyScriptCode taskAndCaseDefinitionScript = getTaskAndCaseDefinitionScript(requestStart, processStart);
    IvyScriptResult scriptResult = executeTaskAndCaseSetup(taskAndCaseDefinitionScript, param);
    // The casts rely on the built script defining caseDef and taskDef with these types; a non-null
    // value of another type raises ClassCastException.
    CaseDefinition caseDefinition = (CaseDefinition)scriptResult.getValueOfVariableName("caseDef");
    TaskDefinition taskDefinition = (TaskDefinition)scriptResult.getValueOfVariableName("taskDef");
    return new CaseMapProcessStartDefinition.CaseAndTaskDefinition(caseDefinition, taskDefinition);
  }

  private IvyScriptCode getTaskAndCaseDefinitionScript(RequestStart startElement, IStartElement processStart)
  {
    TaskConfig taskConfig = startElement.getTaskConfig();
    // For a start that is not triggerable, the start's roles become the task's responsible and the
    // delay is cleared. With roles Manager and Clerk, each name is quoted on its own, so the
    // script member expression is ["Manager", "Clerk"].
    if (!startElement.isTriggerable())
    {
      // With no roles, joining still emits its prefix and suffix, so the member expression becomes
      // [""] rather than an empty list.
      String membersFromAttribute = processStart.roles().stream()
              .map(ISecurityMember::getMemberName)
              .collect(Collectors.joining("\", \"", "\"", "\""));

      taskConfig = taskConfig.responsible(Responsible.forScriptMembers("["+membersFromAttribute+"]"));
      taskConfig = taskConfig.setDelay("");
    }

    // The script is built from the case configuration and the task service with the possibly
    // replaced task config; create then executes it and reads the variables it defines.
    return new IvyScriptCodeBuilder()
            .appendDefinition(startElement.getCaseConfig())
            .append(TaskService.of(startElement), taskConfig)
            .toScript();
  }

  private IvyScriptResult executeTaskAndCaseSetup(IvyScriptCode caseAndTaskDefinition, Object param)
  {
    // Runs as system with the param variable bound and macro expansion enabled, so macros inside
    // the case and task configuration are expanded during execution.
    return executor.asSystem()
            .forScript(caseAndTaskDefinition)
            .withValueForParamVariable(param)
            .withMacroExpansion()
            .execute();
  }

  private RequestStart getRequestStart(IStartElement processStart)
  {
    String pid = processStart.getProcessElementId();
    var startElement = IProjectProcessManager.of(processStart.getProcessModelVersion().project())
            .search()
            .pid(PID.of(pid))
            .type(RequestStart.class)
            .findOneDeep();
    // A missing start element becomes a CaseMapException naming the pid here, rather than a
    // NullPointerException later in create.
    if (startElement == null)
    {
      throw new CaseMapException("Process element with pid '"+pid+" not found.");
    }
    return startElement;
  }

}
