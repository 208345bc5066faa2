/*
 * Opens an LDAP context from the stored JndiConfig inside a tracing span built from the same
 * config. A NamingException is recorded on the span and then rethrown, and try-with-resources
 * closes the span whether opening succeeds or fails.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.trace.OpenDirSpan;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;
import ch.veltavan.naming.LdapContextProvider;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public class LdapContextProviderJndi implements LdapContextProvider
{
  private final JndiConfig jndiConfig;

  public LdapContextProviderJndi(JndiConfig jndiConfig)
  {
    this.jndiConfig = jndiConfig;
  }

  @Override
  public LdapContext get() throws NamingException
  {
    try (Span<Void> span = Span.openNoAgent(() -> new OpenDirSpan(jndiConfig)))
    {
      try
      {
        return JndiUtil.openLdapContext(jndiConfig);
      }
      catch (NamingException ex)
      {
        span.error(ex);
        throw ex;
      }
    }
  }
}
