package ch.veltavan.naming.ldap;

import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Delegates to the JDK ldap URL factory after re-encoding characters that are illegal in an LDAP
 * URL.
 */
public class ldapURLContextFactory implements ObjectFactory {

  private static final Logger LOGGER =
          Logger.getPackageLogger(ldapURLContextFactory.class);

  private final com.sun.jndi.url.ldap.ldapURLContextFactory urlContextFactory =
          new com.sun.jndi.url.ldap.ldapURLContextFactory();

  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
          throws Exception {
    return urlContextFactory.getObjectInstance(fixWrongEncodedLdapUrl(obj), name, nameCtx, environment);
  }

  private Object fixWrongEncodedLdapUrl(Object obj) {
    // Only String URLs are rewritten; any other object, including null, is passed through
    // unchanged.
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
