/*
 * A base class for process starts that wraps a workflow process model version and an internal
 * process start, and builds paths and links from them. The id and the task start both come from
 * the internal start, so a process start's id equals its task start's id. Full request paths put
 * the project name in front of the request paths that subclasses supply.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

public abstract class AbstractProcessStart implements IProcessStart
{
  private final WorkflowProcessModelVersion wfPmv;
  private final IProcessStartInternal processStart;
  
  protected AbstractProcessStart(WorkflowProcessModelVersion wfPmv, IProcessStartInternal processStart)
  {
    this.wfPmv = wfPmv;
    this.processStart = processStart;
  }
  
  @Override
  public long getId()
  {
    return processStart.getTaskStart().getId();
  }

  @Override
  public String getProcessElementId()
  {
    return pid().getRawPid();
  }
  
  @Override
  public final String getFullRequestPath()
  {
    // Example: for project "shop" and request path "a/start.ivp", the result is
    // "shop/a/start.ivp".
    return getBasePath() + getRequestPath();
  }
  
  @Override
  public final String getFullUserFriendlyRequestPath()
  {
    return getBasePath() + getUserFriendlyRequestPath();
  }
  
  private String getBasePath()
  {
    return getProcessModelVersion().project().name() + "/";
  }
  
  @Override
  public final IWorkflowProcessModelVersion getProcessModelVersion()
  {
    return wfPmv;
  }
  
  @Override
  public ITaskStart getTaskStart()
  {
    return processStart.getTaskStart();
  }

  @Override
  public WebLink getLink()
  {
    URI uri = uriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public WebLink getLinkEmbedded()
  {
    // Adds an embedInFrame query parameter with a null value on top of the same path as getLink.
    URI uri = uriBuilder().queryParam("embedInFrame", null).toUri();
    return IWebLinkFactory.create(uri);
  }
  
  /**
   * Builds the path from the application context path, then the "pro" segment, then the full
   * request path that starts with the project name.
   */
  private UriBuilder uriBuilder()
  {
    return UriBuilder.create()
        .path(getProcessModelVersion().getApplication().contextPath())
        .path("pro")
        .path(getFullRequestPath());
  }
}
