/*
 * Adds internal operations to a security context: mapping HTTP requests to sessions,
 * configuration, identity provider, data directory and descriptor access. The static helpers
 * decide dev mode from the context name and the dev.mode system property, and build a context's
 * data path from configuration. of resolves a description back to its context through the
 * repository.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.desc.SecurityContextDesc;
import ch.veltavan.ivy.security.desc.impl.SecurityContextDescImpl;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.Strings;

public interface ISecurityContextInternal extends ISecurityContext {
  /**
   * Name prefix that marks a context as a development context.
   */
  String IVY_DEV = "~";

  ISession getSessionFor(HttpServletRequest httpRequest, HttpServletResponse httpResponse);

  Optional<ISession> getExistingSessionFor(HttpServletRequest httpRequest);

  ConfigKey configPrefix();
  
  ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction transaction);

  /**
   * Wraps the single provider in a one-element list; List.of throws NullPointerException if
   * identityProvider returns null.
   */
  @Deprecated(since = "12.0.1", forRemoval = true)
  default List<IdentityProvider> identityProviders() {
    return List.of(identityProvider());
  }
  
  IdentityProvider identityProvider();
  
  SecuritySystemConfig config();

  boolean isSystem();

  Path dataDir();
  
  /**
   * True if the name starts with "~" or dev.mode is set to true; a null name does not match the
   * prefix. Example: "~demo" without the property gives true, and "prod" with dev.mode=true also
   * gives true.
   */
  static boolean isDevMode(String name) {
    if (!Strings.CS.startsWith(name, IVY_DEV) && !Boolean.getBoolean("dev.mode")) {
      return false;
    }
    return true;
  }
  
  /**
   * Checks if the security context is in vscode dev mode.
   * 
   * @param name the security context name
   * @return {@code true} if the security context is in vscode dev mode, {@code false} otherwise
   */
  static boolean isVsCodeDevMode(String name) {
    // Unlike isDevMode, both conditions must hold: "~demo" with dev.mode=true gives true, while
    // "prod" with dev.mode=true gives false.
    return Strings.CS.startsWith(name, IVY_DEV) && Boolean.getBoolean("dev.mode");
  }

  /**
   * Example: a configured "data" under root /srv/app for context "demo" gives /srv/app/data/demo;
   * an absolute "/var/x" gives /var/x/demo.
   */
  static Path dataDir(String securityContextName) {
    // a relative data directory is resolved against the file access root
    String dir = IConfiguration.instance().getOrDefault("Data.Directory");
    var path = Path.of(dir);
    if (!path.isAbsolute()) {
      path = IFileAccess.instance().root().resolve(dir);
    }
    return path.resolve(securityContextName);
  }

  default SecurityContextDesc desc() {
    return SecurityContextDescImpl.of(getName(), isSystem());
  }
  
  static ISecurityContextInternal of(SecurityContextDesc desc) {
    // The cast throws ClassCastException if the repository returns a context that does not
    // implement this interface.
    return (ISecurityContextInternal)ISecurityContextRepository.instance().get(desc.name());
  }
  
  @Override
  default boolean managed() {
    // Only a provider whose id is exactly "ivy" counts as unmanaged; any other id, including null,
    // counts as managed.
    return !"ivy".equals(identityProvider().id());
  }
}
