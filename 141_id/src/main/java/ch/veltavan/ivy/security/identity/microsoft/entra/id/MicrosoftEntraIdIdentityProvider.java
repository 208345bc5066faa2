/*
 * Registers the Entra ID identity provider: it supplies a fixed id, names and a bundled logo, and
 * hands out a configurator, an authenticator, a directory browser bound to a config, and user
 * readers. Both reader methods return a new EntraIdReader, which serves single-user and all-users
 * reads alike. Each of those reads builds its own Graph client from the context config.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.auth.EntraIdOAuth2Authenticator;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.browser.EntraIdBrowser;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdConfigurator;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;
import java.net.URISyntaxException;

public class MicrosoftEntraIdIdentityProvider implements IdentityProvider {

  public static final String ID = "microsoft-entra-id";

  @Override
  public String id() {
    return ID;
  }

  @Override
  public String name() {
    return "Microsoft Entra ID";
  }

  @Override
  public String displayName() {
    return "Microsoft";
  }

  @Override
  public URI logo() {
    try {
      // Resolves microsoft.svg relative to this class's package on the classpath; a
      // URISyntaxException is rethrown unchecked.
      return MicrosoftEntraIdIdentityProvider.class.getResource("microsoft.svg").toURI();
    } catch (URISyntaxException ex) {
      throw new RuntimeException(ex);
    }
  }


  @Override
  public Configurator configurator() {
    return new EntraIdConfigurator();
  }

  @Override
  public SingleUserReader singleUserReader() {
    return new EntraIdReader();
  }

  @Override
  public AllUsersReader allUsersReader() {
    return new EntraIdReader();
  }

  @Override
  public Authenticator authenticator() {
    return new EntraIdOAuth2Authenticator();
  }

  @Override
  public DirectoryBrowser directoryBrowser(IdpConfig config) {
    // Unlike the other factories this one takes the config, so each browser is tied to one
    // configuration.
    return new EntraIdBrowser(config);
  }
}
