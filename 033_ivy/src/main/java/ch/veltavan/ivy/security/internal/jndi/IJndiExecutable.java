/*
 * Unit of work run against directory context access, returning a result or failing with naming or
 * persistence errors.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.internal.jndi.dircontext.IDirContextAccess;

import javax.naming.NamingException;

public interface IJndiExecutable<T>
{
  public T execute(IDirContextAccess secureCtx) throws NamingException, PersistencyException;

}
