/*
 * Validates a project about to be redeployed onto an existing process model version, so that
 * process elements used by that version's tasks still exist in the project and, for task switches,
 * still have matching arcs. execute gets the target version and runs four checks in turn: task
 * switches, expiry starts, signal boundary events and intermediate events. Each check looks up
 * elements by PID through findElement and reports a missing element as an ERROR issue on the
 * shared validation context. Task switch gateways are also compared arc by arc with the recorded
 * join paths, task ends and fired starts. A closing WARNING is added when any task switch or
 * intermediate event is in use.
 */
package ch.veltavan.ivy.process.internal.deploy;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.deployment.restricted.ValidationIssue;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.TaskElementKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Checks whether those process elements still exists that are reference by tasks.
 */
public class UsedTaskElementExistenceCheck extends AbstractValidationChecker
{
  /**
   * Passes the checker's id, display name and description to the superclass.
   */
  public UsedTaskElementExistenceCheck()
  {
    super("taskelement.check", "Check task elements", "Checks that the process elements that are references by tasks still exists in the project");
  }

  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor)
          throws ResourceDataModelException
  {
    // The finally block closes the progress monitor on every exit, including the early return when
    // there is no target version and any thrown ResourceDataModelException.
    try
    {
      progressMonitor.beginTask("Check task elements", 300);
      progressMonitor.subTask("");

      Optional<IProcessModelVersion> targetPmv = context.getTargetProcessModelVersion();
      // Without a target version there is nothing to compare the project against, so no check runs
      // and no issue is reported.
      if (!targetPmv.isPresent())
      {
        return;
      }

      IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(targetPmv.get());
      
      // Only the task switch and intermediate event checks feed the flag. Expiry starts and signal
      // boundary events report their own errors but never trigger the closing warning. The
      // intermediate event check runs whatever the first result is, because it is a separate
      // statement.
      boolean pmvAlreadyUsesTasks = checkUsedTaskSwitches(projectToDeploy, wfPmv, context);
      checkUsedTaskExpiryStarts(projectToDeploy, wfPmv, context);
      checkUsedTaskSignalBoundaryEvent(projectToDeploy, wfPmv, context);
      pmvAlreadyUsesTasks |= checkUsedIntermediateEvents(projectToDeploy, wfPmv, context);

      if (pmvAlreadyUsesTasks)
      {
        // This warning is added on top of any ERROR issues the checks already reported. It depends
        // only on elements being in use, not on any check failing.
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.used.create.new.version", 
                "There are cases started on the process model version, only deploy changes in your project if you know for sure that those changes do not break the started cases",
                "Because there are cases started on the process model version, you have "
                + "to ensure that the changes in your project do not break the started cases. "
                + "We recommend strongly to create allways a new process model version to deploy changes in your projects. "
                + "However, sometime you only change small things in your project that are compatible to the started cases "
                + "(e.g. no changes to task switch elements and connected arcs, to intermediate events, to exception elements, "
                + "to call sub elements and to process data classes). In this case you may want to redeploy a project to an existing process model version.",
                "Create a new process model version and deploy your project changes to the new process model version",
                ProjectDeploymentValidationIssueSeverity.WARNING));                
      }
    }
    finally
    {
      progressMonitor.done();
    }
  }

  /**
   * Returns true as soon as the version uses at least one intermediate event, whether or not that
   * element still exists in the project.
   */
  private boolean checkUsedIntermediateEvents(IProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context)
          throws ResourceDataModelException
  {
    boolean intermediateEventFound = false;
    for (ITaskElement taskElement : wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.INTERMEDIATE_EVENT)))
    {
      // Set on every pass, so a single used intermediate event is enough for the warning in
      // execute.
      intermediateEventFound = true;
      String processElementId = taskElement.getProcessElementId();
      // The stored id string is parsed into a PID. A null result from findElement means the
      // element is gone and is reported as an error.
      BaseElement intermediateEvent = findElement(projectToDeploy, PID.of(processElementId));
      if (intermediateEvent == null)
      {
        context.addAndReportValidationIssue(new ValidationIssue("intermediate.event.missing", 
                "The intermediate event element ''{0}'' is missing", 
                "The intermediate event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
                "Recreate the intermediate event element with the process element id ''{0}'' in the project",
                ProjectDeploymentValidationIssueSeverity.ERROR,
                processElementId));        
      }
    }
    return intermediateEventFound;
  }

  /**
   * Resolves the process through the PID's process GUID, then searches that process model for the
   * element with the exact PID. Every caller treats a null result as a missing element.
   */
  private static BaseElement findElement(IProject project, PID pid) throws ResourceDataModelException
  {
    IProcess process = getProcessManager(project).findProcess(pid.getProcessGuid(), false);
    if (process == null)
    {
      return null;
    }
    return process.getModel().search().pid(pid).findOneDeep();
  }
  
  private static IProjectProcessManager getProcessManager(IProject project) throws ResourceDataModelException
  {
    // The process manager is fetched from the global injector on each lookup. The cast relies on
    // the project data model being an IProjectProcessManager.
    IProcessManager processManager = DiCore.getGlobalInjector().getInstance(IProcessManager.class);
    return (IProjectProcessManager)processManager.getProjectDataModelFor(project);
  }

  private void checkUsedTaskExpiryStarts(IProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context)
          throws ResourceDataModelException
  {
    // The PIDs arrive as strings. If a string has no "-buffer" suffix, substringBeforeLast returns
    // it unchanged and it is used as the PID as is.
    for (String taskExpiryStartElementPid : wfPmv.getUsedExpiryTaskStartElementPids())
    {
      // the task expiry start element PID is the Task expiry element PID suffixed with "-buffer", need to strip it
      PID pid = PID.of(StringUtils.substringBeforeLast(taskExpiryStartElementPid, "-buffer"));
      BaseElement node = findElement(projectToDeploy, pid);
      if (node == null)
      {
        // The reported id is the stripped PID, so the message names the exception element rather
        // than the buffer start.
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.expiry.start.missing", 
                "The exception element ''{0}'' is missing", 
                "The exception element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
                "Recreate the exception element with the process element id ''{0}'' in the project",
                ProjectDeploymentValidationIssueSeverity.ERROR,
                pid));
      }
    }    
  }

  private void checkUsedTaskSignalBoundaryEvent(IProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context)
          throws ResourceDataModelException
  {
    // These already come as PID objects, so unlike the other checks no string parsing is needed.
    List<PID> usedTaskSignalBoundaryEventPids = wfPmv.getUsedTaskSignalBoundaryEventElementPids();
    for (PID taskSignalBoundaryEventId : usedTaskSignalBoundaryEventPids)
    {
      BaseElement taskSignalBoundaryEvent = findElement(projectToDeploy, taskSignalBoundaryEventId);
      if (taskSignalBoundaryEvent == null)
      {
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.signal.boundary.missing", 
                "The task signal boundary event element ''{0}'' is missing", 
                "The task signal boundary event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
                "Recreate the task signal boundary event element with the process element id ''{0}'' in the project",
                ProjectDeploymentValidationIssueSeverity.ERROR,
                taskSignalBoundaryEventId));
      }
    }
  }

  /**
   * Validates every used task switch. It returns true when the list is non-empty, even if every
   * element validates without issues.
   */
  private boolean checkUsedTaskSwitches(IProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context)
          throws ResourceDataModelException
  {
    List<ITaskElement> taskElements = wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.TASK_SWITCH));
    for (ITaskElement taskElement : taskElements)
    {
      validateTaskSwitch(taskElement, projectToDeploy, context);
    }
    return !taskElements.isEmpty();
  }

  private void validateTaskSwitch(ITaskElement taskElement, IProject projectToDeploy, IValidationContext context)
          throws ResourceDataModelException
  {
    PID pid = PID.of(taskElement.getProcessElementId());
    // The PID is taken from the task element's recorded process element id.
    BaseElement taskSwitchElement = findElement(projectToDeploy, pid);
    if (taskSwitchElement == null)
    {
      context.addAndReportValidationIssue(new ValidationIssue(
              "task.switch.missing", 
              "The task switch element ''{0}'' is missing", 
              "The task switch element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
              "Recreate the task switch element with the process element id ''{0}'' in the project",
              ProjectDeploymentValidationIssueSeverity.ERROR,
              pid));
      
      // There is no element whose arcs could be inspected, so the arc checks are skipped.
      return;
    }
    // A gateway gets both input and output checks, while a SingleTaskCreator only gets the output
    // arc count check. Any other element type means the recorded PID now names a different kind of
    // element, which is reported under the mismatch key.
    if (taskSwitchElement instanceof TaskSwitchGateway)
    {
      TaskSwitchGateway gateway = (TaskSwitchGateway) taskSwitchElement;
      checkInputArcs(taskElement, gateway, context);
      checkOutputArcs(taskElement, gateway, context);
    }
    else if (taskSwitchElement instanceof SingleTaskCreator)
    {
      // Only the output arc count is compared here; link names are not checked for this element
      // type.
      checkOutputArcs(taskElement, context, (SingleTaskCreator)taskSwitchElement);
    }
    else
    {
      context.addAndReportValidationIssue(new ValidationIssue(
              "task.switch.element.missmatch", 
              "The task switch/user task element ''{0}'' is missing", 
              "The task switch/user task element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
              "Recreate the task switch element with the process element id ''{0}'' in the project",
              ProjectDeploymentValidationIssueSeverity.ERROR,
              pid));
    }
  }
  
  private void checkOutputArcs(ITaskElement taskElement, IValidationContext context, SingleTaskCreator taskSwitch)
  {
    List<ITaskStart> taskStarts = getFiredStarts(taskElement, taskSwitch);
    // An empty list means no task switch events were recorded, or none of the starts belong to
    // this element. In both cases there is nothing to compare the arcs with.
    if (taskStarts.isEmpty())
    {
      return;
    }

    checkOutputArcCount(taskSwitch, context, taskStarts);
  }

  private void checkOutputArcs(ITaskElement taskElement, TaskSwitchGateway gateway, IValidationContext context)
  {
    List<ITaskStart> taskStarts = getFiredStarts(taskElement, gateway);
    if (taskStarts.isEmpty())
    {
      return;
    }

    // Three checks run in order. The count check compares arcs with distinct start paths. The
    // missing check finds start links without an arc, and the obsolete check finds arcs that no
    // start uses.
    checkOutputArcCount(gateway, context, taskStarts);    

    checkMissingOutputArcs(gateway, context, taskStarts);

    checkObsoleteOutputArcs(gateway, context, taskStarts);
  }

  private List<ITaskStart> getFiredStarts(ITaskElement taskElement, NodeElement taskSwitchElement)
  {
    // Only whether any task switch event exists matters here. With none, the element has not fired
    // yet and no arc constraints apply.
    if (taskElement.findTaskSwitchEvents(null, null, 0, 1, false).getResultCount() == 0)
    {
      return Collections.emptyList();
    }

    List<ITaskStart> taskStarts = new ArrayList<>();
    for (ITaskStart taskStart : taskElement.getTaskStarts())
    {
      // Keeps only the starts whose process element id equals this element's PID, dropping starts
      // that belong to other elements.
      if (taskStart.getProcessElementId().equals(taskSwitchElement.getPid()))
      {
        taskStarts.add(taskStart);
      }
    }
    return taskStarts;
  }

  private List<ITaskStart> checkOutputArcCount(NodeElement taskSwitch, IValidationContext context, List<ITaskStart> taskStarts)
  {
    // Counts distinct request paths after the last dotted suffix is cut. For example, "p/a.ivp",
    // "p/a.ivp" and "p/b.ivp" reduce to "p/a" and "p/b", giving 2. Repeated starts on the same
    // path therefore count once.
    long count = taskStarts.stream()
            .map(ITaskStart::getStartRequestPath)
            .map(path -> StringUtils.substringBeforeLast(path, "."))
            .distinct()
            .count();
    List<SequenceFlow> outgoing = taskSwitch.getOutgoing();
    // On a mismatch, the message shows the project's actual outgoing count as {1} and the count
    // the cases need as {2}.
    if (count != outgoing.size())
    {
      context.addAndReportValidationIssue(new ValidationIssue(
              "task.switch.wrong.number.of.output.arcs", 
              "The task switch element ''{0}'' has wrong number of output arcs", 
              "The task switch element with process element id ''{0}'' has {1,choice, 0#no output arc|1#one output arc|1<{1,number,integer} output arcs} but should have {2,choice, 0#no output arc|1#one output arc|1<{2,number,integer} output arcs}. Cases of the process model version need the same number of arcs on the task switch but they are different in the project",
              "Ensure that the task switch element with the process element id ''{0}'' has the required number of output arcs",
              ProjectDeploymentValidationIssueSeverity.ERROR, 
              taskSwitch.getPid(), outgoing.size(), count));
    }
    // Returns the list it was given, unchanged. The shown callers ignore the result.
    return taskStarts;
  }

  private void checkMissingOutputArcs(TaskSwitchGateway gateway, IValidationContext context, List<ITaskStart> taskStarts)
  {
    // Only arcs with a non-blank condition contribute. Each arc's task IVP link name is extracted
    // from its condition.
    List<String> arcTaskIvps = gateway.getOutgoing().stream()
            .filter(flow -> StringUtils.isNotBlank(flow.getCondition()))
            .map(flow -> TaskConverter.extractTaskIdentifier(flow.getCondition()).getTaskIvpLinkName())
            .collect(Collectors.toList());
    // Keeps the link names of task configs that also appear on an arc. A link on an arc without a
    // matching task config, or a config without an arc, is left out.
    List<String> taskIvps = gateway.getAllTaskConfigs().stream()
            .filter(task -> arcTaskIvps.contains(task.getStartLink().getLinkName()))
            .map(taskConfig -> taskConfig.getStartLink().getLinkName())
            .collect(Collectors.toList());

    for (ITaskStart start : taskStarts)
    {
      // Each start is matched by the last segment of its request path, as produced by getOutLink.
      String outLink = getOutLink(start.getStartRequestPath());
      if (!taskIvps.contains(outLink))
      {
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.switch.output.arc.missing", 
                "The output arc ''{0}'' is missing on task switch element ''{1}''", 
                "The output arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.",
                "Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''",
                ProjectDeploymentValidationIssueSeverity.ERROR, 
                outLink, gateway.getPid()));
      }
    }
  }
  
  private void checkObsoleteOutputArcs(TaskSwitchGateway gateway, IValidationContext context, List<ITaskStart> taskStarts)
  {
    // Unlike the missing check, arcs with blank conditions are kept as empty strings. Such an arc
    // is reported obsolete unless some start's request path ends in '/', which makes its last
    // segment empty.
    List<String> arcTaskIvps = gateway.getOutgoing().stream()
            .map(flow ->
            {
              if (StringUtils.isBlank(flow.getCondition()))
              {
                return "";
              }
              return TaskConverter.extractTaskIdentifier(flow.getCondition()).getTaskIvpLinkName();
            })
            .collect(Collectors.toList());

    // Each arc is checked against every start, so two arcs with the same link name are both
    // reported when no start uses that name.
    for (String outLnk : arcTaskIvps)
    {
      boolean found = false;
      for (ITaskStart start : taskStarts)
      {
        String myOutLink = getOutLink(start.getStartRequestPath());
        if (myOutLink.equals(outLnk))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.switch.output.arc.obsolete", 
                "The output arc ''{0}'' is obsolete on task switch element ''{1}''", 
                "The output arc ''{0}'' on task switch element with process element id ''{1}'' is obsolete. Cases of the process model version do not use this arc. It must be removed in the project.",
                "Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''",
                ProjectDeploymentValidationIssueSeverity.ERROR, 
                outLnk, gateway.getPid()));
      }
    }
    
  }

  private void checkInputArcs(ITaskElement deployedTask, TaskSwitchGateway gateway, IValidationContext context)
  {
    List<SequenceFlow> inputArcs = gateway.getIncoming();
    // The number of join paths recorded for the cases must equal the number of incoming arcs. The
    // message shows the actual arc count as {1} and the required count as {2}.
    if (deployedTask.getJoinPathes() != inputArcs.size())
    {
      context.addAndReportValidationIssue(new ValidationIssue(
              "task.switch.wrong.number.of.input.arcs", 
              "The task switch element ''{0}'' has wrong number of input arcs", 
              "The task switch element with process element id ''{0}'' has {1,choice, 0#no input arc|1#one input arc|1<{1,number,integer} input arcs} but should have {2,choice, 0#no input arc|1#one input arc|1<{2,number,integer} input arcs}. Cases of the process model version need the same number of arcs on the task switch but they are different in the project",
              "Ensure that the task switch element with the process element id ''{0}'' has the required number of input arcs",
              ProjectDeploymentValidationIssueSeverity.ERROR, 
              gateway.getPid(), inputArcs.size(), deployedTask.getJoinPathes()));
    }

    // Collects the target variable name of every incoming arc. These names are what task ends are
    // matched against below.
    List<String> inVars = inputArcs.stream().map(SequenceFlow::getTargetVariableName).collect(Collectors.toList());
    for (ITaskEnd end : deployedTask.getTaskEnds())
    {
      // The expected name is the IN variable name followed by the join path id plus one. Join path
      // 0 therefore expects a name ending in 1, and join path 1 one ending in 2.
      String inVarName = IvyScriptProcessVariables.IN.getVariableName() + (end.getJoinPathId() + 1);
      if (!inVars.contains(inVarName))
      {
        context.addAndReportValidationIssue(new ValidationIssue(
                "task.switch.input.arc.missing", 
                "The input arc ''{0}'' is missing on task switch element ''{1}''", 
                "The input arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.",
                "Ensure that there is an input arc ''{0}'' on the task switch element with the process element id ''{1}''",
                ProjectDeploymentValidationIssueSeverity.ERROR, 
                inVarName, gateway.getPid()));
      }
    }
  }

  /**
   * Returns the text after the last '/', or the whole path when it has none. For example,
   * "a/b/c.ivp" gives "c.ivp" and "c.ivp" stays "c.ivp", while a path ending in '/' gives an empty
   * string.
   */
  private static String getOutLink(String startRequestPath)
  {
    int pos = startRequestPath.lastIndexOf('/');
    if (pos >= 0)
    {
      return startRequestPath.substring(pos + 1);
    }
    return startRequestPath;
  }

}
