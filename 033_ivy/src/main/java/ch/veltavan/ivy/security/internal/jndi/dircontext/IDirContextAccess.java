/*
 * Declares the directory operations the JNDI security code uses: reading one attribute, searching,
 * writing a string attribute and applying one modification. close is narrowed to throw only
 * NamingException, so try-with-resources callers need handle only naming failures.
 */
package ch.veltavan.ivy.security.internal.jndi.dircontext;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public interface IDirContextAccess extends AutoCloseable
{ 
  Attribute readJndiAttribute(Name referenceName, String attributeName) throws NamingException;

  NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException;

  void writeJndiAttribute(Name namingAndDirectoryReferenceName, String attributeName, String attributeValue)
          throws NamingException;

  void modifyAttribute(Name name, int mod_op, Attribute attr) throws NamingException;

  @Override
  void close() throws NamingException;
}
