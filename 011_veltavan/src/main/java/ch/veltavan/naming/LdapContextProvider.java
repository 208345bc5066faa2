/*
 * Supplies an LdapContext on demand; opening it may throw NamingException.
 */
package ch.veltavan.naming;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public interface LdapContextProvider {

  LdapContext get() throws NamingException;

}
