package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.desc.SecurityContextDesc;
import ch.veltavan.ivy.security.desc.impl.SecurityContextDescImpl;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.Strings;

/**
 * Engine-internal view of a security context that adds servlet session lookup, configuration, data
 * directory and dev-mode checks.
 */
public interface ISecurityContextInternal extends ISecurityContext
{
  /**
   * The symbol that identifies an ivy engine dev-mode
   */
  String IVY_DEV = "~";

  ISession getSessionFor(HttpServletRequest request, HttpServletResponse response);

  Optional<ISession> getExistingSessionFor(HttpServletRequest request);

  /**
   * Main prefix of configurations that relate to this context. Not including the
   * security system name
   * @return the high most prefix
   */
  ConfigKey configPrefix();

  /**
   * @param tx
   * @return the security descriptor for this transaction
   */
  ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction tx);

  /**
   * Identity providers used by this security system
   * 
   * @return the identity provider used to managed the security members
   */
  @Deprecated(since="12.0.1", forRemoval = true)
  default List<IdentityProvider> identityProviders() {
    // Wraps the single provider, so the list always has exactly one element; List.of throws if the
    // provider is null.
    return List.of(identityProvider());
  }

  IdentityProvider identityProvider();

  SecuritySystemConfig config();

  /**
   * @return if this is the system security context
   */
  boolean isSystem();

  boolean isDesignerOrDevMode();

  /**
   * @return the directory where this security system stores its data
   */
  Path dataDir();

  /**
   * @param name of the security context
   * @return if that security system is running as a dev system (either starting with a "~" or with the system property
   *         -Ddev.mode=true)
   */
  static boolean isDevMode(String name)
  {
    // Case-sensitive prefix check that returns false for a null name. The JVM property
    // dev.mode=true alone makes every context a dev context.
    return Strings.CS.startsWith(name, IVY_DEV) || Boolean.getBoolean("dev.mode");
  }

  /**
   * @param securityContext to check for dev mode
   * @return if that security system is running as a dev system
   * @see #isDevMode(String)
   */
  static boolean isDevMode(ISecurityContext securityContext)
  {
    return isDevMode(securityContext.getName());
  }

  /**
   * @note ivy engine starts with vs code sets system property -Ddev.mode=true
   * @param name of the security context to check for vs code dev mode
   * @return if that security system is running as a vs code dev system (both starting with a "~" and -Ddev.mode=true)
   * @see #isDevMode(String)
   */
  static boolean isVsCodeDevMode(String name)
  {
    // Stricter than isDevMode because both conditions are required: "~demo" with dev.mode=true is
    // true, while "~demo" alone is false.
    return Strings.CS.startsWith(name, IVY_DEV) && Boolean.getBoolean("dev.mode");
  }

  /**
   * Check if we are in an in-designer or embedded engine
   * 
   * @param name of this context
   * @return true, if the engine is started in designer mode
   */
  static boolean isDesignerOrDevMode(String name)
  {
    // When embedded in the designer, this is true for any name.
    return EngineMode.isEmbeddedInDesigner() || isDevMode(name);
  }

  /**
   * Check if we are in an in-designer or embedded engine
   *
   * @param securityContext
   * @return true, if the engine is started in designer mode
   * @see #isDesignerOrDevMode(String)
   */
  static boolean isDesignerOrDevMode(ISecurityContext securityContext)
  {
    return isDesignerOrDevMode(securityContext.getName());
  }

  /**
   * A unique description ob this context that can identify the same context across the network
   * @return the context description
   */
  default SecurityContextDesc desc()
  {
    // The description carries only the name and the system flag.
    return SecurityContextDescImpl.of(getName(), isSystem());
  }

  static ISecurityContextInternal of(SecurityContextDesc desc)
  {
    // Looks up by name only; the system flag in desc is not used. The cast fails if the repository
    // returns another implementation.
    return (ISecurityContextInternal) ISecurityContextRepository.instance().get(desc.name());
  }

  /**
   * @return true, unless the identity provider is the built-in "ivy" provider
   */
  @Override
  default boolean managed()
  {
    // Exact, case-sensitive comparison, so any other id, including a null id, counts as managed.
    return !"ivy".equals(identityProvider().id());
  }
}
