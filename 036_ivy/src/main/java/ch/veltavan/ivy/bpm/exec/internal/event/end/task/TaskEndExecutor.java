/*
 * Ends the working task at a task end, but only once the request ends: execute just registers a
 * TaskEndRequestEndExecutor with the request end processor, at a priority chosen from the end page
 * path. When that executor runs, it stores the call stack and in data on the task, asks the
 * session to end the task, and then redirects to the configured or the default end page. The inner
 * class reaches the injected task, session and redirector through its outer instance.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.task;

import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor.Priority;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;

import jakarta.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class TaskEndExecutor implements IEndEventExecutor<TaskEndConfig> {

  @Inject
  private ITask task;

  @Inject
  private IWorkflowSession session;

  @Inject
  private PageRedirector endPageRedirector;

  @Inject
  private RequestEndProcessor requestEndProcessor;

  @Override
  public void execute(TaskEndConfig config, Object in, IEndEventContext context) {
    Priority priority = evaluatePriority(config);
    requestEndProcessor.addRequestEndExecutor(new TaskEndRequestEndExecutor(config, in, context), priority);
  }

  /**
   * Worked cases: a null path gives NO_UI, an empty path gives END_PAGE_WITH_AUTO_PAGE, and any
   * other path, such as "Done.xhtml", gives END_PAGE.
   */
  private Priority evaluatePriority(TaskEndConfig config)
  {
    if (hasEndPage(config)) {
      if (isAutoEndPage(config)) {
        return Priority.END_PAGE_WITH_AUTO_PAGE;
      }
      return Priority.END_PAGE;
    }
    return Priority.NO_UI;
  }

  /**
   * Saves the process data, ends the task and redirects to the end page
   * once the request end processor runs it.
   */
  private class TaskEndRequestEndExecutor implements IRequestEndExecutor {

    /**
     * These are captured when execute runs, so the later deferred run sees this element's config,
     * data and context.
     */
    private final TaskEndConfig config;
    private final Object in;
    private final IEndEventContext context;

    TaskEndRequestEndExecutor(TaskEndConfig config, Object in, IEndEventContext context) {
      this.config = config;
      this.in = in;
      this.context = context;
    }

    @Override
    public void execute() {
      saveProcessDataToTask();
      endTask();
      redirectToEndPage();
    }

    private void saveProcessDataToTask() {
      IProcessData processData = task.getInternalProcessData();
      processData.setCallStack(context.getCallStack());
      processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), in, true);
    }

    private void endTask() {
      IProcessElement element = context.getProcessElement();
      var processElement = WorkflowProcessElement.create().pid(element.getId()).name(element.getName())
          .description(config.description()).toElement();
      // The third argument is true only when a path is set and does not end in .xhtml; see
      // hasTaskDataEndPage.
      session.endWorkingTask(task, processElement, hasTaskDataEndPage());
    }

    private boolean hasTaskDataEndPage() {
      if (config.endPageTemplatePath() == null)
        return false;

      // The check is case-sensitive: "page.xhtml" gives false, while "page.XHTML" and an empty
      // path fall through to true.
      if (Strings.CS.endsWith(config.endPageTemplatePath(), ".xhtml"))
        return false;

      return true;
    }

    private void redirectToEndPage() {
      // An empty path is not null, so it also goes to redirectToPage rather than to the default
      // end page.
      if (hasEndPage(config)) {
        var path = config.endPageTemplatePath();
        endPageRedirector.redirectToPage(path, context.getProcessElement());
      } else {
        endPageRedirector.redirectToDefaultEndPage();
      }
    }
  }

  private boolean hasEndPage(TaskEndConfig config) {
    if (config.endPageTemplatePath() != null)
      return true;
    return false;
  }

  private boolean isAutoEndPage(TaskEndConfig config) {
    return StringUtils.isEmpty(config.endPageTemplatePath());
  }
}
