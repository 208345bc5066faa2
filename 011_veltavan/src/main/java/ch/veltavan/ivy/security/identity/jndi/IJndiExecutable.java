/*
 * Callback that runs one directory operation against a given context access and returns its
 * result.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;

import javax.naming.NamingException;

public interface IJndiExecutable<T> {

  public T execute(IDirContextAccess dirContext) throws NamingException;

}
