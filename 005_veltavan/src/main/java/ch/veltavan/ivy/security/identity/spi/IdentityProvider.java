package ch.veltavan.ivy.security.identity.spi;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;

/**
 * A source of users and roles for a security system, e.g. a directory service. Only
 * {@link #id()}, {@link #name()} and {@link #logo()} are required; a provider that offers no
 * authentication, reading or browsing returns null for that part.
 */
public interface IdentityProvider {

  /**
   * @return the id of the provider, under which security systems are configured to use it
   */
  String id();

  /**
   * @return the name of the provider
   */
  String name();

  /**
   * @return the name of the provider to show to users
   */
  default String displayName() {
    return name();
  }

  /**
   * @return the URI of the provider's logo
   */
  URI logo();

  /**
   * @return the authenticator of the provider, or null if users log in with the password stored
   *         by the engine
   */
  default Authenticator authenticator() {
    return null;
  }

  /**
   * @return the description of the provider's configuration, or null if it has none
   */
  default Configurator configurator() {
    return null;
  }

  /**
   * @return the reader of single users, or null if the provider cannot read users
   */
  default SingleUserReader singleUserReader() {
    return null;
  }

  /**
   * @return the reader of all users, or null if the provider cannot list users
   */
  default AllUsersReader allUsersReader() {
    return null;
  }

  /**
   * @param config the configuration of the security system
   * @return the browser of the provider's directory, or null if it cannot be browsed
   */
  default DirectoryBrowser directoryBrowser(IdpConfig config) {
    return null;
  }
}
