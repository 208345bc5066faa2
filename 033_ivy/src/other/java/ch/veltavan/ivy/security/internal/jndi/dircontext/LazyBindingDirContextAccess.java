/*
 * Gives directory access that opens its DirContext from the JndiConfig on the first operation that
 * needs it and then reuses that single context for every read, search, write and modify until
 * close. Attribute reads are delegated to the security system, and writes to JndiUtil.
 */
package ch.veltavan.ivy.security.internal.jndi.dircontext;

import ch.veltavan.ivy.security.internal.jndi.JndiSecuritySystem;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Lazy access to JNDI/Ldap by acquiring a {@link #getContext() context} only
 * at the first need.
 *
 */
public class LazyBindingDirContextAccess implements IDirContextAccess
{
  private final JndiConfig jndiConfig;
  private final JndiSecuritySystem securitySystem;
  /**
   * Null until the first operation; the same context is then shared by all later calls.
   */
  private DirContext context;

  public LazyBindingDirContextAccess(JndiConfig jndiConfig, JndiSecuritySystem securitySystem)
  {
    this.jndiConfig = jndiConfig;
    this.securitySystem = securitySystem;
  }

  /**
   * If opening fails, the field stays null and the next call tries to open again.
   */
  protected DirContext getContext() throws NamingException
  {
    if (context == null)
    {
      context = JndiUtil.openDirContext(jndiConfig);
    }
    return context;
  }
  
  @Override
  public Attribute readJndiAttribute(Name referenceName, String attributeName) throws NamingException
  {
    return securitySystem.readJndiAttribute(getContext(), referenceName, attributeName);
  }

  @Override
  public NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException
  {
    // The returned enumeration is read from this context, so it should be consumed before close.
    return getContext().search(name, filter, cons);
  }

  @Override
  public void writeJndiAttribute(Name namingAndDirectoryReferenceName, String attributeName, String attributeValue)
          throws NamingException
  {
    JndiUtil.writeJndiAttribute(getContext(), namingAndDirectoryReferenceName, attributeName, attributeValue);
  }

  @Override
  public void modifyAttribute(Name name, int mod_op, Attribute attr) throws NamingException
  {
    // Wraps the single attribute so the standard modifyAttributes call can apply it; mod_op takes
    // DirContext codes such as ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
    Attributes attrs = new BasicAttributes();
    attrs.put(attr);
    getContext().modifyAttributes(name, mod_op, attrs);
  }

  @Override
  public void close() throws NamingException
  {
    // Passes the field as it is, which is null when no operation ever opened a context.
    JndiUtil.close(context);
  }
}
