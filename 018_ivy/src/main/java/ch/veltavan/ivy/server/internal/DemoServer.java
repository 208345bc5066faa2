/*
 * Server variant used for demo mode. After the base start it asks the application configuration
 * manager to delete application directories during shutdown, then tries to open the engine info
 * page in a browser. When the engine mode is DEMO, the injected demo application manager is put
 * first among the additional lifecycle managers.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.server.internal.app.demo.IDemoApplicationManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Shell;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class DemoServer extends Server
{
  private static final Logger LOGGER = Logger.getLogger(DemoServer.class);

  @Inject
  private IDemoApplicationManager demoAppManager;
  
  @Override
  @Inject
  protected void initServer(@Named("ch.veltavan.ivy.server.internal.ServerStartupProgressMonitor") IProgressMonitor monitor)
  {
    // Re-declared with @Inject so that the injector still calls it for this subclass, because
    // Guice does not inject an overriding method that lacks the annotation. It receives the named
    // startup monitor bound in ServerModule.
    super.initServer(monitor);
  }

  @Override
  protected void startInternal(IProgressMonitor monitor) throws Exception
  {
    super.startInternal(monitor);
    IApplicationConfigurationManager.instance().deleteApplicationDirectoriesDuringShutdown();
    openInfoPageInBrowser();
  }

  @Override
  protected List<ILifecycle> getAdditionalManagers()
  {
    List<ILifecycle> managers = super.getAdditionalManagers();
    if (EngineMode.is(EngineMode.DEMO))
    {
      // Index 0 places the demo manager ahead of the four managers from
      // Server.getAdditionalManagers. This works because that list is a mutable LinkedList.
      managers.add(0, this.demoAppManager);
    }
    return managers;
  }

  private void openInfoPageInBrowser()
  {
    // A missing property parses as false, so the page opens unless ivy.engine.testheadless is set
    // to "true".
    String headlessProperty = System.getProperty("ivy.engine.testheadless");
    if (Boolean.parseBoolean(headlessProperty))
    {
      return; // headless test run -> no open in browser
    }
    
    String infoUrl = getServerInfo().getInfoPageUrl();
    try
    {
      Shell.openUrl(infoUrl);
    }
    catch (Exception ex)
    {
      // A browser failure is only logged at debug level, so startInternal still completes.
      LOGGER.debug("Could not open info page ''{0}'' in browser", infoUrl, ex);
    }
  }
  
}
