/*
 * Strategy for reading one attribute's values of the entry at a name through a given DirContext.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import java.util.List;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public interface IAttributeReader
{
  List<Object> readAttribute(DirContext context, Name name, String attributeName) throws NamingException;
}
