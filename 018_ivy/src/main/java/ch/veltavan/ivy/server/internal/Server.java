/*
 * Base engine server that adds four injected lifecycle managers to BasicServer: business data,
 * update, system application and deployment folder scanning, in that list order. After start it
 * boots the business data manager on its own thread. Subclasses can extend the returned list or
 * override the mode check.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.deployment.restricted.auto.scanner.IDeploymentFolderScanner;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.server.internal.app.system.ISystemApplicationManager;
import ch.veltavan.ivy.update.restricted.IUpdateManager;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class Server extends BasicServer
{
  @Inject
  private IBusinessDataManager elasticSearchServerManager;
  
  @Inject
  private IUpdateManager updateManager;

  @Inject
  private IDeploymentFolderScanner deploymentFolderScanner;
  
  @Inject
  protected ISystemApplicationManager systemAppManager;
  
  @Override
  @Inject
  protected void initServer(@Named("ch.veltavan.ivy.server.internal.ServerStartupProgressMonitor") IProgressMonitor monitor)
  {
    // Re-declared with @Inject because Guice does not inject an overriding method that lacks the
    // annotation. It receives the named startup monitor from ServerModule.
    super.initServer(monitor);
  }
  
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected List<ILifecycle> getAdditionalManagers()
  {
    // A mutable LinkedList, so subclasses such as DemoServer can insert into it. The raw casts let
    // the business data manager and the folder scanner be added without the compiler checking them
    // against ILifecycle.
    List<ILifecycle> managers = new LinkedList<>();
    ((List) managers).add(this.elasticSearchServerManager);
    managers.add(this.updateManager);
    managers.add(this.systemAppManager);
    ((List) managers).add(this.deploymentFolderScanner);
    return managers;
  }

  @Override
  protected void afterStart()
  {
    // Boot runs on a separate named thread, so afterStart returns at once, and an exception from
    // boot does not reach the caller.
    new Thread(() -> elasticSearchServerManager.boot(), "Elasticsearch server starter").start();
  }
  
}
