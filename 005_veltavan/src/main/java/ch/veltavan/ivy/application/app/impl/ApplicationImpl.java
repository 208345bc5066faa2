/*
 * Domain object for one application, built from persisted ApplicationData through the factory that
 * the persistence registry calls with a data handle. Name and version are fixed at construction.
 * The key, both context paths and the paths object are derived from the current security context
 * and are recomputed each time setSecuritContext runs. Helper objects for state, projects, config
 * and event dispatch each receive a reference to this instance.
 */
package ch.veltavan.ivy.application.app.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.path.AppPaths;
import ch.veltavan.ivy.application.app.path.impl.AppPathsImpl;
import ch.veltavan.ivy.application.app.state.AppState;
import ch.veltavan.ivy.application.app.state.impl.AppStateImpl;
import ch.veltavan.ivy.application.cluster.impl.AppSystemEventDispatcher;
import ch.veltavan.ivy.application.config.AppConfig;
import ch.veltavan.ivy.application.config.impl.AppConfigImpl;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.project.AppProjects;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import org.apache.commons.lang3.Strings;

public class ApplicationImpl implements Application {


  private final String name;
  private final int version;
  private ISecurityContext securityContext;
  private AppKey appKey;
  private final AppState state;

  private AppPaths paths;
  private final AppProjects projects;
  private final AppConfig config;

  private String contextPath;
  private String unversionizedContextPath;

  private final AppSystemEventDispatcher systemEventDispatcher;
  private final PersistentClientDomainObject<ApplicationData> object;

  /**
   * Returns a provider lambda that binds the persistency service in advance, so the registry can
   * create one instance per persisted handle.
   */
  public static IPersistentClientObjectProvider<ApplicationData, ApplicationImpl> factory(ISystemDatabasePersistencyService persistencyService) {
    return handle -> new ApplicationImpl(persistencyService, handle);
  }

  private ApplicationImpl(ISystemDatabasePersistencyService persistencyService,
          IPersistentObjectHandle<ApplicationData> dataHandle) {
    this.object = new PersistentClientDomainObject<>(persistencyService, ApplicationData.class, dataHandle);
    this.name = object.getData().getName();
    this.version = object.getData().getVersion();
    long securitySystemId = object.getData().getSecuritySystemId();
    // Optional.orElseThrow throws NoSuchElementException, so construction fails when no security
    // context exists for the stored id.
    securityContext = ISecurityContextRepository.instance().getById(securitySystemId)
            .orElseThrow();
    // These helpers receive this instance while appKey, contextPath, unversionizedContextPath and
    // paths are still null; they are only set by the final call below.
    this.systemEventDispatcher = new AppSystemEventDispatcher(this);
    this.state = new AppStateImpl(this);
    this.projects = new AppProjectsImpl(this);
    this.config = new AppConfigImpl(this);
    // Derives the key, context paths and paths from the context fetched above before the
    // constructor returns.
    setSecuritContext(securityContext);
  }

  /**
   * Get unique key
   *
   * @return {security-context-name, app-name, version-number}
   */
  @Override
  public AppKey key() {
    return appKey;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public int version() {
    return version;
  }

  @Override
  public AppState state() {
    return state;
  }

  @Override
  public AppPaths paths() {
    return paths;
  }

  @Override
  public ISystemEventDispatcher systemEventDispatcher() {
    return systemEventDispatcher;
  }

  @Override
  public AppProjects projects() {
    return projects;
  }

  /**
   * the id
   *
   * @return id
   */
  @Override
  public long id() {
    // The database key of the persisted data, separate from the composite key().
    return object.getKey();
  }

  /**
   * @return security context path, app name and version, separated by "/"
   */
  @Override
  public String contextPath() {
    return contextPath;
  }

  /**
   * @return security context path and app name, separated by "/"
   */
  @Override
  public String unversionizedContextPath() {
    return unversionizedContextPath;
  }

  @Override
  public ISecurityContext securityContext() {
    return securityContext;
  }

  @Override
  public AppConfig config() {
    return config;
  }

  public PersistentClientDomainObject<ApplicationData> object() {
    return object;
  }

  /**
   * re-set the security-context
   * @param target the new context
   */
  public void setSecuritContext(ISecurityContext target) {
    this.securityContext = target;
    // The key uses the context's name, while the two paths below use its contextPath.
    this.appKey = new AppKeyImpl(securityContext.name(), name, version);
    // appendIfMissing avoids a double slash: context path "/" with app "demo" and version 2 gives
    // "/demo/2", while "/ctx" gives "/ctx/demo/2".
    this.contextPath = Strings.CS.appendIfMissing(securityContext.contextPath(), "/")+ name + "/" + version;
    this.unversionizedContextPath = Strings.CS.appendIfMissing(securityContext.contextPath(), "/") + name;
    // The paths object is rebuilt last, once the key and context paths reflect the new context.
    this.paths = new AppPathsImpl(this);
  }


  @Override
  public String toString() {
    // Delegates to the key, giving the form context/app/version.
    return appKey.toString();
  }


}
