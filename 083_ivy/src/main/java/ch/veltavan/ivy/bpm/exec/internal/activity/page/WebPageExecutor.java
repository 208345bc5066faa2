/*
 * Drives a web page element across two requests. On first entry it checks the configured
 * permissions and queues the end-request executor, which stores the state and redirects to the
 * page. When a later request names an out link, resume reloads the stored input data, overlays the
 * request parameters on it and picks the matching numbered output. Links in the re-execute list
 * instead redirect back to the same page template.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.page;

import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IWebPageElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.bpm.exec.restricted.parameter.map.ParameterMapToObjectFiller;
import ch.veltavan.ivy.bpm.exec.restricted.role.RoleViolationChecker;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

class WebPageExecutor implements IWebPageElementExecutor<WebPageConfig>
{
  /**
   * isReExecuteRequest reports these names as re-execute requests. Matching uses List.contains, so
   * it is exact and case sensitive.
   */
  private static final List<String> REEXECUTE_LINKS = Arrays.asList("skip.ivp", "sort.ivp");
  
  @Inject
  private RequestEndProcessor requestEndProcessor;
  @Inject
  private WebPageEndRequestExecutor webPageEndRequestExecutor;
  @Inject
  private ITask task;
  @Inject
  private IProcessRequest request;
  @Inject
  private PageRedirector redirector;
  @Inject
  private RoleViolationChecker roleChecker;

  @Override
  public void execute(WebPageExecutionContext<WebPageConfig> context)
  {
    // Runs first, so a permission failure stops processing before any end-request work is queued.
    roleChecker.checkPermissions(context.getConfig().getAccessPermissions());
    handleRequestEndProcessing(context);
  }

  private void handleRequestEndProcessing(WebPageExecutionContext<WebPageConfig> context)
  {
    webPageEndRequestExecutor.initContext(context);
    // The same injected end executor instance is reused, and its context is replaced on each call
    // before it is queued.
    requestEndProcessor.addRequestEndExecutor(webPageEndRequestExecutor, RequestEndProcessor.Priority.WEB_PAGE);
  }

  @Override
  public boolean isReExecuteRequest(String outputLink)
  {
    return REEXECUTE_LINKS.contains(outputLink);
  }

  @Override
  public ResumeData resume(WebPageConfig config, String outputLink, IBpmnExecutionContext context)
  {
    String pid = context.getProcessElement().getId().toString();
    IProcessData currentTaskData = task.getInternalProcessElementProcessData(pid);
    // Reads the object that the end-request executor stored under the IN variable name. The cast
    // fails if anything other than a CompositeObject was stored there.
    CompositeObject data = (CompositeObject) currentTaskData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    // Request parameters are written onto the stored object, so values posted by the page override
    // the saved input.
    ParameterMapToObjectFiller.mapRequestParametersToData(request, data);
    return new ResumeData(data, currentTaskData.getCallStack(), getOutputNameForOutputLink(outputLink, config, context));
  }

  private OutputName getOutputNameForOutputLink(String outputLink, WebPageConfig config, IBpmnExecutionContext context)
  {
    // Output indices are 1-based: with links named a, b and c, an outputLink of b returns out 2.
    // StringUtils.equals treats two nulls as equal, so a null outputLink matches a link whose name
    // is null.
    int i = 1;
    for (RequestPath processLink : config.getProcessOutLinks())
    {
      String iLinkName = processLink.getLinkName();
      if (StringUtils.equals(outputLink, iLinkName))
      {
        return new OutputName("out", i);
      }
      i++;
    }
    // Reached when no configured link name matches, including when the link list is empty.
    throw new IllegalStateException("The WebPage element '" + context.getProcessElement().getId()
            + "' does not have an output link '" + outputLink + "'.");
  }

  @Override
  public void reExecute(WebPageConfig config, String outputLink, IBpmnExecutionContext context)
  {
    // Only redirects to the page template again; no process data is read or written here.
    redirector.redirectToPage(config.getPageTemplatePath(), context.getProcessElement());
  }
}
