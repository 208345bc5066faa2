/*
 * Singleton engine manager that creates and hands out UlcServletContainerAdapter instances per
 * process model version through the getEngine lookup of AbstractEngineManager. It declares that it
 * starts after the application configuration and workflow managers. createEngine builds an adapter
 * while the project's class loader is the thread context class loader, and stopEngine stops an
 * adapter only if one already exists. The servlet context stored by setServletContext is read by
 * adapters when they build their servlet config, so it must be set before the first ULC request
 * reaches an adapter.
 */
package ch.veltavan.ivy.richdialog.exec.internal.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.servlet.IUlcServletContainerAdapterManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.log.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.ServletContext;

@Singleton
@StartAfter({IApplicationConfigurationManager.class, IWorkflowManager.class})
public class UlcServletContainerAdapterManager
        extends
        AbstractEngineManager<UlcServletContainerAdapter>
        implements
        IUlcServletContainerAdapterManager
{

  private static final Logger LOGGER = Logger.getPackageLogger(UlcServletContainerAdapterManager.class);
  private ServletContext servletContext;

  @Inject
  public UlcServletContainerAdapterManager(
          IApplicationConfigurationManager _applicationConfigurationManager,
          IServiceManager _serviceManager, ISecurityManager _securityManager)
  {
    super(_applicationConfigurationManager, _serviceManager, _securityManager);
  }

  @Override
  public UlcServletContainerAdapter getUlcServletContainerAdapter(
          IProcessModelVersion processModelVersion) throws ServiceException, PersistencyException
  {
    // Delegates to the base class lookup, which decides whether an engine is reused or created.
    return this.getEngine(processModelVersion);
  }

  @Override
  public UlcServletContainerAdapter createEngine(IProcessModelVersion processModelVersion)
  {
    UlcServletContainerAdapter returnObject = null;
    // Saved so the finally block restores the caller's loader whether or not construction
    // succeeds.
    ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
    try
    {
      IIvyProject project = (IIvyProject) processModelVersion.getAdapter(IIvyProject.class);
      // The adapter is constructed while the project's class loader is the context loader.
      Thread.currentThread().setContextClassLoader(project.getProjectClassLoader());
      returnObject = new UlcServletContainerAdapter(processModelVersion, this);
    }
    catch (Throwable e)
    {
      LOGGER.error("Could not create UlcServletContainerAdapter instance", e);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(originalContextClassLoader);
    }
    return returnObject;
  }

  @Override
  public void stopEngine(IProcessModelVersion processModelVersion) throws PersistencyException,
          ServiceException
  {
    // Stopping never creates an engine; getEngine is reached only when one already exists.
    if (this.isEngineInstantiated(processModelVersion))
    {
      UlcServletContainerAdapter engine = this.getEngine(processModelVersion);
      assert (engine != null) : "ops";
      engine.stop();
    }
  }

  @Override
  public String getName()
  {
    return "ULC Servlet Container Manager";
  }

  @Override
  public void setServletContext(ServletContext _servletContext)
  {
    this.servletContext = _servletContext;
  }

  ServletContext getServletContext()
  {
    // Checked only when assertions are enabled; without them a missing context is returned as
    // null.
    assert (this.servletContext != null) : "Attribute servletContext must not be null";
    return servletContext;
  }

}
