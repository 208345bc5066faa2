/*
 * Drives a user task through its life. On execute it builds a join config and hands task creation
 * to the end-request executor. On resume it either opens the dialog or ends it and maps the
 * result. On rejoin it ends the current task and starts a new one. Whether the dialog counts as
 * offline is worked out from the dialog config and goes into every join config. The injected task
 * and workflow session are state that all paths share.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.user.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.AutoDialogCallExecutor;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.DialogCallResult;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.HtmlDialogCallExecutor;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.OpenDialogConfigCreator;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.OpenUserDialogConfig;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.task.SingleTaskResumer;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskJoinConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndJoiner;
import ch.veltavan.ivy.bpm.exec.restricted.task.UserTaskEndRequestExecutor;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskState;

import java.util.Arrays;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class UserTaskExecutor implements ITaskSwitchElementExecutor<UserTaskConfig> {
  /**
   * Request id that marks the resume which opens the dialog; any other id, or a system user
   * session, means the dialog is being finished.
   */
  private static final String TASK_ID = "TaskA" + RequestPath.Extension.IOT.get();
  private static final Logger LOGGER = Logger.getLogger(UserTaskExecutor.class);

  @Inject
  private UserTaskEndRequestExecutor userTaskEndRequestExecutor;
  @Inject
  private SingleTaskResumer resumer;
  @Inject
  private TaskSwitchEndJoiner joiner;
  @Inject
  private ITask task;
  @Inject
  private IWorkflowSession wfSession;
  @Inject
  private AutoDialogCallExecutor autoExecutor;
  @Inject
  private HtmlDialogCallExecutor htmlExecutor;
  @Inject
  private BpmIvyScriptExecutor outIvyScriptExecutor;
  @Inject
  private OpenDialogConfigCreator openConfigCreator;

  public UserTaskExecutor() {
    super();
  }

  @Override
  public void execute(TaskSwitchExecutionContext context, UserTaskConfig config) {
    TaskJoinConfig joinConfig = createJoinConfig(config, context.getBpmnContext(), context.getIn());
    userTaskEndRequestExecutor.execute(context, config.getTaskConfig(), joinConfig, config.getAttachedSignalEventConfig());
  }

  /**
   * Wraps the task config, the current process element and the derived offline flag. The result is
   * used both when the task is first started and when it is rejoined.
   */
  private TaskJoinConfig createJoinConfig(UserTaskConfig config, IBpmnExecutionContext context, Object in) {
    boolean offline = isOfflineDialog(config, in);
    TaskJoinConfig joinConfig = new TaskJoinConfig(config.getTaskConfig(), context.getProcessElement(), offline);
    return joinConfig;
  }

  /**
   * Auto dialogs count as offline. Other dialogs are resolved against the task and the input data.
   * Any exception during that lookup is logged and the dialog is treated as online, so a failed
   * lookup does not stop the task from starting.
   */
  private boolean isOfflineDialog(UserTaskConfig config, Object in) {
    UserDialogStartConfig targetDialog = config.getUserDialogStartConfig();
    if (targetDialog.isHtmlAutoDialog()) {
      return true;
    }

    try {
      OpenUserDialogConfig openConfig =
              openConfigCreator.getOpenUserDialogConfig(targetDialog, task, in);
      return openConfig.getUserDialog().isOffline();
    }
    catch (Exception ex) {
      String dialogId = config.getUserDialogStartConfig().getRawUserDialogId();
      LOGGER.error(
              "Could not find out if dialog '" + dialogId + "' is offline or not (assuming dialog is online).",
              ex);
    }
    return false;
  }

  @Override
  public ResumeData resumeTask(UserTaskConfig config, String taskIvp, IBpmnExecutionContext context) {
    boolean isBpmIot = wfSession.isSessionUserSystemUser();
    // Example: a regular user resuming with taskIvp equal to TASK_ID skips this block and opens
    // the dialog below. A system user, or any other taskIvp, finishes the dialog here. "close.iot"
    // returns the resume data without the output mapping.
    if (isBpmIot || !TASK_ID.equals(taskIvp)) {
      handleResumeState();
      ResumeData resumeData = resumer.resumeTask(TASK_ID);
      if (isBpmIot || "close.iot".equals(taskIvp)) {
        return resumeData;
      }
      return endDialog(config, resumeData);
    }

    // Online dialogs must leave the task RESUMED. If it already is, nothing more happens;
    // otherwise the session resumes it, and a null result throws. Offline dialogs skip this.
    boolean isOffline = openDialog(config, task.getStartProcessData());
    if (!isOffline) {
      if (task.getState().equals(TaskState.RESUMED)) {
        return null;
      }
      ITask resumedTask = wfSession.resumeTask(task.getId());
      if (resumedTask == null) {
        throw new IllegalStateException("Task can't be resumed.");
      }
    }
    return null;
  }

  /**
   * Offline tasks are resumed here unless they already are. Online tasks must already be RESUMED
   * from the opening step, and any other state throws.
   */
  private void handleResumeState() {
    if (task.isOfflineTask()) {
      if (task.getState().equals(TaskState.RESUMED)) {
        return;
      }
      ITask resumedTask = wfSession.resumeTask(task.getId());
      if (resumedTask == null) {
        throw new IllegalStateException("Task can't be resumed.");
      }
    }
    else {
      if (task.getState() != TaskState.RESUMED) {
        throw new IllegalStateException("Task must be resumed but is '" + task.getState() + "'.");
      }
    }
  }

  /**
   * Returns true for auto dialogs, which are opened with the same "close.iot" value that
   * resumeTask checks. For other dialogs it returns the offline flag of the resolved dialog.
   */
  private boolean openDialog(UserTaskConfig config, Object inValue) {
    UserDialogStartConfig targetDialog = config.getUserDialogStartConfig();
    if (targetDialog.isHtmlAutoDialog()) {
      autoExecutor.openDialog("close.iot");
      return true;
    }

    OpenUserDialogConfig openConfig =
            openConfigCreator.getOpenUserDialogConfig(targetDialog, task, inValue);
    htmlExecutor.openDialog(openConfig);
    return openConfig.getUserDialog().isOffline();
  }

  /**
   * Ends the HTML dialog with the stored process data and call stack. It replaces only the process
   * data with the mapped out object and keeps the call stack and output name.
   */
  private ResumeData endDialog(UserTaskConfig config, ResumeData resumeData) {
    DialogCallResult callResult =
            htmlExecutor.endDialog(resumeData.getProcessData(), resumeData.getCallStack());
    Object out = evaluateOutputObject(config, callResult.getResult(), callResult.getIn());
    return new ResumeData(out, resumeData.getCallStack(), resumeData.getOutputName());
  }

  /**
   * Binds in to the dialog's in data and result to the dialog result, then returns the out
   * variable.
   */
  private Object evaluateOutputObject(UserTaskConfig config, Tuple result, Object processDataIn) {
    return ((BpmIvyScriptExecutor) outIvyScriptExecutor.withValueForInVariable(processDataIn))
            .withValueForResultVariable(result).forScript(config.getOutputScript()).execute()
            .getValueOfOutVariable();
  }

  @Override
  public void rejoinTask(UserTaskConfig config, IBpmnExecutionContext context) {
    // Rejoin gets no live input, so the in object is read back from the task's stored process
    // data.
    Object in = task.getInternalProcessData().getValue(IvyScriptProcessVariables.IN.getVariableName());
    TaskJoinConfig joinConfig = createJoinConfig(config, context, in);
    joiner.endJoiningTaskAndStartNewTask(Arrays.asList(task), joinConfig, config.getAttachedSignalEventConfig());
  }
}
