/*
 * Gives access to the engine's state and to its managers, one getter each, plus a typed lookup by
 * manager class and a lookup of server extensions by identifier. Callers reach the implementation
 * through the static instance method, which asks the global injector of DiCore for whatever is
 * bound to this interface, so the injector must be set up before any call. The interface holds no
 * state of its own: every getter goes to the bound implementation, and none of them declares
 * checked exceptions.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.request.IServletHolder;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.servlet.IUlcServletContainerAdapterManager;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextManager;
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

public interface IServerLimited
{
  /**
   * Returns a ServerState record. By its factories, a running server reports 100 percent and a
   * stopped one 0, while starting and stopping carry whatever progress was given at creation.
   */
  ServerState getState();

  IContentManagement getContentManagement();

  IApplicationConfigurationManager getApplicationConfigurationManager();

  ISecurityManager getSecurityManager();

  IPersistencyManager getPersistencyManager();

  IServiceManager getServiceManager();

  IMacroExpanderManager getMacroExpanderManager();

  IPageEngineManager getPageEngineManager();

  IBpmEngineManager getBpmEngineManager();

  /**
   * Gives the web server manager, whose interface also offers application and security context
   * setup and the HTTP port lookup.
   */
  IWebServer getWebServer();

  IProcessStartEventBeanEngineManager getProcessStartEventBeanEngineManager();

  IResourceDataModelProviderManager getResourceDataModelProviderManager();

  IRoleConfigurationManager getRoleConfigurationManager();

  IWebserviceConfigManager getWebserviceConfigurationManager();

  IWebserviceSessionManager<?> getWebserviceSessionManager();

  IUserConfigurationManager getUserConfigurationManager();

  ILibraryConfigurationManager getLibraryConfigurationManager();

  /**
   * Callers get a List of IServletHolder entries; its order and whether it may be changed are left
   * to the implementation.
   */
  List<IServletHolder> getServletHolders();

  IIvyProjectManager getProjectManager();

  IDataClassManager getDataClassManager();

  ICaseMapRdmManager getCaseMapManager();

  IUserDialogManager getUserDialogManager();

  IRichDialogManager getRichDialogManager();

  IRichDialogUserContextManager getRichDialogUserContextManager();

  IUlcServletContainerAdapterManager getUlcServletContainerAdapterManager();

  ISearchManager getSearchManager();

  IServerInfo getServerInfo();

  IProcessIntermediateEventBeanEngineManager getProcessIntermediateEventBeanEngineManager();

  IWebServiceProcessBeanEngineManager getProcessStartWSBeanEngineManager();

  IIvyExtensionPointManager getExtensionPointManager();

  /**
   * One of two lookups that take an argument: this one selects a server extension by its
   * identifier string.
   */
  IServerExtension getServerExtension(String serverExtensionIdentifier);

  IDataCacheManager getDataCacheManager();

  IProcessDataPersistenceConfigManager getProcessDataPersistenceConfigManager();

  IProcessDataPersistenceServiceManager getProcessDataPersistenceManager();

  IOverrideManager getOverrideManager();

  IClusterManager getClusterManager();

  IIvyScriptManager getIvyScriptManager();

  <T extends ILifecycle> T getManager(Class<T> managerClass);

  /**
   * Each call asks the injector again rather than caching, so the result follows whatever scope
   * the binding has.
   */
  public static IServerLimited instance()
  {
    return DiCore.getGlobalInjector().getInstance(IServerLimited.class);
  }
}
