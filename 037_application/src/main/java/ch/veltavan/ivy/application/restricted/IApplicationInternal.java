package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.application.desc.impl.ApplicationDescImpl;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Internal application API.
 *
 */
@SuppressWarnings("hiding")
public interface IApplicationInternal extends IApplication
{
  /**
   * PMV URI to the applications user notification settings page
   */
  public static String USER_NOTIFICATION_SETTINGS_PAGE_URI = "user-notification-settings";
  
  IDefaultBusinessCalendar getBusinessCalendar();
  
  IConfiguration getConfiguration();
  
  void startAllConfigurations();
  
  void stopAllConfigurations();
  
  public void reloadConfig();

  void reloadDontNotifyCluster();
  
  /** 
   * stops the web application context. should only be used if you really know, what you are 
   * doing, e.g. while restarting the application for time consuming changes
   */
  public void stopWebAppContext();
  
  Path getDirectory();
  
  Path getDataDirectory();
  
  void ensureWebappContextIsRunning();

  @Override
  ISecurityContextInternal getSecurityContext();
  
  WebLink getHomeLink();

  WebLink getDevWorkflowLink();

  /**
   * Checks if there is any released and in use (active) PMV
   * 
   * @return true if it contains false otherwise
   */
  boolean hasAnyActiveAndReleasedPmv();

  default ApplicationDesc desc()
  {
    // The description combines the security context description and the name. of(ApplicationDesc)
    // compares against exactly this value.
    return ApplicationDescImpl.of(getSecurityContext().desc(), getName());
  }

  /**
   * Create a reference to an application entity.
   *
   * @param desc
   */
  static IApplicationInternal of(ApplicationDesc desc)
  {
    Optional<IApplication> optionalApp = IApplicationRepository.instance().findByName(desc.name());
    // Returns null if no application has that name, or if the found one's description differs, for
    // example the same name with a different security context. A repository entry that is not an
    // IApplicationInternal throws ClassCastException.
    return optionalApp.map(IApplicationInternal.class::cast)
      .filter(app -> desc.equals(app.desc()))
      .orElse(null);
  };

  default boolean isDesigner()
  {
    // The designer application is recognized by its name alone.
    return "designer".equals(getName());
  }
  
  void forceDeleteProcessModel(String name);
  
  boolean hasProjectsToConvert();
  
  void convertProjects(Consumer<String> progressListener);
  
  static IApplicationInternal of(IApplication app)
  {
    // This is a plain cast: any IApplication that is not an IApplicationInternal throws
    // ClassCastException.
    return (IApplicationInternal) app;
  };

}
