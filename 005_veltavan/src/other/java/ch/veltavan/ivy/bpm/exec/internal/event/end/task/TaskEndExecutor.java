/*
 * Ends the current workflow task when a task end event runs, but only at request end: execute
 * registers an inner executor with the request end processor, at a priority chosen from the end
 * page template path. When that inner executor runs, it stores the call stack and incoming data on
 * the task, ends the working task through the session, and then redirects. The inner class uses
 * the injected task, session and redirector of the enclosing instance.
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

class TaskEndExecutor implements IEndEventExecutor<TaskEndConfig>
{
  @Inject
  private ITask task;
  @Inject
  private IWorkflowSession session;
  @Inject
  private PageRedirector endPageRedirector;
  @Inject
  private RequestEndProcessor requestEndProcessor;

  @Override
  public void execute(TaskEndConfig config, Object in, IEndEventContext context)
  {
    // The priority follows the template path: null gives NO_UI, an empty string gives
    // END_PAGE_WITH_AUTO_PAGE, and any other value gives END_PAGE.
    Priority priority = evaluatePriority(config);
    requestEndProcessor.addRequestEndExecutor(new TaskEndRequestEndExecutor(config, in, context), priority);
  }

  private class TaskEndRequestEndExecutor implements IRequestEndExecutor
  {
    private final TaskEndConfig config;

    private final Object in;

    private final IEndEventContext context;

    TaskEndRequestEndExecutor(TaskEndConfig config, Object in, IEndEventContext context)
    {
      this.config = config;
      this.in = in;
      this.context = context;
    }

    @Override
    public void execute()
    {
      // The process data is written to the task before endWorkingTask is called, and the redirect
      // comes last.
      saveProcessDataToTask();
      endTask();
      redirectToEndPage();
    }

    private void saveProcessDataToTask()
    {
      IProcessData processData = task.getInternalProcessData();
      processData.setCallStack(context.getCallStack());
      // The incoming object is stored under the IN variable name, so
      // ErrorStartEventExecutor.getProcessData can read it back under that name.
      processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), in, true);
    }

    private void endTask()
    {
      IProcessElement element = context.getProcessElement();
      var processElement = WorkflowProcessElement.create()
              .pid(element.getId())
              .name(element.getName())
              .description(config.description())
              .toElement();
      
      session.endWorkingTask(task, processElement, hasTaskDataEndPage());
    }
    
    private boolean hasTaskDataEndPage()
    {
      // This is true only for a non-null path that does not end in ".xhtml", and the check is
      // case-sensitive. For example, "" gives true, "End.xhtml" gives false and null gives false.
      if (config.endPageTemplatePath() != null
              && !Strings.CS.endsWith(config.endPageTemplatePath(), ".xhtml"))
      {
        return true;
      }
      return false;      
    }

    private void redirectToEndPage()
    {
      // Any non-null path is redirected to, even an empty one; only a null path uses the default
      // end page.
      if (hasEndPage(config))
      {
        var path = config.endPageTemplatePath();
        endPageRedirector.redirectToPage(path, context.getProcessElement());
      }
      else
      {
        endPageRedirector.redirectToDefaultEndPage();
      }
    }
  }

  private Priority evaluatePriority(TaskEndConfig config)
  {
    if (hasEndPage(config))
    {
      if (isAutoEndPage(config))
      {
        return Priority.END_PAGE_WITH_AUTO_PAGE;
      }
      else
      {
        return Priority.END_PAGE;
      }
    }
    return Priority.NO_UI;
  }

  private boolean hasEndPage(TaskEndConfig config)
  {
    if (config.endPageTemplatePath() != null)
    {
      return true;
    }
    return false;
  }

  private boolean isAutoEndPage(TaskEndConfig config)
  {
    // StringUtils.isEmpty is also true for null. Here it is only reached after hasEndPage has
    // ruled out null, so it picks out the empty string.
    return StringUtils.isEmpty(config.endPageTemplatePath());
  }
}
