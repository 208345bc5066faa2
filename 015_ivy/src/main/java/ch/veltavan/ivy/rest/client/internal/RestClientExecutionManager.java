/*
 * Singleton manager that keeps one RestWebServiceApplicationContext per application and hands out
 * client contexts wrapping them. On start it registers for application configuration events and
 * the event bus, starts the session token store and installs Jersey as the JAX-RS runtime. On stop
 * it releases these in roughly reverse order. The contexts are held in an ApplicationContexts
 * keyed by application. When an application is deleted, its context is removed.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.context.ApplicationContexts;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.rest.client.IRestClientContext;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.rest.client.exec.IRestClientExecutionManager;
import ch.veltavan.ivy.rest.client.oauth2.SessionTokenStore;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.internal.RuntimeDelegateImpl;

/**
 * Manages the live rest-client calls to an external web-service.
 *
 */
@Singleton
@StartAfter
({
  IApplicationConfigurationManager.class,
  IRestClientsManager.class
})
public class RestClientExecutionManager extends AbstractManager implements IRestClientExecutionManager
{
  // Contexts are built with the RestWebServiceApplicationContext constructor reference.
  private final ApplicationContexts<RestWebServiceApplicationContext> restApplicationContexts
         = new ApplicationContexts<>(RestWebServiceApplicationContext::new);
  
  @Inject  
  private IApplicationConfigurationManager appConfigManager;
  
  // A single listener instance is kept so that the same object can be removed again in doStop.
  private final IApplicationConfigurationListener appConfigListener = new ApplicationConfigurationListener();

  @Override
  public String getName()
  {
    return "Rest Client Execution Manager";
  }

  @Override
  public void doStart()
  {
    appConfigManager.addApplicationConfigurationListener(appConfigListener);
    IEventBus.getInstance().subscribe(this);
    SessionTokenStore.start();
    initJerseyJaxRs();
  }

  private void initJerseyJaxRs()
  {
    // Installing this delegate makes JAX-RS factory calls resolve to Jersey's implementation for
    // the whole JVM.
    RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
  }

  @Override
  public void doStop()
  {
    // Stops the application contexts before the token store and listeners are released.
    restApplicationContexts.stop();
    SessionTokenStore.stop();
    IEventBus.getInstance().unsubscribe(this);
    appConfigManager.removeApplicationConfigurationListener(appConfigListener);
  }
  
  @Override
  public IRestClientContext getRestClientContext(IApplication application)
  {
    // Each call returns a new wrapper, but wrappers for the same application share one context.
    return new RestClientContext(getRestWebServiceApplicationContext(application));
  }

  public RestWebServiceApplicationContext getRestWebServiceApplicationContext(IApplication application)
  {
    return restApplicationContexts.get(application);
  }

  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Only application deletions are handled. The object key is cast to Long and then unboxed to
      // the id.
      if ((event.objectKind() == IApplication.class) && (event.kind() == ModificationKind.DELETED))
      {
        applicationDeleted((Long)event.objectKey());
      }
    }
    
    private void applicationDeleted(long applicationId)
    {
      restApplicationContexts.remove(applicationId);
    }
  }

  public static RestClientExecutionManager instance()
  {
    // Looks up the manager through the global injector. Because the class is a Singleton, this
    // yields the shared instance.
    return DiCore.getGlobalInjector().getInstance(RestClientExecutionManager.class);
  }
}
