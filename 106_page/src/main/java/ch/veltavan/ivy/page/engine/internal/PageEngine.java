/*
 * Handles requests for one process model version by routing each to one of three sub-engines,
 * which are created on start and dropped on stop. Each request first forces the engine into the
 * running state and marks the response uncacheable. An empty or root path then goes to the auto
 * engine, a JSP path to the JSP engine and any other path to the file engine. The owning manager
 * supplies the temporary directory and macro expander, and it receives each state change.
 */
package ch.veltavan.ivy.page.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.AbstractContextRequestHandlerEngine;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.page.engine.IPageEngine;
import ch.veltavan.ivy.page.engine.internal.file.FilePageEngine;
import ch.veltavan.ivy.page.engine.internal.jsp.AutoPageEngine;
import ch.veltavan.ivy.page.engine.internal.jsp.JspPageEngine;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class PageEngine extends AbstractContextRequestHandlerEngine implements IPageEngine
{
  private final IPageEngineManagerInternal pageEngineManager;
  /**
   * Built once in the constructor from the application and version names, e.g. application A with
   * version name v1 gives "Page Engine A/v1".
   */
  private final String id;
  /**
   * The sub-engines are null outside a started engine, so request handling must pass ensureStarted
   * before it uses them.
   */
  private AutoPageEngine autoPageEngine;
  private JspPageEngine jspPageEngine;
  private FilePageEngine filePageEngine;

  public PageEngine(IPageEngineManagerInternal pageEngineManager, IProcessModelVersion processModelVersion)
  {
    super(processModelVersion);
    this.pageEngineManager = pageEngineManager;
    IProcessModelVersion pmv = getProcessModelVersion();
    this.id = "Page Engine " + pmv.getApplication().getName() + "/" + pmv.getVersionName();
  }

  /**
   * Builds a per-version folder below the given directory from the application name, process model
   * name and version number, e.g. A, P and 3 give <dir>/A/P/3; existing folders are kept, and an
   * IOException is rethrown unchecked, which fails the start.
   */
  protected Path createTemporaryDirectory(Path temporaryDirectory)
  {
    IProcessModelVersion pmv = getProcessModelVersion();
    Path versionTempDir = temporaryDirectory
        .resolve(pmv.getApplication().getName())
        .resolve(pmv.getProcessModel().getName())
        .resolve("" + pmv.getVersionNumber());
    try
    {
      Files.createDirectories(versionTempDir);
      return versionTempDir;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException
  {
    // Must run first: it starts the engine if needed and rejects the request while the sub-engine
    // fields could still be null.
    ensureStarted(request, response);
    disableCachingForResponse(response);
    // An empty path and "/" both mean the version root and are answered by the auto page engine.
    if (StringUtils.isEmpty(request.getRequestPath())
            || "/".equals(request.getRequestPath()))
    {
      autoPageEngine.handleRequest(request, response);
      return;
    }
    if (RequestExtension.JSP_EXTENSION.hasExtension(request.getRequestPath()))
    {
      // JSP paths are served only for page requests; any other request type becomes an internal
      // server error that names its class.
      if (!(request instanceof IPageRequest))
      {
        throw RequestExceptionBuilder.internalServerError()
                .message("Unsupported request type: ${type}")
                .messageContentPath("PageEngine/InvalidRequest")
                .replace("type", request.getClass())
                .build();
      }
      jspPageEngine.handleRequest(request, response);
    }
    else
    {
      filePageEngine.handleRequest(request, response);
    }
  }

  /**
   * Calls ensureRunning and then rechecks the state, so a start that leaves the engine in any
   * state but RUNNING yields service unavailable; a ServiceException becomes an internal server
   * error carrying its cause.
   */
  private void ensureStarted(IRequest request, IResponse response) throws RequestException
  {
    try
    {
      ensureRunning();
      ServiceState serviceState = getServiceState();
      if (serviceState != ServiceState.RUNNING)
      {
        throw RequestExceptionBuilder.serviceUnavailable(request, response)
                .message("PageEngine state should be 'RUNNING' but was '${serviceState}'")
                .messageContentPath("PageEngine/WrongState").replace("serviceState", serviceState).build();
      }
    }
    catch (ServiceException ex)
    {
      throw RequestExceptionBuilder.internalServerError(ex.getCause(), request, response).build();
    }
  }

  @Override
  public void doStart() throws Exception
  {
    autoPageEngine = new AutoPageEngine();
    IProcessModelVersion pmv = getProcessModelVersion();
    // The JSP engine gets its own version folder below the manager's temporary directory, which
    // stays null until the manager's doStart has created it.
    jspPageEngine = new JspPageEngine(pageEngineManager, getProcessModelVersion(), createTemporaryDirectory(pageEngineManager.getTemporaryDirectory()));
    filePageEngine = new FilePageEngine(pageEngineManager,  pmv );
  }

  @Override
  public void doStop()
  {
    autoPageEngine = null;
    jspPageEngine = null;
    filePageEngine = null;
  }

  @Override
  public void serviceStateChanging(ServiceState currentState, ServiceState newState) throws ServiceException
  {
    pageEngineManager.changeServiceState(this, currentState, newState);
  }

  @Override
  public String getId()
  {
    return id;
  }
  
  @Override
  public String getDescription()
  {
    return "A page engine is responsible to generate the pages of the page elements of a process model version";
  }

  private static void disableCachingForResponse(IResponse response)
  {
    if (response instanceof IHttpResponse)
    {
      HttpServletResponse httpResponse = ((IHttpResponse) response).getHttpServletResponse();
      httpResponse.setHeader("Expires", "0");
      httpResponse.setHeader("Pragma", "no-cache");
      httpResponse.setHeader("Cache-Control", "no-cache");
    }
  }

}
