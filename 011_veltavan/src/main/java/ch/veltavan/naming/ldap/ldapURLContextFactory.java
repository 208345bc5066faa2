/*
 * Resolves ldap URLs through the JDK ldap URL context after percent-encoding characters that are
 * not legal in an LDAP URL. A non-String object yields the URL context itself.
 */
package ch.veltavan.naming.ldap;

import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;

public class ldapURLContextFactory implements ObjectFactory {

  private static final Logger LOGGER =
          Logger.getPackageLogger(ldapURLContextFactory.class);

  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
          throws Exception {
    // Without the URL package prefixes the JDK ldap URL context is found, not this factory again.
    Hashtable<Object, Object> env = environment == null ? new Hashtable<>() : new Hashtable<>(environment);
    // The removal only changes the copy, so the caller's environment keeps its prefixes.
    env.remove(Context.URL_PKG_PREFIXES);
    Context urlContext = NamingManager.getURLContext("ldap", env);
    Object url = fixWrongEncodedLdapUrl(obj);
    return url instanceof String ldapUrl ? urlContext.lookup(ldapUrl) : urlContext;
  }

  private Object fixWrongEncodedLdapUrl(Object obj) {
    if (obj instanceof String oldLdapUrl) {
      String newLdapUrl = JndiUtil.fixWrongEncodedLdapUrl(oldLdapUrl);
      LOGGER.debug("fixLdapUrls fixed ldap urls[original={0}, fixed={1}]",
              oldLdapUrl, newLdapUrl);
      return newLdapUrl;
    }
    LOGGER.debug("fixLdapUrls nothing fixed [original={0}]", obj);
    return obj;
  }

}
