/*
 * Reads and writes which library supplies the default pages, stored under the
 * StandardProcess/DefaultPages configuration key, and hands the lookup of process starts to a
 * StandardProcessStartFinder. Only an instance built from an Application has a configuration; one
 * built from a security context alone always reads "auto".
 */
package ch.veltavan.ivy.workflow.standard;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.StandardProcessType;

import java.util.Optional;
import java.util.Set;

public class DefaultPagesConfigurator {

  private static final ConfigKey KEY = ConfigKey.create("StandardProcess").append("DefaultPages");
  private final ISecurityContext securityContext;
  private final Application app;

  public static DefaultPagesConfigurator of(Application app) {
    return new DefaultPagesConfigurator(app);
  }

  /**
   * Without an application, setLibrary fails and getLibrary falls back to "auto".
   */
  public static DefaultPagesConfigurator of(ISecurityContext secContext) {
    return new DefaultPagesConfigurator(secContext);
  }

  private DefaultPagesConfigurator(ISecurityContext secContext) {
    this.securityContext = secContext;
    this.app = null;
  }

  private DefaultPagesConfigurator(Application app) {
    this.securityContext = app.securityContext();
    this.app = app;
  }

  public void setLibrary(String libraryId) {
    // orElseThrow throws NoSuchElementException when this instance was created without an
    // application.
    config().orElseThrow().set(KEY, libraryId);
  }

  public String getLibrary() {
    // Returns "auto" both when there is no configuration and when the key has no value.
    return config().flatMap(c -> c.get(KEY)).orElse("auto");
  }

  private Optional<IConfiguration> config() {
    // The pattern match is false when app is null, which gives the empty result.
    if (this.app instanceof Application app) {
      return Optional.of(app.config().get());
    }
    return Optional.empty();
  }

  /**
   * finds a {@link IProcessStart} that is declared as the default page for the given process type.
   * 
   * @param standardProcess the default process that is searched for
   * @return the process start for this standard flow
   */
  public Optional<IProcessStart> findProcessStart(StandardProcessType standardProcess) {
    // The stored library id chooses the search: "auto" searches every released application, a
    // blank id finds nothing, any other id looks for that library.
    return finder(standardProcess).get(getLibrary());
  }

  private StandardProcessStartFinder finder(StandardProcessType standardProcess) {
    return new StandardProcessStartFinder(securityContext, app, standardProcess.getProcessStartSignatures());
  }

  public Set<String> findLibraries(StandardProcessType standardProcess) {
    return finder(standardProcess).libraries();
  }
}
