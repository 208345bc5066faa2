package ch.veltavan.ivy.application.app;

import ch.veltavan.ivy.application.app.context.ApplicationContext;
import ch.veltavan.ivy.application.app.path.AppPaths;
import ch.veltavan.ivy.application.app.state.AppState;
import ch.veltavan.ivy.application.config.AppConfig;
import ch.veltavan.ivy.application.di.impl.ApplicationProvider;
import ch.veltavan.ivy.application.project.AppProjects;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.security.ISecurityContext;

import com.google.inject.ProvidedBy;

/**
 * A business application
 */
@ProvidedBy(ApplicationProvider.class)
public interface Application
{
  /**
   * @return the security context of this application
   */
  ISecurityContext securityContext();

  /**
   * @return the name of this application, not null
   */
  String name();

  /**
   * @return the version of this application, not below 0
   */
  int version();

  /**
   * @return the key of this application
   */
  AppKey key();

  /**
   * @return the repository state of this application
   */
  AppState state();

  /**
   * @return the configuration service of this application
   */
  AppConfig config();

  /**
   * @return the paths of this application
   */
  AppPaths paths();

  /**
   * @return the projects of this application
   */
  AppProjects projects();

  /**
   * The application this execution context belongs to.
   *
   * @return the current application, null when we are not within an application context
   */
  static Application current()
  {
    // Reads the top of the thread-local stack kept by ApplicationContext. This is the innermost
    // application pushed on this thread, or null when nothing has been pushed.
    return ApplicationContext.current();
  }

  /**
   * This is separate from the static AppEvents bus, which carries app and project lifecycle events
   * for all applications and forwards them to the cluster.
   */
  ISystemEventDispatcher systemEventDispatcher();

  /**
   * @return the unique identification number of this application
   */
  public long id();

  /**
   * @return application context e.g. /MyApp or /pro/MyApp or /beta/MyApp. Never null
   */
  public String contextPath();

  /**
   * @return application context e.g. /MyApp_1 or /MyApp for versionized redeploy. Never null
   */
  public String unversionizedContextPath();

}
