/*
 * Reads one attribute of a directory entry by asking the context for only that attribute, then
 * converts its values to a list with IDirContextAccess.toValues.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import java.util.List;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public final class StandardAttributeReader implements IAttributeReader
{

  @Override
  public List<Object> readAttribute(DirContext dirContext, Name objectName, String attributeName)
          throws NamingException
  {
    Attributes attributes = dirContext.getAttributes(objectName, new String[]
    {
      attributeName
    });
    return IDirContextAccess.toValues(attributes.get(attributeName));
  }
}
