/*
 * Per process-model-version engine that hands ULC HTTP requests to a ServletContainerAdapter. Each
 * request first ensures the service is running and is rejected with an internal server error
 * unless the state is RUNNING. It then runs with the project's class loader as the thread context
 * class loader, and the original loader is restored afterwards. The servlet adapter is created
 * lazily on the first request using double-checked locking on a volatile field and configured with
 * a UlcServletConfig built from the manager's servlet context. doStop destroys and clears it so a
 * later request builds a fresh one, and service state changes are forwarded to the manager.
 */
package ch.veltavan.ivy.richdialog.exec.internal.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.AbstractContextRequestHandlerEngine;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.richdialog.exec.servlet.IUlcServletContainerAdapter;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

import com.solvozo.container.servlet.server.ServletContainerAdapter;

import javax.servlet.ServletException;

import org.eclipse.core.runtime.IProgressMonitor;

public class UlcServletContainerAdapter
        extends AbstractContextRequestHandlerEngine
        implements
        IUlcServletContainerAdapter
{

  private static final Logger LOGGER = Logger.getPackageLogger(UlcServletContainerAdapter.class);

  private final String id;

  private final UlcServletContainerAdapterManager manager;

  private volatile ServletContainerAdapter servletContainerAdapter;

  public UlcServletContainerAdapter(IProcessModelVersion processModelVersion,
          UlcServletContainerAdapterManager _manager) throws PersistencyException
  {
    super(processModelVersion);
    // For application "Shop" and version "v1" the id becomes "UlcServletContainerAdapter Shop/v1".
    this.id = new StringBuilder("UlcServletContainerAdapter ").append(
            processModelVersion.getApplication().getName()).append("/").append(
            processModelVersion.getVersionName()).toString();
    this.manager = _manager;
  }

  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response)
          throws RequestException
  {
    // Checked only when assertions are enabled; otherwise a non-HTTP request fails at a cast
    // inside the try below and ends as an internal server error.
    assert (request instanceof IHttpRequest) : "Unexpected";
    assert (response instanceof IHttpResponse) : "Unexpected";
    ensureIsStarted(request, response);
    // ensureIsStarted returning is not taken as proof of RUNNING, so the state is checked again
    // here.
    if (getServiceState() != ServiceState.RUNNING)
    {
      throw RequestException
              .internalServerError()
              .withRequest(request)
              .withResponse(response)
              .withMessage(
                      "The service state is not RUNNING, it is in state {0} Can not proceed this request.")
              .withArgument(getServiceState()).build();
    }

    // Saved before the switch so the finally block can restore it even when servicing fails.
    ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
    try
    {
      // Code run by service() that resolves classes through the thread context class loader then
      // sees the project's classes.
      Thread.currentThread().setContextClassLoader(
              IJavaConfiguration.of(((IProcessModelVersionRequest) request).getProcessModelVersion().project()).getClassLoader());
      getServletContainerAdpater().service(((IHttpRequest) request).getHttpServletRequest(),
              ((IHttpResponse) response).getHttpServletResponse());
    }
    catch (Throwable e)
    {
      LOGGER.error("Errow while handling ULC request", e);
      throw RequestException.internalServerError(e, request, response).build();
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(originalContextClassLoader);
    }
  }

  private ServletContainerAdapter getServletContainerAdpater() throws ServletException,
          PersistencyException
  {
    // Lock-free fast path; the volatile field ensures a reader sees the adapter only after it has
    // been created and initialised.
    if (this.servletContainerAdapter != null)
    {
      return this.servletContainerAdapter;
    }
    synchronized (this)
    {
      // Re-checked under the lock so two concurrent first requests create only one adapter.
      if (this.servletContainerAdapter == null)
      {
        // If creation throws, the field stays null and the next request tries again.
        this.servletContainerAdapter = this.createServletContainerAdpater();
      }
      return this.servletContainerAdapter;
    }
  }

  private ServletContainerAdapter createServletContainerAdpater() throws PersistencyException,
          ServletException
  {
    ServletContainerAdapter ulcServletContainerAdapter = new ServletContainerAdapter();
    String servletName = new StringBuilder(String.valueOf(this.getProcessModelVersion().getName()))
            .append(" ULC ServletContainerAdapter").toString();
    UlcServletConfig servletConfig = new UlcServletConfig(this.manager.getServletContext(),
            servletName);
    // init runs before the adapter is returned and stored, so no request reaches an uninitialised
    // servlet.
    ulcServletContainerAdapter.init(servletConfig);
    return ulcServletContainerAdapter;
  }

  /**
   * Synchronized on the same monitor as lazy creation and doStop, so start attempts are serialised
   * with them.
   */
  private synchronized void ensureIsStarted(IRequest request, IResponse response)
          throws RequestException
  {
    try
    {
      this.ensureRunning();
    }
    catch (ServiceException e)
    {
      LOGGER.error("Could not start ULC ServletContainerAdapter service", e);
      throw RequestException.internalServerError(e, request, response).build();
    }
  }

  @Override
  public void doStart() throws ServiceException
  {
    // implementation is initialized lazily on the first request
  }

  @Override
  public void doStop()
  {
    // Locking prevents a stop from interleaving with lazy creation; once the field is null, the
    // next request creates a new adapter.
    synchronized (this)
    {
      if (this.servletContainerAdapter != null)
      {
        this.servletContainerAdapter.destroy();
        this.servletContainerAdapter = null;
      }
    }
  }

  @Override
  public void serviceStateChanging(ServiceState currentState, ServiceState newState)
          throws ServiceException
  {
    // Every state transition is reported to the owning manager, which may throw to veto it.
    this.manager.changeServiceState(this, currentState, newState);
  }

  @Override
  public String getId()
  {
    return this.id;
  }

  @Override
  public String getDescription()
  {
    return "A UlcServletContainerAdapter instance is responsible to dispatch a ULC request to the associated servlet.";
  }

}
