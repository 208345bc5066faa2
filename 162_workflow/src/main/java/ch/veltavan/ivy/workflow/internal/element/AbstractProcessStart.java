/*
 * Shared base for process starts: it holds the workflow process model version and the internal
 * start it wraps, and takes the id and task start from that internal start. Subclasses supply
 * pid(), the request path and the user-friendly request path. This base prefixes both paths with
 * the process model name and a slash, and builds web links from the application context path, the
 * segment "pro" and that full path. Example: model "Orders" with request path "start.ivp" gives
 * "Orders/start.ivp".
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

public abstract class AbstractProcessStart implements IProcessStart {

  private final WorkflowProcessModelVersion wfPmv;
  private final IProcessStartInternal processStart;

  protected AbstractProcessStart(WorkflowProcessModelVersion wfPmv, IProcessStartInternal processStart) {
    this.wfPmv = wfPmv;
    this.processStart = processStart;
  }

  @Override
  public long getId() {
    // The id is the task start's id, not a separate id of the start.
    return processStart.getTaskStart().getId();
  }

  @Override
  public String getProcessElementId() {
    // Depends on the subclass's pid(); ProcessStartWithoutProcess overrides this method and does
    // not call it.
    return pid().getRawPid();
  }

  /**
   * {@link #getBasePath()} + {@link #getRequestPath()}
   */
  @Override
  public final String getFullRequestPath() {
    return getBasePath() + getRequestPath();
  }

  /**
   * {@link #getBasePath()} + {@link #getUserFriendlyRequestPath()}
   */
  @Override
  public final String getFullUserFriendlyRequestPath() {
    return getBasePath() + getUserFriendlyRequestPath();
  }

  /**
   * base url under which this start element is available
   * @return base url
   */
  private String getBasePath() {
    return getProcessModelVersion().getProcessModel().getName() + "/";
  }

  @Override
  public final IWorkflowProcessModelVersion getProcessModelVersion() {
    return this.wfPmv;
  }

  @Override
  public ITaskStart getTaskStart() {
    return processStart.getTaskStart();
  }

  @Override
  public WebLink getLink() {
    URI uri = uriBuilder()
      .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public WebLink getLinkEmbedded() {
    URI uri = uriBuilder()
      .queryParam("embedInFrame", null)
      .toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * Path order is application context path, then "pro", then getFullRequestPath(), so links follow
   * the same model-name prefix as the request path.
   */
  private UriBuilder uriBuilder() {
    return UriBuilder.create()
      .path(getProcessModelVersion().getApplication().getContextPath())
      .path("pro")
      .path(getFullRequestPath());
  }
}
