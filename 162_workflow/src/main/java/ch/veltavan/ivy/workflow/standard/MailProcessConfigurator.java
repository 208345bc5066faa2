package ch.veltavan.ivy.workflow.standard;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.StandardProcessType;

import java.util.Optional;
import java.util.Set;

/**
 * Use this class to configure and retrieve your own mail processes
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public class MailProcessConfigurator
{
  private final ISecurityContext securityContext;

  /**
   * @param securityContext the security context whose mail processes are configured
   * @return the configurator instance
   */
  public static MailProcessConfigurator of(ISecurityContext securityContext)
  {
    return new MailProcessConfigurator(securityContext);
  }

  private MailProcessConfigurator(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }

  /**
   * Set which library/module should provide the mail processes.
   * By default this is <code>auto</code>.
   *
   * @param libraryId the library to use
   */
  public void setLibrary(String libraryId)
  {
    var key = key();
    var config = config();
    // Stored in the global configuration under the context-specific key.
    config.set(key, libraryId);
  }

  public String getLibrary()
  {
    var key = key();
    var config = config();
    // An unset key reads as "auto".
    return config.get(key).orElse("auto");
  }

  private ConfigKey key()
  {
    // The key sits under the security context's configuration prefix, so each context keeps its
    // own library; the cast fails if the context is not an ISecurityContextInternal.
    return ISecurityContextInternal.class.cast(securityContext).configPrefix()
            .append("EMailNotification")
            .append("StandardProcess");
  }

  private IConfiguration config()
  {
    return IConfiguration.instance();
  }

  /**
   * Finds the process start of the given standard process on the configured library.
   * If <code>Optional.empty()</code> is returned then the mail process is not configured.
   *
   * <p>The <code>library</code> is selected via {@link #setLibrary(String)}.
   * By default the keyword <code>auto</code> is used.</p>
   *
   * @param standardProcess the process to find the process start for
   * @return the process start for the given standard process on the configured library
   */
  public Optional<IProcessStart> findProcessStart(StandardProcessType standardProcess)
  {
    // The library is read on every call, so a later setLibrary affects subsequent lookups.
    return finder(standardProcess).get(getLibrary());
  }

  /**
   * Find all producers that produce a selectable {@link MailProcessConfigurator#setLibrary(String)}
   * @param standardProcess to inspect
   *
   * @return the names of the modules
   */
  public Set<String> findLibraries(StandardProcessType standardProcess)
  {
    return finder(standardProcess).libraries();
  }

  private StandardProcessStartFinder finder(StandardProcessType standardProcess)
  {
    // A new finder is built on every call from the process type's start signatures; the second
    // argument is passed as null.
    return new StandardProcessStartFinder(securityContext, null, standardProcess.getProcessStartSignatures());
  }

}
