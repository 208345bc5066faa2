/*
 * Implements IServerLimited by forwarding every call to another IServerLimited held in a field,
 * adding no logic of its own. The target is supplied through setServer, which checks it with
 * API.checkParameterNotNull before storing it. Until setServer has run, the field is null and any
 * accessor fails with a NullPointerException when it dereferences it. Because the field is not
 * final, a later setServer call points the same wrapper at a different server, and every call
 * after that reaches the new one.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.page.archive.IPageArchiveEngineManager;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.request.IServletHolder;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogExecManager;
import ch.veltavan.ivy.richdialog.exec.servlet.IUlcServletContainerAdapterManager;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextManager;
import ch.veltavan.ivy.richdialog.widgets.style.IWidgetStyleManager;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.ivy.webservice.common.IWebserviceSessionManager;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;

import java.util.List;

public class ServerLimited implements IServerLimited
{
  public static final String SESSION_ATTRIBUTE_NAME = "server";

  /**
   * The delegate for every accessor below; it is null until setServer runs and can be replaced at
   * any time.
   */
  private IServerLimited server;
  
  public void setServer(IServerLimited server)
  {
    // Checking here makes a null target fail at setup rather than later inside one of the
    // forwarding methods.
    API.checkParameterNotNull(server, "server");
    this.server = server;
  }
  
  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getContentManagement()
   */
  @Override
  public IContentManagement getContentManagement()
  {
    // Each accessor forwards straight to the wrapped server without caching, so every call returns
    // whatever that server returns at that moment.
    return server.getContentManagement();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getApplicationConfigurationManager()
   */
  @Override
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    // The application configuration manager comes from the delegate on each call, so replacing the
    // delegate changes which manager callers get.
    return server.getApplicationConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getSecurityManager()
   */
  @Override
  public ISecurityManager getSecurityManager()
  {
    // The security manager is not held here, only fetched through the delegate.
    return server.getSecurityManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getPersistencyManager()
   */
  @Override
  public IPersistencyManager getPersistencyManager()
  {
    return server.getPersistencyManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getServiceManager()
   */
  @Override
  public IServiceManager getServiceManager()
  {
    return server.getServiceManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getMacroExpanderManager()
   */
  @Override
  public IMacroExpanderManager getMacroExpanderManager()
  {
    return server.getMacroExpanderManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getPageEngineManager()
   */
  @Override
  public IPageEngineManager getPageEngineManager()
  {
    // Page engine and BPM engine managers are obtained separately from the delegate, one call
    // each.
    return server.getPageEngineManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getBpmEngineManager()
   */
  @Override
  public IBpmEngineManager getBpmEngineManager()
  {
    return server.getBpmEngineManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getWebServer()
   */
  @Override
  public IWebServer getWebServer()
  {
    // The web server handle also comes from the delegate; this wrapper keeps no reference of its
    // own.
    return server.getWebServer();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getUlcServletContainerAdapterManager()
   */
  @Override
  public IUlcServletContainerAdapterManager getUlcServletContainerAdapterManager()
  {
    return server.getUlcServletContainerAdapterManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getRendererManager()
   */
  @Override
  public IRendererManager getRendererManager()
  {
    return server.getRendererManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessStartEventBeanEngineManager()
   */
  @Override
  public IProcessStartEventBeanEngineManager getProcessStartEventBeanEngineManager()
  {
    // Start-event, intermediate-event and web-service process bean managers are separate objects,
    // each fetched by its own forwarding method.
    return server.getProcessStartEventBeanEngineManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getWidgetStyleManager()
   */
  @Override
  public IWidgetStyleManager getWidgetStyleManager()
  {
    return server.getWidgetStyleManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getResourceDataModelProviderManager()
   */
  @Override
  public IResourceDataModelProviderManager getResourceDataModelProviderManager()
  {
    return server.getResourceDataModelProviderManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getRoleConfigurationManager()
   */
  @Override
  public IRoleConfigurationManager getRoleConfigurationManager()
  {
    return server.getRoleConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getWebserviceConfigurationManager()
   */
  @Override
  public IWebserviceConfigManager getWebserviceConfigurationManager()
  {
    // Web service configuration and web service sessions are reached through two different
    // managers of the delegate.
    return server.getWebserviceConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getWebserviceSessionManager()
   */
  @Override
  public IWebserviceSessionManager<?> getWebserviceSessionManager()
  {
    // The wildcard type is passed on as the delegate declares it, so callers get a manager of
    // unspecified session type.
    return server.getWebserviceSessionManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getUserConfigurationManager()
   */
  @Override
  public IUserConfigurationManager getUserConfigurationManager()
  {
    return server.getUserConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getLibraryConfigurationManager()
   */
  @Override
  public ILibraryConfigurationManager getLibraryConfigurationManager()
  {
    return server.getLibraryConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getClassConfigurationManager()
   */
  @Override
  public IConfigurationManager getClassConfigurationManager()
  {
    // The class configuration manager is typed as the general IConfigurationManager, exactly as
    // the delegate returns it.
    return server.getClassConfigurationManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getServletHolders()
   */
  @Override
  public List<IServletHolder> getServletHolders()
  {
    // The list is returned as the delegate gives it; this method makes no copy.
    return server.getServletHolders();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProjectManager()
   */
  @Override
  public IIvyProjectManager getProjectManager()
  {
    return server.getProjectManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getDataClassManager()
   */
  @Override
  public IDataClassManager getDataClassManager()
  {
    return server.getDataClassManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessManager()
   */
  @Override
  public IProcessManager getProcessManager()
  {
    return server.getProcessManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getCaseMapManager()
   */
  @Override
  public ICaseMapRdmManager getCaseMapManager()
  {
    return server.getCaseMapManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getUserDialogManager()
   */
  @Override
  public IUserDialogManager getUserDialogManager()
  {
    return server.getUserDialogManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getRichDialogManager()
   */
  @Override
  public IRichDialogManager getRichDialogManager()
  {
    // Rich dialog configuration and execution are two separate managers, fetched one per method.
    return server.getRichDialogManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getRichDialogExecutionManager()
   */
  @Override
  public IRichDialogExecManager getRichDialogExecutionManager()
  {
    return server.getRichDialogExecutionManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getSearchManager()
   */
  @Override
  public ISearchManager getSearchManager()
  {
    return server.getSearchManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getServerInfo()
   */
  @Override
  public IServerInfo getServerInfo()
  {
    // Server info is read from the delegate on each call rather than stored.
    return server.getServerInfo();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getState()
   */
  @Override
  public ServerState getState()
  {
    // The state is fetched afresh on each call, so repeated calls show any change the delegate
    // reports.
    return server.getState();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessIntermediateEventBeanEngineManager()
   */
  @Override
  public IProcessIntermediateEventBeanEngineManager getProcessIntermediateEventBeanEngineManager()
  {
    return server.getProcessIntermediateEventBeanEngineManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessStartWSBeanEngineManager()
   */
  @Override
  public IWebServiceProcessBeanEngineManager getProcessStartWSBeanEngineManager()
  {
    return server.getProcessStartWSBeanEngineManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getExtensionPointManager()
   */
  @Override
  public IIvyExtensionPointManager getExtensionPointManager()
  {
    return server.getExtensionPointManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getServerExtension(java.lang.String)
   */
  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    // The identifier is passed through unchanged, and the delegate alone decides what an unknown
    // identifier yields.
    return server.getServerExtension(serverExtensionIdentifier);
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getDataCacheManager()
   */
  @Override
  public IDataCacheManager getDataCacheManager()
  {
    return server.getDataCacheManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessDataPersistenceConfigManager()
   */
  @Override
  public IProcessDataPersistenceConfigManager getProcessDataPersistenceConfigManager()
  {
    // Process data persistence has a configuration manager and a service manager, both forwarded
    // one-to-one.
    return server.getProcessDataPersistenceConfigManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getProcessDataPersistenceManager()
   */
  @Override
  public IProcessDataPersistenceServiceManager getProcessDataPersistenceManager()
  {
    return server.getProcessDataPersistenceManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getOverrideManager()
   */
  @Override
  public IOverrideManager getOverrideManager()
  {
    return server.getOverrideManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getClusterManager()
   */
  @Override
  public IClusterManager getClusterManager()
  {
    // The cluster manager, like all others here, is fetched from the delegate per call.
    return server.getClusterManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getPageArchiveManager()
   */
  @Override
  public IPageArchiveEngineManager getPageArchiveManager()
  {
    return server.getPageArchiveManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getIvyScriptManager()
   */
  @Override
  public IIvyScriptManager getIvyScriptManager()
  {
    return server.getIvyScriptManager();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getRichDialogUserContextManager()
   */
  @Override
  public IRichDialogUserContextManager getRichDialogUserContextManager()
  {
    // The rich dialog user context manager is forwarded without adaptation.
    return server.getRichDialogUserContextManager();
  }
  
  /* (non-Javadoc)
   * @see ch.veltavan.ivy.webserver.IServerLimited#getManager(java.lang.Class)
   */
  @Override
  public <T extends ILifecycle> T getManager(Class<T> managerClass)
  {
    // Generic lookup by class: T is bound to ILifecycle subtypes, so the result already has the
    // requested manager type and callers need no cast.
    return server.getManager(managerClass);
  }
}
