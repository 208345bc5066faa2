/*
 * Runs as the deferred end-of-request step for a web page. It saves the call stack and the input
 * data into the task's process data, keyed by this element's id, and then redirects the browser to
 * the page template. The context must be set through initContext before execute runs.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.page;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IWebPageElementExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import javax.inject.Inject;

/**
 * At request end, stores the current call stack and input data of the web page
 * in the task's process data and redirects to the page template.
 */
class WebPageEndRequestExecutor implements IRequestEndExecutor
{
  @Inject
  private ITask task;

  @Inject
  private PageRedirector redirector;
  
  /**
   * Null until initContext is called. Both execute and storeProcessData dereference it without a
   * check.
   */
  private IWebPageElementExecutor.WebPageExecutionContext<WebPageConfig> context;

  public void initContext(IWebPageElementExecutor.WebPageExecutionContext<WebPageConfig> executionContext)
  {
    this.context = executionContext;
  }

  @Override
  public void execute()
  {
    // Data is stored before the redirect so that resume can read it back later under the same
    // element id key when the page posts an out link.
    storeProcessData();
    redirector.redirectToPage(context.getConfig().getPageTemplatePath(), context.getBpmnContext().getProcessElement());
  }
  
  private void storeProcessData()
  {
    String pid = context.getBpmnContext().getProcessElement().getId().toString();
    IProcessData processData = task.getInternalProcessElementProcessData(pid);
    processData.setCallStack(context.getCallStack());
    processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), context.getIn(), false);
  }
}
