/*
 * Describes the Azure Active Directory identity provider. It supplies a fixed id, name and display
 * name, and a logo loaded as a resource next to this class. Every call to the factory methods
 * returns a new instance of the configurator, reader or authenticator. Both reader methods return
 * an AzureIdentityReader, which handles single-user and all-user lookups.
 */
package ch.veltavan.ivy.security.identity.azure;

import ch.veltavan.ivy.security.identity.azure.auth.AzureOAuth2Authenticator;
import ch.veltavan.ivy.security.identity.azure.config.AzureConfigurator;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.config.Configurator;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;
import java.net.URISyntaxException;

public class AzureIdentityProvider implements IdentityProvider {

  @Override
  public String id() {
    return "azure-active-directory";
  }

  @Override
  public String name() {
    return "Azure Active Directory";
  }

  @Override
  public String displayName() {
    return "Microsoft";
  }

  @Override
  public URI logo() {
    try {
      // The resource name is relative, so it is resolved in this class's package.
      return AzureIdentityProvider.class.getResource("azure.svg").toURI();
    } catch (URISyntaxException ex) {
      // URISyntaxException is checked and logo() declares none, so it is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Configurator configurator() {
    return new AzureConfigurator();
  }

  @Override
  public SingleUserReader singleUserReader() {
    return new AzureIdentityReader();
  }

  @Override
  public AllUsersReader allUsersReader() {
    return new AzureIdentityReader();
  }

  @Override
  public Authenticator authenticator() {
    return new AzureOAuth2Authenticator();
  }
}
