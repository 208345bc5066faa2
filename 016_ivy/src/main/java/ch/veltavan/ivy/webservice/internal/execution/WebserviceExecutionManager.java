/*
 * Singleton manager that starts and stops every registered web service call library and keeps one
 * SoapWebServiceApplicationContext per application. @StartAfter orders its start after the
 * application configuration manager and the web service config manager. On start it registers an
 * application configuration listener and subscribes to the event bus before starting the
 * libraries, and on stop it undoes these steps in reverse order. When an application is deleted,
 * its context is removed.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.context.ApplicationContexts;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.ivy.webservice.restricted.execution.IWebserviceExecutionManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter({
        IApplicationConfigurationManager.class,
        IWebserviceConfigManager.class
})
public class WebserviceExecutionManager extends AbstractManager implements IWebserviceExecutionManager {

  // Contexts are built with the package-private constructor, one per application, and each
  // registers its own configuration listener when created.
  private final ApplicationContexts<SoapWebServiceApplicationContext> soapApplicationContexts =
          new ApplicationContexts<>(SoapWebServiceApplicationContext::new);

  @Inject
  private IApplicationConfigurationManager appConfigManager;
  private final IApplicationConfigurationListener appConfigListener = new ApplicationConfigurationListener();

  @Override
  public String getName() {
    return "Web Service Execution Manager";
  }

  @Override
  public void doStart() {
    appConfigManager.addApplicationConfigurationListener(appConfigListener);
    IEventBus.getInstance().subscribe(this);
    // Libraries are started only after the listener and the event bus subscription are in place.
    WebServiceCallLibraryRegistry.getLibraries().stream().forEach(WebServiceCallLibrary::start);
  }

  @Override
  public void doStop() {
    // Libraries are fetched from the registry again here, then stopped before the contexts are
    // stopped and the subscriptions removed.
    WebServiceCallLibraryRegistry.getLibraries().stream().forEach(WebServiceCallLibrary::stop);
    soapApplicationContexts.stop();
    IEventBus.getInstance().unsubscribe(this);
    this.appConfigManager.removeApplicationConfigurationListener(this.appConfigListener);
  }

  @Override
  public SoapWebServiceApplicationContext getSoapWebServiceApplicationContext(IApplication application) {
    return soapApplicationContexts.get(application);
  }

  private class ApplicationConfigurationListener implements IApplicationConfigurationListener {

    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event) {
      // Only deletions of applications are handled; the object key is cast to Long, so for these
      // events it must carry the application id.
      if (event.objectKind() == IApplication.class) {
        if (event.kind() == ModificationKind.DELETED) {
          applicationDeleted((Long) event.objectKey());
        }
      }
    }

    private void applicationDeleted(long applicationId) {
      soapApplicationContexts.remove(applicationId);
    }
  }
}
