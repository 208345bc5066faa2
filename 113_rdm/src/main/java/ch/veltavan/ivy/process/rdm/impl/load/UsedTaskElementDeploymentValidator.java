/*
 * Checks, before a project is deployed onto an existing process model version, that the elements
 * used by cases of that version still exist in the project and keep compatible arcs. validate
 * creates one Validator per context. The Validator returns at once for a new version. Otherwise it
 * checks used task switches, expiry starts, task signal boundary events and intermediate events,
 * looking each one up by PID through the project's process manager. Missing or mismatched elements
 * become error issues on the context. If used task switches or intermediate events exist, a
 * general warning that recommends a new version is added as well.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.model.service.connect.TasksGateway;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UsedTaskElementDeploymentValidator implements DeploymentValidator {

  @Override
  public void validate(ValidationContext context) {
    new Validator(context).validate();
  }

  /**
   * Holds the context for one validation run so the check methods can report issues without
   * passing it around.
   */
  private static class Validator {

    private final ValidationContext ctx;

    private Validator(ValidationContext ctx) {
      this.ctx = ctx;
    }

    private void validate() {
      var targetPmv = ctx.targetPmv();
      // An empty target means the project goes to a new process model version, so no cases can
      // depend on its elements.
      if (targetPmv.isEmpty()) {
        return;// new process model version - nothing to validate
      }
      var wfPmv = WorkflowProcessModelVersion.of(targetPmv.get());

      // The four checks run in sequence and all report into the same context. Only the task switch
      // and intermediate event results decide whether the general warning is issued; the expiry
      // and boundary event checks never trigger it.
      var pmvAlreadyUsesTasks = checkUsedTaskSwitches(wfPmv);

      checkUsedTaskExpiryStarts(wfPmv);
      checkUsedTaskSignalBoundaryEvent(wfPmv);
      // The non-short-circuit |= always runs the intermediate event check, even when task switches
      // were already found.
      pmvAlreadyUsesTasks |= checkUsedIntermediateEvents(wfPmv);

      if (pmvAlreadyUsesTasks) {
        var issue = ValidationIssue.warning()
                .message("""
                        There are cases started on the process model version, only deploy changes in your project if you know for sure that those changes do not break the started cases.
                        Because there are cases started on the process model version, you have to ensure that the changes in your project do not break the started cases.
                        We recommend strongly to create always a new process model version to deploy changes in your projects.
                        However, sometime you only change small things in your project that are compatible to the started cases
                        (e.g. no changes to task switch elements and connected arcs, to intermediate events, to exception elements, to call sub elements and to process data classes).
                        In this case you may want to redeploy a project to an existing process model version.
                        """)
                .howToFix("Create a new process model version and deploy your project changes to the new process model version");
        ctx.issue(issue);
      }
    }

    /**
     * The flag becomes true as soon as one used intermediate event exists, whether or not its
     * element is still present in the project.
     */
    private boolean checkUsedIntermediateEvents(WorkflowProcessModelVersion wfPmv) {
      var intermediateEventFound = false;
      var taskElements = wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.INTERMEDIATE_EVENT));
      for (var taskElement : taskElements) {
        intermediateEventFound = true;
        var processElementId = taskElement.getProcessElementId();
        var intermediateEvent = findElement(PID.of(processElementId));
        if (intermediateEvent == null) {
          var issue = ValidationIssue.error()
                  .message("The intermediate event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project")
                  .howToFix("Recreate the intermediate event element with the process element id ''{0}'' in the project")
                  .arg(processElementId);
          ctx.issue(issue);
        }
      }
      return intermediateEventFound;
    }

    /**
     * Returns null when the project has no process for the PID's process GUID. Otherwise it
     * returns the result of the deep search for the PID in that process's model. The process
     * manager is fetched again on every lookup.
     */
    private BaseElement findElement(PID pid) throws ResourceDataModelException {
      var process = getProcessManager().findProcess(pid.getProcessGuid(), false);
      if (process == null) {
        return null;
      }
      return process.getModel().search().pid(pid).findOneDeep();
    }

    private IProjectProcessManager getProcessManager() throws ResourceDataModelException {
      return IProcessManager.instance().getProjectDataModelFor(ctx.projectToDeploy());
    }

    private void checkUsedTaskExpiryStarts(WorkflowProcessModelVersion wfPmv) throws ResourceDataModelException {
      for (var taskExpiryStartElementPid : wfPmv.getUsedExpiryTaskStartElementPids()) {
        // A trailing "-buffer" suffix is stripped before the PID is built; for example,
        // "abc-buffer" becomes "abc", and an id without the suffix stays unchanged. The issue
        // reports the stripped PID.
        var pid = PID.of(StringUtils.substringBeforeLast(taskExpiryStartElementPid, "-buffer"));
        var node = findElement(pid);
        if (node == null) {
          var issue = ValidationIssue.error()
                  .message("The exception element with process element id ''{0}'' is used by cases of the process model version but is missing in the project")
                  .howToFix("Recreate the exception element with the process element id ''{0}'' in the project")
                  .arg(pid);
          ctx.issue(issue);
        }
      }
    }

    private void checkUsedTaskSignalBoundaryEvent(WorkflowProcessModelVersion wfPmv)
            throws ResourceDataModelException {
      List<PID> usedTaskSignalBoundaryEventPids = wfPmv.getUsedTaskSignalBoundaryEventElementPids();
      for (var taskSignalBoundaryEventId : usedTaskSignalBoundaryEventPids) {
        var taskSignalBoundaryEvent = findElement(taskSignalBoundaryEventId);
        if (taskSignalBoundaryEvent == null) {
          var issue = ValidationIssue.error()
              .message("The task signal boundary event element with process element id ''{0}'' is used by cases of the process model version but is missing in the project")
              .howToFix("Recreate the task signal boundary event element with the process element id ''{0}'' in the project")
              .arg(taskSignalBoundaryEventId);
          ctx.issue(issue);
        }
      }
    }

    private boolean checkUsedTaskSwitches(WorkflowProcessModelVersion wfPmv) throws ResourceDataModelException {
      var taskElements = wfPmv.findUsedTaskElements(EnumSet.of(TaskElementKind.TASK_SWITCH));

      for (var taskElement : taskElements) {
        validateTaskSwitch(taskElement);
      }
      // Returns true whenever any task switch is in use, even if every one of them validated
      // without errors.
      return !taskElements.isEmpty();
    }

    private void validateTaskSwitch(ITaskElement taskElement) throws ResourceDataModelException {
      var pid = PID.of(taskElement.getProcessElementId());
      var taskSwitchElement = findElement(pid);
      if (taskSwitchElement == null) {
        var issue = ValidationIssue.error()
                .message("The task switch element with process element id ''{0}'' is used by cases of the process model version but is missing in the project")
                .howToFix("Recreate the task switch element with the process element id ''{0}'' in the project")
                .arg(pid);
        ctx.issue(issue);
        // Without an element there are no arcs to compare, so the arc checks are skipped.
        return;
      }
      // Gateways get input and output arc checks. Single task creators get only the output arc
      // count check. Any other element type found under the PID is reported as an error.
      if (taskSwitchElement instanceof TaskSwitchGateway gateway) {
        checkInputArcs(taskElement, gateway);
        checkOutputArcs(taskElement, gateway);
      } else if (taskSwitchElement instanceof SingleTaskCreator creator) {
        checkOutputArcs(taskElement, creator);
      } else {
        var issue = ValidationIssue.error()
                .message("The task switch/user task element with process element id ''{0}'' is used by cases of the process model version but is missing in the project")
                .howToFix("Recreate the task switch element with the process element id ''{0}'' in the project")
                .arg(pid);
        ctx.issue(issue);
      }
    }

    private void checkOutputArcs(ITaskElement taskElement, SingleTaskCreator taskSwitch) {
      var taskStarts = getFiredStarts(taskElement, taskSwitch);
      if (taskStarts.isEmpty()) {
        return;
      }
      checkOutputArcCount(taskSwitch, taskStarts);
    }

    private void checkOutputArcs(ITaskElement taskElement, TaskSwitchGateway gateway) {
      var taskStarts = getFiredStarts(taskElement, gateway);
      if (taskStarts.isEmpty()) {
        return;
      }
      checkOutputArcCount(gateway, taskStarts);
      checkMissingOutputArcs(gateway, taskStarts);
      checkObsoleteOutputArcs(gateway, taskStarts);
    }

    /**
     * With no task switch events recorded, the result is empty, and the output arc checks then
     * return without reporting anything. Otherwise only the task starts whose process element id
     * equals this element's PID are kept.
     */
    private List<ITaskStart> getFiredStarts(ITaskElement taskElement, NodeElement taskSwitchElement) {
      if (taskElement.getTaskSwitchEvents().isEmpty()) {
        return Collections.emptyList();
      }
      var taskStarts = new ArrayList<ITaskStart>();
      for (var taskStart : taskElement.getTaskStarts()) {
        if (taskStart.getProcessElementId().equals(taskSwitchElement.getPid())) {
          taskStarts.add(taskStart);
        }
      }
      return taskStarts;
    }

    /**
     * Counts the distinct start request paths after cutting off everything from the last "."; for
     * example, ".../TaskA.ivp" and ".../TaskB.ivp" count as 2. The issue gives the current
     * outgoing size as argument 1 and this count as argument 2. Callers ignore the returned list.
     */
    private List<ITaskStart> checkOutputArcCount(NodeElement taskSwitch, List<ITaskStart> taskStarts) {
      var count =
              taskStarts.stream().map(ITaskStart::getStartRequestPath)
              .map(path -> StringUtils.substringBeforeLast(path, "."))
              .distinct()
              .count();
      var outgoing = taskSwitch.getOutgoing();
      if (count != outgoing.size()) {
        var issue = ValidationIssue.error()
                .message(
                        """
                                The task switch element with process element id ''{0}'' has {1,choice, 0#no output arc|1#one output arc|1<{1,number,integer} output arcs} but should have {2,choice, 0#no output arc|1#one output arc|1<{2,number,integer} output arcs}. \
                                Cases of the process model version need the same number of arcs on the task switch but they are different in the project""")
                .howToFix("Ensure that the task switch element with the process element id ''{0}'' has the required number of output arcs")
                .arg(taskSwitch.getPid())
                .arg(outgoing.size())
                .arg(count);
        ctx.issue(issue);
      }
      return taskStarts;
    }

    private void checkMissingOutputArcs(TaskSwitchGateway gateway, List<ITaskStart> taskStarts) {
      // Task ivp link names referenced by the conditions of outgoing flows; flows with a blank
      // condition are left out.
      var arcTaskIvps = gateway.getOutgoing()
              .stream()
              .filter(flow -> StringUtils.isNotBlank(flow.getCondition()))
              .map(flow -> TasksGateway.extractTaskIdentifier(flow.getCondition()).getTaskIvpLinkName())
              .toList();
      var tasks = TaskService.of(gateway);
      // Keeps only the link names of task configs that some arc condition also references, so a
      // task with no arc pointing to it counts as missing.
      var taskIvps = gateway.getAllTaskConfigs()
              .stream()
              .map(tasks::taskRequest)
              .map(RequestPath::getLinkName)
              .filter(arcTaskIvps::contains)
              .toList();
      // Each fired start is matched by the last path segment of its request path; any start whose
      // segment is not in the list gets its own error.
      for (var start : taskStarts) {
        var out = getOutLink(start.getStartRequestPath());
        if (!taskIvps.contains(out)) {
          var issue = ValidationIssue.error()
                  .message("The output arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.")
                  .howToFix("Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''")
                  .arg(out).arg(gateway.getPid());
          ctx.issue(issue);
        }
      }
    }

    private void checkObsoleteOutputArcs(TaskSwitchGateway gateway, List<ITaskStart> taskStarts) {
      // Unlike the missing-arc check, blank conditions stay in the list as "". Such an arc is
      // reported as obsolete unless some start's last path segment is also empty.
      var arcTaskIvps = gateway.getOutgoing()
              .stream()
              .map(flow -> {
                if (StringUtils.isBlank(flow.getCondition())) {
                  return "";
                }
                return TasksGateway.extractTaskIdentifier(flow.getCondition()).getTaskIvpLinkName();
              })
              .toList();

      // An arc counts as obsolete when no fired start of the cases leads to it. The inner loop
      // stops at the first match.
      for (var outLnk : arcTaskIvps) {
        var found = false;
        for (var start : taskStarts) {
          var myOutLink = getOutLink(start.getStartRequestPath());
          if (myOutLink.equals(outLnk)) {
            found = true;
            break;
          }
        }
        if (!found) {
          var issue = ValidationIssue.error()
                  .message("The output arc ''{0}'' on task switch element with process element id ''{1}'' is obsolete. Cases of the process model version do not use this arc. It must be removed in the project.")
                  .howToFix("Ensure that there is an output arc ''{0}'' on the task switch element with the process element id ''{1}''")
                  .arg(outLnk).arg(gateway.getPid());
          ctx.issue(issue);
        }
      }

    }

    private void checkInputArcs(ITaskElement deployedTask, TaskSwitchGateway gateway) {
      List<SequenceFlow> inputArcs = gateway.getIncoming();
      // The number of join paths recorded for the used task must equal the current number of
      // incoming arcs.
      if (deployedTask.getJoinPathes() != inputArcs.size()) {
        var issue = ValidationIssue.error()
                .message(
                        """
                                The task switch element with process element id ''{0}'' has {1,choice, 0#no input arc|1#one input arc|1<{1,number,integer} input arcs} but should have {2,choice, 0#no input arc|1#one input arc|1<{2,number,integer} input arcs}. \
                                Cases of the process model version need the same number of arcs on the task switch but they are different in the project""")
                .arg(gateway.getPid())
                .arg(inputArcs.size())
                .arg(deployedTask.getTaskEnds().size())
                .howToFix("Ensure that the task switch element with the process element id ''{0}'' has the required number of input arcs");
        ctx.issue(issue);
      }
      // Input arcs are identified by the target variable name of each incoming flow.
      var inVars = inputArcs.stream().map(SequenceFlow::getTargetVariableName).toList();
      for (var end : deployedTask.getTaskEnds()) {
        // The expected name is the IN variable name with the join path id plus one appended; for
        // example, join path id 0 expects the suffix 1.
        var inVarName = IvyScriptProcessVariables.IN.getVariableName() + (end.getJoinPathId() + 1);
        if (!inVars.contains(inVarName)) {
          var issue = ValidationIssue.error()
                  .message("The input arc ''{0}'' on task switch element with process element id ''{1}'' is missing. Cases of the process model version uses this arc but it is missing in the project.")
                  .howToFix("Ensure that there is an input arc ''{0}'' on the task switch element with the process element id ''{1}''")
                  .arg(inVarName).arg(gateway.getPid());
          ctx.issue(issue);
        }
      }
    }

    /**
     * Returns the part after the last '/', such as "TaskA.ivp" for "a/b/TaskA.ivp", and the whole
     * string when there is no slash.
     */
    private static String getOutLink(String startRequestPath) {
      int pos = startRequestPath.lastIndexOf('/');
      if (pos >= 0) {
        return startRequestPath.substring(pos + 1);
      }
      return startRequestPath;
    }

  }

}
