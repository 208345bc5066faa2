package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.application.desc.impl.ApplicationDescImpl;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Internal companion for {@link IApplication}
 */
public interface IApplicationInternal extends IApplication
{
  String USER_NOTIFICATION_SETTINGS_PAGE_URI = "user-notification-settings";

  /**
   * Returns the business calendar for this {@link IApplication}
   * 
   * @return IDefaultBusinessCalendar
   */
  IDefaultBusinessCalendar getBusinessCalendar();

  /**
   * <p>
   * Gets the configuration of an application.
   * </p>
   * 
   * @return configuration {@link IConfiguration}
   */
  IConfiguration getConfiguration();

  void startAllConfigurations();

  void stopAllConfigurations();

  /**
   * <p>
   * Reload the configuration for this application.
   * </p>
   */
  void reloadConfig();

  void stopWebAppContext();

  Path getDirectory();

  @Deprecated(since= "9.4", forRemoval = true)
  List<Locale> getLanguages();

  Path getDataDirectory();

  /**
   * <p>
   * Make sure that the web context of this application is running.
   * </p>
   */
  void ensureWebappContextIsRunning();

  /**
   * <p>
   * Returns the security context of this application.
   * </p>
   */
  @Override
  ISecurityContextInternal getSecurityContext();

  /**
   * <p>
   * Returns the web link to the application's home page.
   * </p>
   * 
   * @return The web link of the application. 
   */
  WebLink getHomeLink(); 
  
  WebLink getDevWorkflowLink();
  
  boolean hasAnyActiveAndReleasedPmv();

  /**
   * The desc combines the security context desc with the application name; of(ApplicationDesc)
   * relies on comparing it.
   */
  default ApplicationDesc desc() {
    return ApplicationDescImpl.of(getSecurityContext().desc(), getName());
  }

  static IApplicationInternal of(ApplicationDesc desc) {
    var optionalApp = IApplicationRepository.instance().findByName(desc.name());
    // Returns null both when no application has desc.name() and when one does but its desc
    // differs, e.g. the same name under another security context. The found application must
    // implement IApplicationInternal or the cast fails.
    return optionalApp.map(IApplicationInternal.class::cast)
      .filter(app -> desc.equals(app.desc()))
      .orElse(null);
  }

  default boolean isDesigner() {
    // Exact, case-sensitive match: an application named "Designer" is not treated as the designer.
    return getName().equals("designer");
  }

  void forceDeleteProcessModel(String projectName);
  boolean hasProjectsToConvert();
  void convertProjects(Consumer<String> progress);
}
