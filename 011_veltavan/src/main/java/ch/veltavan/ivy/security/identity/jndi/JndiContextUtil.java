/*
 * Opens an LDAP context inside an SSL context whose insecure-SSL setting comes from a boolean
 * argument rather than from the identity config. callInSslContext passes a NamingException on
 * unchanged and wraps any other exception in PersistencyException.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.identity.jndi.dircontext.LdapSslSettings;
import ch.veltavan.ivy.ssl.restricted.SslConfig;
import ch.veltavan.ivy.ssl.restricted.SslConfigContext;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;

import java.util.concurrent.Callable;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public final class JndiContextUtil {

  private JndiContextUtil() {}

  public static LdapContext openLdapContext(JndiConfig jndiConfig, boolean enableInsecureSsl) throws NamingException {
    return callInSslContext(() -> {
      return JndiUtil.openLdapContext(jndiConfig);
    }, enableInsecureSsl);
  }

  private static <T> T callInSslContext(Callable<T> executable, boolean enableInsecureSsl) throws NamingException {
    var sslConfig = new SslConfig(false, "", new LdapContextSslSetting(enableInsecureSsl));
    try {
      // executable::call adapts the Callable to the context's call method, so its checked
      // exceptions reach the catch blocks below.
      return new SslConfigContext(sslConfig).callInContext(executable::call);
    } catch (NamingException ne) {
      throw ne;
    } catch (Exception ex) {
      throw new PersistencyException(ex);
    }
  }

  private static class LdapContextSslSetting extends LdapSslSettings {

    private final boolean enableInsecureSsl;

    public LdapContextSslSetting(boolean enableInsecureSsl) {
      // No config is passed to the base class; the only value supplied here is the insecure-SSL
      // flag, returned below as 'true' or 'false'.
      super(null);
      this.enableInsecureSsl = enableInsecureSsl;
    }

    @Override
    protected String getEnableInsecureSslValue() {
      return Boolean.toString(enableInsecureSsl);
    }
  }

}
