/*
 * Supplies the Microsoft Active Directory identity provider: a fixed id and display name, a logo
 * and a configuration reference loaded as resources, and JNDI-based authentication, user reading
 * and directory browsing. Each factory method builds a new object on every call, so callers share
 * no state through this class. Both user readers use the ranged attribute reader, which fetches
 * multi-valued attributes such as group members in slices of 1000 values until the server marks
 * the last slice.
 */
package ch.veltavan.ivy.security.identity.jndi.ads;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.jndi.JndiAuthenticator;
import ch.veltavan.ivy.security.identity.jndi.JndiConfigurator;
import ch.veltavan.ivy.security.identity.jndi.JndiIdentityReader;
import ch.veltavan.ivy.security.identity.jndi.JndiSecuritySystemConfig;
import ch.veltavan.ivy.security.identity.jndi.browser.LdapBrowser;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;
import java.net.URISyntaxException;

public final class MicrosoftActiveDirectoryIdentityProvider implements IdentityProvider
{
  /**
   * Public so other code can match this provider by id; the display name stays private and is only
   * exposed through name().
   */
  public static final String ID = "microsoft-active-directory";
  private final static String NAME = "Microsoft Active Directory";

  @Override
  public String id()
  {
    return ID;
  }

  @Override
  public String name()
  {
    return NAME;
  }

  @Override
  public Authenticator authenticator()
  {
    return new JndiAuthenticator();
  }

  @Override
  public URI logo()
  {
    try
    {
      // The resource is resolved relative to this class's package, and the checked
      // URISyntaxException is rethrown unchecked because the interface method cannot declare it.
      return MicrosoftActiveDirectoryIdentityProvider.class.getResource("active-directory.svg").toURI();
    }
    catch (URISyntaxException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Configurator configurator()
  {
    return new JndiConfigurator(MicrosoftActiveDirectorySchema.class.getResource("microsoft-ad-reference.yaml"));
  }

  @Override
  public SingleUserReader singleUserReader()
  {
    return new JndiIdentityReader(new MicrosoftActiveDirectoryAttributeReader());
  }

  @Override
  public AllUsersReader allUsersReader()
  {
    return new JndiIdentityReader(new MicrosoftActiveDirectoryAttributeReader());
  }

  @Override
  public DirectoryBrowser directoryBrowser(IdpConfig config)
  {
    // Wraps the generic provider config to pull out the JNDI connection settings and the
    // insecure-SSL flag that the browser takes as separate arguments.
    var jndi = new JndiSecuritySystemConfig(config);
    return new LdapBrowser(jndi.getJndiConfig(), jndi.isEnableInsecureSsl());
  }
}
