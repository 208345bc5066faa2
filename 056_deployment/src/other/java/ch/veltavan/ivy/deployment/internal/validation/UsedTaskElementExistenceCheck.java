/*
 * Before a project is deployed onto an existing process model version, this checks that process
 * elements which the version's cases have recorded as used still exist in the project, and reports
 * an ERROR issue for each one that is missing or does not match. execute returns early when the
 * context has no target version; otherwise it runs four checks in a fixed order: task switches,
 * expiry starts, signal boundary events and intermediate events. The task switch and intermediate
 * event checks return whether such elements are used at all, and if either did, a warning
 * recommending a new version is added. Existing task switches get further input and output arc
 * comparisons, and every issue goes to the shared validation context.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperTaskSwitch;
import ch.veltavan.ivy.datawrapper.DataWrapperUserTask;
import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.deployment.restricted.ValidationIssue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.types.IVariable;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class UsedTaskElementExistenceCheck extends AbstractValidationChecker
{
  public UsedTaskElementExistenceCheck()
  {
    // The three strings are passed to the base checker, in order: an id, a short title and a
    // longer description.
    super("taskelement.check", "Check task elements", "Checks that the process elements that are references by tasks still exists in the project");
  }

  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor) throws ResourceDataModelException
  {
    try
    {
      // The monitor gets 300 work units here; the finally block closes it with done() on every
      // path, including the early return and any thrown exception.
      progressMonitor.beginTask("Check task elements", 300);
      progressMonitor.subTask("");
      Optional<IProcessModelVersion> targetPmv = context.getTargetProcessModelVersion();
      // Without a target version there are no recorded cases to compare against, so nothing is
      // checked and no issue is added.
      if (!targetPmv.isPresent())
      {
        return;
      }

      IIvyProject project = IvyProjectNavigationUtil.getIvyProject(projectToDeploy);
      IWorkflowProcessModelVersion wfPmv = WorkflowNavigationUtil.getWorkflowProcessModelVersion(targetPmv.get());
      // Returns true when at least one task switch is used by cases, even if every such switch
      // still exists in the project.
      boolean pmvAlreadyUsesTasks = checkUsedTaskSwitches(project, wfPmv, context);
      checkUsedTaskExpiryStarts(project, wfPmv, context);
      checkUsedTaskSignalBoundaryEvent(project, wfPmv, context);
      // The compound assignment evaluates its right side on every run, so the intermediate event
      // check always runs; the flag ends up true if either used task switches or used intermediate
      // events were found.
      pmvAlreadyUsesTasks |= checkUsedIntermediateEvents(project, wfPmv, context);
      // This warning is added on top of any errors found above, and only when cases already
      // reference task switches or intermediate events.
      if (pmvAlreadyUsesTasks) {
        context.addAndReportValidationIssue(new ValidationIssue("task.used.create.new.version",
                            "There are cases started on the process model version, only deploy changes in your project if you know for sure that those changes do not break the started cases",
                            "Because there are cases started on the process model version, you have to ensure that the changes in your project do not break the started cases. We recommend strongly to create allways a new process model version to deploy changes in your projects. However, sometime you only change small things in your project that are compatible to the started cases (e.g. no changes to task switch elements and connected arcs, to intermediate events, to exception elements, to call sub elements and to process data classes). In this case you may want to redeploy a project to an existing process model version.", "Create a new process model version and deploy your project changes to the new process model version",
                                            ProjectDeploymentValidationIssueSeverity.WARNING));
      }
    }
    finally
    {
      progressMonitor.done();
    }
  }

  /**
   * Reports every used intermediate event whose node cannot be found in the project, and returns
   * true as soon as the version uses any intermediate event at all, whether or not it was found.
   */
  private boolean checkUsedIntermediateEvents(IIvyProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context) throws PersistencyException, ResourceDataModelException
  {
    boolean intermediateEventFound = false;
    for (ITaskElement taskElement : wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.INTERMEDIATE_EVENT)))
    {
      intermediateEventFound = true;
      String processElementId = taskElement.getProcessElementId();
      String processId = PathUtil.getProcessIdFromPid(processElementId);
      // The process is looked up by its id with the flag set to false before the node is searched
      // by the full element id.
      projectToDeploy.getProjectProcessManager().findProcess(processId, false);
      ZObject node = PathUtil.findNode(projectToDeploy.getZFacade(), taskElement.getProcessElementId());
      // A null node means the id no longer resolves in the project, and the unchanged full element
      // id becomes the issue argument.
      if (node == null) {
        context.addAndReportValidationIssue(new ValidationIssue("intermediate.event.missing", "The intermediate event element ''{0}'' is missing", "The intermediate event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project", "Recreate the intermediate event element with the process element id ''{0}'' in the project", ProjectDeploymentValidationIssueSeverity.ERROR, processElementId));
      }
    }
    return intermediateEventFound;
  }

  /**
   * Unlike the other checks, this one walks raw pid strings from the version rather than task
   * element objects, and it returns nothing, so expiry starts do not trigger the new-version
   * warning.
   */
  private void checkUsedTaskExpiryStarts(IIvyProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context) throws PersistencyException, ResourceDataModelException
  {
    for (String taskExpiryStartElementPid : wfPmv.getUsedExpiryTaskStartElementPids())
    {
      String processId = PathUtil.getProcessIdFromPid(taskExpiryStartElementPid);
      projectToDeploy.getProjectProcessManager().findProcess(processId, false);
      ZObject node = PathUtil.findNode(projectToDeploy.getZFacade(), taskExpiryStartElementPid);
      if (node == null)
      {
        int pos = taskExpiryStartElementPid.lastIndexOf('-'); // strip the last '-' segment
        // With pos greater than zero the id is cut before its last dash, so "a1-b2-c3" is reported
        // as "a1-b2"; an id with no dash, or with its only dash at index 0, is reported unchanged.
        if (pos > 0)
        {
          taskExpiryStartElementPid = taskExpiryStartElementPid.substring(0, pos);
        }
        context.addAndReportValidationIssue(new ValidationIssue("task.expiry.start.missing", "The exception element ''{0}'' is missing", "The exception element with process element id ''{0}'' is used by cases of the process model version but is missing in the project", "Recreate the exception element with the process element id ''{0}'' in the project", ProjectDeploymentValidationIssueSeverity.ERROR, taskExpiryStartElementPid));
      }
    }
  }

  /**
   * Finds each used signal boundary event by a deep PID search through the project's process
   * manager rather than through the node lookup the other checks use; a null result produces an
   * error carrying the PID object itself.
   */
  private void checkUsedTaskSignalBoundaryEvent(IIvyProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context)
          throws ResourceDataModelException
  {
    List<PID> usedTaskSignalBoundaryEventPids = wfPmv.getUsedTaskSignalBoundaryEventElementPids();
    for (PID taskSignalBoundaryEventId : usedTaskSignalBoundaryEventPids)
    {
      BaseElement taskSignalBoundaryEvent = projectToDeploy.getProjectProcessManager().search().pid(taskSignalBoundaryEventId).findOneDeep();
      if (taskSignalBoundaryEvent == null) {
        context.addAndReportValidationIssue(new ValidationIssue("task.signal.boundary.missing", "The task signal boundary event element ''{0}'' is missing", "The task signal boundary event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project", "Recreate the task signal boundary event element with the process element id ''{0}'' in the project", ProjectDeploymentValidationIssueSeverity.ERROR, taskSignalBoundaryEventId));
      }
    }
  }

  private boolean checkUsedTaskSwitches(IIvyProject projectToDeploy, IWorkflowProcessModelVersion wfPmv, IValidationContext context) throws PersistencyException, ResourceDataModelException
  {
    // Only elements of kind TASK_SWITCH are fetched; each one is validated on its own and may add
    // several issues.
    List<ITaskElement> taskElements = wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.TASK_SWITCH));
    for (ITaskElement taskElement : taskElements)
    {
      validateTaskSwitch(taskElement, projectToDeploy, context);
    }
    return !taskElements.isEmpty();
  }

  /**
   * There are three outcomes: a missing element is reported as an error; a task switch wrapper
   * gets the input and output arc checks; a user task wrapper is accepted without any arc check;
   * any other wrapper type is reported as a mismatch.
   */
  private void validateTaskSwitch(ITaskElement taskElement, IIvyProject projectToDeploy, IValidationContext context) throws ResourceDataModelException
  {
    String processElementId = taskElement.getProcessElementId();
    String processId = PathUtil.getProcessIdFromPid(processElementId);
    projectToDeploy.getProjectProcessManager().findProcess(processId, false);
    ZObject taskSwitchElement = PathUtil.findNode(projectToDeploy.getZFacade(), taskElement.getProcessElementId());
    if (taskSwitchElement == null)
    {
      context.addAndReportValidationIssue(new ValidationIssue("task.switch.missing",
                                                              "The task switch element ''{0}'' is missing",
                                                              "The task switch element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
                                                              "Recreate the task switch element with the process element id ''{0}'' in the project",
                                                              ProjectDeploymentValidationIssueSeverity.ERROR, processElementId));
    }
    else
    {
      // The wrapper type decides which branch below applies, so the checks depend on the factory
      // returning a task switch or user task wrapper for such elements.
      DataWrapper<?> dataWrapper = DataWrapperFactory.createDataWrapper(taskSwitchElement, projectToDeploy);
      if (dataWrapper instanceof DataWrapperTaskSwitch)
      {
        DataWrapperTaskSwitch taskSwitch = (DataWrapperTaskSwitch) dataWrapper;
        checkInputArcs(taskElement, taskSwitch, processElementId, context);
        checkOutputArcs(taskElement, taskSwitch, processElementId, context);
      }
      else if (!(dataWrapper instanceof DataWrapperUserTask))
      {
        context.addAndReportValidationIssue(new ValidationIssue("task.switch.element.missmatch",
                "The task switch/user task element ''{0}'' is missing",
                "The task switch/user task element with process element id ''{0}'' is used by cases of the process model version but is missing in the project",
                "Recreate the task switch element with the process element id ''{0}'' in the project",
                ProjectDeploymentValidationIssueSeverity.ERROR, processElementId));
      }
    }
  }

  /**
   * Compares the output arcs the cases used, taken from the element's task starts, with the
   * project's out links in three steps: total count, each used arc still present, and each project
   * arc actually used.
   */
  private void checkOutputArcs(ITaskElement taskElement, DataWrapperTaskSwitch taskSwitch, String processElementId, IValidationContext context) throws PersistencyException
  {
    List<ITaskStart> taskStarts = new ArrayList<ITaskStart>();
    // The out links are read before the early return below, so this call runs even when no switch
    // event exists.
    List<String> outLinks = Arrays.asList(taskSwitch.getTasksInfo().getOutLinks());

    // Nothing to check if no task switch event happened on this element
    if (taskElement.findTaskSwitchEvents(null, null, 0, 1, false).getResultCount() == 0) {
      return;
    }

    for (ITaskStart taskStart : taskElement.getTaskStarts())
    {
      // Only task starts whose raw pid equals this element's id count, so starts that belong to
      // other elements do not affect the comparison.
      if (taskStart.getProcessElementId().getRawPid().equals(processElementId))
      {
        taskStarts.add(taskStart);
      }
    }

    // Argument 1 is the project's out link count and argument 2 is the count of matching task
    // starts, as the message wording expects.
    if (taskStarts.size() != outLinks.size())
    {
      context.addAndReportValidationIssue(new ValidationIssue("task.switch.wrong.number.of.output.arcs",
                                            "The task switch element ''{0}'' has wrong number of output arcs",
                                            "The task switch element with process element id ''{0}'' has {1,choice, 0#no output arc|1#one output arc|1<{1,number,integer} output arcs} but should have {2,choice, 0#no output arc|1#one output arc|1<{2,number,integer} output arcs}. Cases of the process model version need the same number of arcs on the task switch but they are different in the project",
                                                         "Ensure that the task switch element with the process element id ''{0}'' has the required number of output arcs",
                                             ProjectDeploymentValidationIssueSeverity.ERROR, processElementId, outLinks.size(), taskStarts.size()));

    }
    // Example: starts with request paths ending in "/1" and "/2" against out links ["1", "3"] pass
    // the count check (2 equals 2), report "2" as missing here and "3" as obsolete in the next
    // loop.
    for (ITaskStart start : taskStarts)
    {
      // The arc name is the last path segment of the start request path, worked out by getOutLink.
      String outLink = getOutLink(start.getStartRequestPath());
      if (!outLinks.contains(outLink))
      {
        context.addAndReportValidationIssue(new ValidationIssue("task.switch.output.arc.missing",
                                                                "The output arc ''{0}'' is missing on task switch element ''{1}''",
                                                                "The output arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.",
                                                                "Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''",
                                                                ProjectDeploymentValidationIssueSeverity.ERROR,
                                                                outLink, processElementId));
      }
    }

    // The inverse of the previous loop: any out link in the project that no matching task start
    // uses is reported as obsolete.
    for (String outLnk : outLinks)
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
        context.addAndReportValidationIssue(new ValidationIssue("task.switch.output.arc.obsolete",
                                                        "The output arc ''{0}'' is obsolete on task switch element ''{1}''",
                                                        "The output arc ''{0}'' on task switch element with process element id ''{1}'' is obsolete. Cases of the process model version do not use this arc. It must be removed in the project.",
                                                        "Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''",
                                                        ProjectDeploymentValidationIssueSeverity.ERROR, outLnk,
                                                        processElementId));
      }
    }
  }

  /**
   * Collects the names of the project element's data input variables, then compares them with the
   * join paths and task ends recorded for the cases.
   */
  private void checkInputArcs(ITaskElement taskElement, DataWrapperTaskSwitch taskSwitch, String processElementId, IValidationContext context) throws PersistencyException
  {
    List<String> inVariablesOfProjectToDeploy = new ArrayList<String>();
    for (IVariable inVariable : taskSwitch.getCaseDataInfo().getDataInputVariables())
    {
      inVariablesOfProjectToDeploy.add(inVariable.getName());
    }
    // Compares the join path count recorded for the cases with the project's input variable count.
    // Argument {1} is the project count and {2} is the join path count.
    if (taskElement.getJoinPathes() != inVariablesOfProjectToDeploy.size()) {
      context.addAndReportValidationIssue(new ValidationIssue("task.switch.wrong.number.of.input.arcs",
             "The task switch element ''{0}'' has wrong number of input arcs",
             "The task switch element with process element id ''{0}'' has {1,choice, 0#no input arc|1#one input arc|1<{1,number,integer} input arcs} but should have {2,choice, 0#no input arc|1#one input arc|1<{2,number,integer} input arcs}. Cases of the process model version need the same number of arcs on the task switch but they are different in the project",
             "Ensure that the task switch element with the process element id ''{0}'' has the required number of input arcs",
             ProjectDeploymentValidationIssueSeverity.ERROR, processElementId, inVariablesOfProjectToDeploy.size(), taskElement.getJoinPathes()));
    }
    // Each recorded task end maps to an expected input variable name, so a task end whose variable
    // is missing in the project is reported by that name.
    for (ITaskEnd end : taskElement.getTaskEnds())
    {
      // The name is the IN variable name followed by the join path id plus one, so join path id 0
      // expects suffix 1 and id 2 expects suffix 3.
      String inVarName = new StringBuilder(IvyScriptProcessVariables.IN.getVariableName()).append(end.getJoinPathId()+1).toString();
      if (!inVariablesOfProjectToDeploy.contains(inVarName))
      {
        context.addAndReportValidationIssue(new ValidationIssue("task.switch.input.arc.missing",
                                                                "The input arc ''{0}'' is missing on task switch element ''{1}''",
                                                                "The input arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.",
                                                                "Ensure that there is an input arc ''{0}'' on the task switch element with the process element id ''{1}''",
                                                                ProjectDeploymentValidationIssueSeverity.ERROR,
                                                                inVarName, processElementId));
      }
    }
  }

  /**
   * Returns the text after the last slash, for example "a/b/c" gives "c"; a path with no slash is
   * returned whole, and a path ending in a slash gives an empty string.
   */
  private String getOutLink(String startRequestPath)
  {
    int pos = startRequestPath.lastIndexOf('/');
    if (pos >= 0)
    {
      return startRequestPath.substring(pos + 1);
    }
    return startRequestPath;
  }
}
