/*
 * Runs directory operations against a context access that is either created for the call or shared
 * within a thread. executeWithCachedContext places an attribute-caching access in a static
 * per-thread slot for as long as its outermost call lasts. Any executeJndi or nested
 * executeWithCachedContext call on that thread during that time reuses it. Only the call that
 * created an access closes it.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.dircontext.AttributeCachedDirContextAccess;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IAttributeReader;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.identity.jndi.dircontext.LazyBindingDirContextAccess;
import ch.veltavan.log.Logger;

import javax.naming.NamingException;

public class JndiContext {

  private static final Logger LOGGER = Logger.getPackageLogger(JndiContext.class);
  /**
   * Static and per thread, so while it is set it is shared by every JndiContext instance used on
   * that thread.
   */
  private static ThreadLocal<AttributeCachedDirContextAccess> cachedDirContextAccess = new ThreadLocal<>();

  private final JndiSecuritySystemConfig jndiConfig;
  private final IAttributeReader attributeReader;

  public JndiContext(JndiSecuritySystemConfig jndiConfig, IAttributeReader attributeReader) {
    this.jndiConfig = jndiConfig;
    this.attributeReader = attributeReader;
  }

  <E> E executeJndi(IJndiExecutable<E> executable) throws NamingException {
    long time = System.nanoTime();

    boolean closeContextAtEnd = false;
    IDirContextAccess dirContext = cachedDirContextAccess.get();
    // When no cached access exists, a lazily binding access is built just for this call and closed
    // in finally.
    if (dirContext == null) {
      closeContextAtEnd = true;
      LdapContextProviderJndi provider = new LdapContextProviderJndi(jndiConfig.getJndiConfig());
      dirContext = new LazyBindingDirContextAccess(provider, jndiConfig, attributeReader);
    }
    try {
      return executable.execute(dirContext);
    } finally {
      if (closeContextAtEnd) {
        dirContext.close();
      }
      LOGGER.debug("Execution of JNDI operation lasts {0} [ns]", (System.nanoTime() - time));
    }
  }

  <R> R executeWithCachedContext(IJndiExecutable<R> executable) throws NamingException {
    boolean closeContextAtEnd = false;
    var dirContext = cachedDirContextAccess.get();
    if (dirContext == null) {
      closeContextAtEnd = true;
      LdapContextProviderJndi provider = new LdapContextProviderJndi(jndiConfig.getJndiConfig());
      dirContext = new AttributeCachedDirContextAccess(provider, jndiConfig, attributeReader);
      // Set before execute so that nested calls on this thread find and reuse it.
      cachedDirContextAccess.set(dirContext);
    }
    try {
      return executable.execute(dirContext);
    } finally {
      if (closeContextAtEnd) {
        // Removed before close so that the thread never keeps a closed access.
        cachedDirContextAccess.remove();
        dirContext.close();
      }
    }
  }

}
