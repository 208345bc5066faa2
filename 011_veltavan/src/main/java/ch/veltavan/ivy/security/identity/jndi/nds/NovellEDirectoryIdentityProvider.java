/*
 * Connects Novell eDirectory to the identity provider interface by handing out the JNDI-based
 * parts that do the real work: the authenticator, a configurator built from a reference YAML, user
 * readers, and a directory browser. The class holds no state, and every factory method builds a
 * new object on each call, so callers never share instances through it. Only `directoryBrowser`
 * depends on input: it turns the given `IdpConfig` into the JNDI connection settings and the
 * insecure-SSL flag that the browser needs. The logo and the reference YAML are classpath
 * resources that sit in this class's package.
 */
package ch.veltavan.ivy.security.identity.jndi.nds;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.jndi.JndiAuthenticator;
import ch.veltavan.ivy.security.identity.jndi.JndiConfigurator;
import ch.veltavan.ivy.security.identity.jndi.JndiIdentityReader;
import ch.veltavan.ivy.security.identity.jndi.JndiSecuritySystemConfig;
import ch.veltavan.ivy.security.identity.jndi.browser.LdapBrowser;
import ch.veltavan.ivy.security.identity.jndi.dircontext.StandardAttributeReader;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Supports the Novell eDirectory Server as an Identity Provider.
 */
public final class NovellEDirectoryIdentityProvider implements IdentityProvider {

  /** Unique ID of this Identity Provider */
  public static final String ID = "novell-edirectory";

  /**
   * Display name that `name()` returns, kept apart from the stable `ID` that identifies the
   * provider.
   */
  private static final String NAME = "Novell eDirectory";

  @Override
  public String id() {
    return ID;
  }

  @Override
  public String name() {
    return NAME;
  }

  @Override
  public Authenticator authenticator() {
    return new JndiAuthenticator();
  }

  @Override
  public URI logo() {
    try {
      // The resource is looked up relative to this class, so `novell.svg` must be in the same
      // package. `logo()` declares no checked exceptions, so `URISyntaxException` is wrapped in an
      // unchecked exception.
      return NovellEDirectoryIdentityProvider.class.getResource("novell.svg").toURI();
    } catch (URISyntaxException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Configurator configurator() {
    // The reference YAML is located through `NovellEDirectorySchema`, which is in this same
    // package, so the file must be stored next to both classes.
    return new JndiConfigurator(NovellEDirectorySchema.class.getResource("novell-edirectory-reference.yaml"));
  }

  @Override
  public SingleUserReader singleUserReader() {
    // The single-user reader and the all-users reader are both `JndiIdentityReader` with the
    // standard attribute reader, each built as its own instance.
    return new JndiIdentityReader(new StandardAttributeReader());
  }

  @Override
  public AllUsersReader allUsersReader() {
    return new JndiIdentityReader(new StandardAttributeReader());
  }

  @Override
  public DirectoryBrowser directoryBrowser(IdpConfig config) {
    // Converts the generic provider configuration into its JNDI form, from which both the
    // connection config and the insecure-SSL flag are taken.
    var jndi = new JndiSecuritySystemConfig(config);
    return new LdapBrowser(jndi.getJndiConfig(), jndi.isEnableInsecureSsl());
  }
}
