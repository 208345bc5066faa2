/*
 * Drives a user task through creation, start and finish. execute decides whether the dialog counts
 * as offline and hands task creation to the end-request executor. resumeTask opens the dialog on
 * the task start request, unless the session user is the system user; on other requests it checks
 * the task state, resumes the single task and maps the dialog result into process data through the
 * output script. rejoinTask rebuilds the join config from the in value stored on the task. The
 * injected task is the one that every step reads and resumes.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.user.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.task.SingleTaskResumer;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskJoinConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.UserTaskEndRequestExecutor;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.AutoDialogCallExecutor;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.DialogCallResult;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.IHtmlDialogCallExecutor;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.OpenDialogConfigCreator;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.OpenUserDialogConfig;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskState;

import jakarta.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class UserTaskExecutor implements ITaskSwitchElementExecutor<UserTaskConfig>
{
  /**
   * Request names are compared against this identifier after their extension is stripped.
   */
  private static final String TASK_ID = TaskIdentifier.TASK_A.getRawIdentifier();
  private static final Logger LOGGER = Logger.getLogger(UserTaskExecutor.class);
  @Inject
  private UserTaskEndRequestExecutor userTaskEndRequestExecutor;
  @Inject
  private SingleTaskResumer resumer;
  @Inject
  private ITask task;
  @Inject
  private IWorkflowSession wfSession;
  @Inject
  private AutoDialogCallExecutor autoExecutor;
  @Inject
  private IHtmlDialogCallExecutor htmlExecutor;
  @Inject
  private BpmIvyScriptExecutor outputScriptExecutor;
  @Inject
  private OpenDialogConfigCreator openConfigCreator;

  @Override
  public void execute(TaskSwitchExecutionContext context, UserTaskConfig config)
  {
    var joinConfig = createJoinConfig(config, context.getBpmnContext(), context.getIn());
    userTaskEndRequestExecutor.execute(context, config.getTaskConfig(), joinConfig, config.getAttachedSignalEventConfig());
  }

  private TaskJoinConfig createJoinConfig(UserTaskConfig config, IBpmnExecutionContext context, Object in)
  {
    boolean offline = isOfflineDialog(config, in);
    return new TaskJoinConfig(config.getTaskConfig(), context.getProcessElement(), offline);
  }

  /**
   * Auto dialogs count as offline without any lookup. Any failure while resolving the dialog, such
   * as an unknown id, is logged and treated as online, so this check never stops task creation.
   */
  private boolean isOfflineDialog(UserTaskConfig config, Object in)
  {
    UserDialogStartConfig targetDialog = config.getUserDialogStartConfig();
    if (targetDialog.isAutoDialog())
    {
      return true;
    }

    try
    {
      // Only the resolved dialog is used here; the parameter supplier built alongside it is never
      // run.
      var openConfig = openConfigCreator.getOpenUserDialogConfig(targetDialog, task, in);
      return openConfig.getUserDialog().isOffline();
    }
    catch(Exception ex)
    {
      String dialogId = config.getUserDialogStartConfig().getRawUserDialogId();
      LOGGER.error("Could not find out if dialog '"+dialogId+"' is offline or not (assuming dialog is online).", ex);
      return false;
    }
  }

  @Override
  public ResumeData resumeTask(UserTaskConfig config, String taskIvp, IBpmnExecutionContext context)
  {
    // For the system user the dialog is never opened and the output script is skipped; the task is
    // resumed and the resumer's data returned as is.
    boolean skipDialog = wfSession.isSessionUserSystemUser();
    // Only a request whose name, without its last extension, equals TASK_ID opens the dialog;
    // "autoDialogClose.ivp" does not match and falls through to the finishing steps below.
    if (!skipDialog && isTaskIvp(taskIvp))
    {
      // The dialog parameters are computed from the task's start process data.
      IDialogCallActivityExecutor.Result result = openDialog(config, task.getStartProcessData());
      switch(result)
      {
        case OPEN:
          // OPEN means the dialog is now shown; the task is moved to RESUMED unless it is already
          // there, and null tells the caller to wait for the dialog to end.
          if (TaskState.RESUMED == task.getState())
          {
            return null; // task already resumed
          }
          if (wfSession.resumeTask(task.getId()) == null)
          {
            throw new IllegalStateException("Task can't be resumed.");
          }
          return null;

        case OFFLINE:
          // OFFLINE, which auto dialogs always return, ends the request with null and leaves the
          // task state unchanged.
          return null;
        case SKIP:
          throw new IllegalStateException("Call dialog result "+IDialogCallActivityExecutor.Result.SKIP+" is not allowed");

        case MOCK:
          // a mocked dialog continues like a finished dialog
          break;
        default:
          throw new IllegalStateException("Call dialog result "+ result +" is not allowed");
      }
    }

    // Reached on a finishing request, for a mocked dialog, or for the system user. Offline tasks
    // are resumed here if needed; online tasks must already be RESUMED from opening the dialog,
    // otherwise this throws.
    handleResumeState();
    ResumeData resumeData = resumer.resumeTask(TASK_ID);
    // The system user and the auto dialog close request get the resumer's data unchanged; every
    // other request maps the dialog result through endDialog.
    if (skipDialog || "autoDialogClose.ivp".equals(taskIvp))
    {
      return resumeData;
    }
    return endDialog(config, resumeData);
  }

  private boolean isTaskIvp(String taskIvp)
  {
    // substringBeforeLast keeps the whole string when there is no dot and returns null for null,
    // so a null name never matches.
    taskIvp = StringUtils.substringBeforeLast(taskIvp, ".");
    return TASK_ID.equals(taskIvp);
  }

  private void handleResumeState()
  {
    if (task.isOfflineTask())
    {
      if (TaskState.RESUMED == task.getState())
      {
        return;
      }
      if (wfSession.resumeTask(task.getId()) == null)
      {
        throw new IllegalStateException("Task can't be resumed.");
      }
    }
    else
    {
      if (task.getState() != TaskState.RESUMED)
      {
        throw new IllegalStateException("Task must be resumed but is '"+task.getState()+"'.");
      }
    }
  }

  private IDialogCallActivityExecutor.Result openDialog(UserTaskConfig config, Object inValue)
  {
    UserDialogStartConfig targetDialog = config.getUserDialogStartConfig();
    if (targetDialog.isAutoDialog())
    {
      autoExecutor.openDialog();
      return IDialogCallActivityExecutor.Result.OFFLINE;
    }

    var openConfig = openConfigCreator.getOpenUserDialogConfig(targetDialog, task, inValue);
    return htmlExecutor.openDialog(openConfig);
  }

  private ResumeData endDialog(UserTaskConfig config, ResumeData resumeData)
  {
    // The dialog's result tuple and in data are recovered from the stored process data and call
    // stack.
    DialogCallResult callResult = htmlExecutor.endDialog(resumeData.getProcessData(), resumeData.getCallStack());

    Object out = evaluateOutputObject(config, callResult.getResult(), callResult.getIn());
    // Only the process data is replaced; the call stack and output name are kept so the process
    // continues on the same path.
    return new ResumeData(out, resumeData.getCallStack(), resumeData.getOutputName());
  }

  private Object evaluateOutputObject(UserTaskConfig config, Tuple result, Object processDataIn)
  {
    return outputScriptExecutor.withValueForInVariable(processDataIn).withValueForResultVariable(result).forScript(config.getOutputScript()).execute().getValueOfOutVariable();
  }

  @Override
  public void rejoinTask(UserTaskConfig config, IBpmnExecutionContext context)
  {
    // A rejoin has no incoming context value, so in is read back from the task's internal process
    // data under the standard in variable name.
    Object in = task.getInternalProcessData().getValue(IvyScriptProcessVariables.IN.getVariableName());
    var joinConfig = createJoinConfig(config, context, in);
    userTaskEndRequestExecutor.executeRejoin(task, joinConfig, config.getAttachedSignalEventConfig());
  }

}
