package ch.veltavan.ivy.workflow.standard;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.StandardProcessType;

import java.util.Optional;
import java.util.Set;

/**
 * Resolves the configured default-pages library and its process starts, either for one application
 * or, given only a security context, for no particular application.
 */
public class DefaultPagesConfigurator
{
  private static final ConfigKey KEY = ConfigKey.create("StandardProcess").append("DefaultPages");

  private final ISecurityContext securityContext;
  private final IApplicationInternal app;

  public static DefaultPagesConfigurator of(IApplication app)
  {
    return new DefaultPagesConfigurator(app);
  }

  public static DefaultPagesConfigurator of(ISecurityContext secContext)
  {
    return new DefaultPagesConfigurator(secContext);
  }

  private DefaultPagesConfigurator(ISecurityContext secContext)
  {
    this.securityContext = secContext;
    // Without an application, config() is empty: getLibrary() always returns "auto" and
    // setLibrary() throws.
    this.app = null;
  }

  private DefaultPagesConfigurator(IApplication app)
  {
    this.securityContext = app.getSecurityContext();
    // Throws ClassCastException if the application is not an IApplicationInternal.
    this.app = (IApplicationInternal) app;
  }
  
  /**
   * Sets the library that is used to resolve default pages for standard processes like the error page
   * @param libraryId id of the library
   */
  public void setLibrary(String libraryId)
  {
    // orElseThrow throws NoSuchElementException when this instance was created from a security
    // context only.
    config().orElseThrow().set(KEY, libraryId);
  }
  
  /**
   * Returns the library that hosts the default pages for standard processes like the error page
   * @return the library id. Might be either an explicitly configured value or "auto".
   */
  public String getLibrary()
  {
    // Falls back to "auto" when there is no application or the key is not set.
    return config()
      .flatMap(c -> c.get(KEY))
      .orElse(StandardProcessStartFinder.AUTO);
  }

  private Optional<IConfiguration> config()
  {
    // A null app also fails the instanceof test, so no separate null check is needed.
    if (this.app instanceof IApplicationInternal application)
    {
      return Optional.of(application.getConfiguration());
    }
    return Optional.empty();
  }

  /**
   * Tries to find a {@link IProcessStart} from the configured process library 
   * @param standardProcess {@link StandardProcessType} to find
   * @return the default page for the requested {@link StandardProcessType}
   */
  public Optional<IProcessStart> findProcessStart(StandardProcessType standardProcess)
  {
    return finder(standardProcess).get(getLibrary());
  }
  
  /**
   * @param standardProcess {@link StandardProcessType} to find
   * @return a finder for the process starts of the requested {@link StandardProcessType}
   */
  private StandardProcessStartFinder finder(StandardProcessType standardProcess)
  {
    // app may be null here; the finder then searches all applications with no preferred one.
    return new StandardProcessStartFinder(securityContext, app, standardProcess.getProcessStartSignatures());
  }
  
  /**
   * Searches for libraries that contain default process starts (eg. error)
   * @param standardProcess {@link StandardProcessType} to find
   * @return ids of the found libraries
   */
  public Set<String> findLibraries(StandardProcessType standardProcess)
  {
    return finder(standardProcess).libraries();
  }
}
