/*
 * Plugs Keycloak into the identity provider SPI. It reports a fixed id, a display name and a
 * bundled logo. It also hands out Keycloak-backed components: an OAuth2/JWT authenticator, a user
 * reader for both the all-users and single-user roles, a configurator and, per configuration, a
 * group directory browser. The provider keeps no state, and each factory method returns a new
 * instance.
 */
package ch.veltavan.ivy.security.identity.keycloak;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.keycloak.auth.KeycloakOAuth2Authenticator;
import ch.veltavan.ivy.security.identity.keycloak.browser.KeycloakDirectoryBrowser;
import ch.veltavan.ivy.security.identity.keycloak.config.KeycloakConfigurator;
import ch.veltavan.ivy.security.identity.keycloak.reader.KeycloakUserReader;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;
import java.net.URISyntaxException;

@SuppressWarnings("java:S2057")
public class KeycloakIdentityProvider implements IdentityProvider
{

  @Override
  public String id()
  {
    return "keycloak";
  }

  @Override
  public String name()
  {
    return "Keycloak";
  }

  @Override
  public URI logo()
  {
    // The logo is keycloak.svg, resolved relative to this class's package. A URISyntaxException is
    // rethrown unchecked because the interface method declares no checked exception.
    try
    {
      return KeycloakIdentityProvider.class.getResource("keycloak.svg").toURI();
    }
    catch (URISyntaxException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Authenticator authenticator()
  {
    return new KeycloakOAuth2Authenticator();
  }

  /**
   * Both reader roles are served by KeycloakUserReader, with a separate instance per call.
   */
  @Override
  public AllUsersReader allUsersReader()
  {
    return new KeycloakUserReader();
  }

  @Override
  public SingleUserReader singleUserReader()
  {
    return new KeycloakUserReader();
  }

  @Override
  public Configurator configurator()
  {
    return new KeycloakConfigurator();
  }

  @Override
  public DirectoryBrowser directoryBrowser(IdpConfig config)
  {
    // Each browser gets its own context, so its admin connection and token are only set up when it
    // first browses. They are not shared with other browsers.
    var context = new KeycloakContext(config);
    return new KeycloakDirectoryBrowser(context);
  }

}
