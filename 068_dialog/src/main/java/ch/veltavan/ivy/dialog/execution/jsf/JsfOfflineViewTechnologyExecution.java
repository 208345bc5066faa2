/*
 * Handles JSF dialogs that run offline, where a URL names a task id instead of a dialog runtime
 * instance. getDialogInstance turns a URL like "…/faces/offline/task/42/…" into the task with id
 * 42 found in the current workflow context. It returns null when the URL doesn't match or no such
 * task is found.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.IViewHandle;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

public class JsfOfflineViewTechnologyExecution implements IViewTechnologyExecution {

  private static final JsfInstanceParser TASK_PARSER =
      new JsfInstanceParser(Pattern.compile("faces/offline/task/(\\d+)/"));

  @Override
  public String getIdentifier() {
    return "JSFOffline";
  }

  @Override
  public IViewHandle createViewHandle(IUserDialog userDialog, String instanceId) {
    return new JsfViewHandle(userDialog, instanceId);
  }

  @Override
  public DialogInstance getDialogInstance(String url) {
    return extractTaskId(url).map(DailogOfflineInstance::create).orElse(null);
  }

  public static Optional<Long> extractTaskId(String url) {
    // The captured digits are converted to a Long, and an empty Optional stays empty.
    return TASK_PARSER.extractInstanceId(url).map(NumberUtils::createLong);
  }

  private static class DailogOfflineInstance implements DialogInstance {

    private final ITask task;

    /**
     * A task id that the current workflow context cannot find yields null rather than an instance
     * with no task.
     */
    private static DialogInstance create(long taskId) {
      var task = IWorkflowContext.current().findTask(taskId);
      return (task != null) ? new DailogOfflineInstance(task) : null;
    }

    private DailogOfflineInstance(ITask task) {
      this.task = task;
    }

    @Override
    public ITask task() {
      return task;
    }

  }
}
