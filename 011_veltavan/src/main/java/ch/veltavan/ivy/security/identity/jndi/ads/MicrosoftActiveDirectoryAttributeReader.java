package ch.veltavan.ivy.security.identity.jndi.ads;

import ch.veltavan.ivy.security.identity.jndi.dircontext.IAttributeReader;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * The {@link MicrosoftActiveDirectoryAttributeReader} allows to read multi value
 * attributes whose values are delivered in ranges by Microsoft AD. The
 * {@link MicrosoftActiveDirectoryAttributeReader} performs a range read in
 * order to retrieve all available attribute values.
 */
public final class MicrosoftActiveDirectoryAttributeReader implements IAttributeReader
{
  private static final String RANGE_SUFFIX = ";range=";
  private static final String LAST_RANGE_INDICATOR = "-*";
  /**
   * Width of each requested window. A window that comes back with exactly this many values is the
   * signal that another range may follow.
   */
  private static final int RANGE = 1000;

  @Override
  public List<Object> readAttribute(DirContext context, Name objectName, String attributeName) throws NamingException
  {
    int start = 0;
    Attribute attribute = readJndiAttribute(context, objectName, attributeName, start);
    if (attribute == null)
    {
      return Collections.emptyList();
    }

    // Each range read adds one list. They are joined in request order at the end, so values keep
    // the order the server delivered them.
    LinkedList<List<Object>> attributes = new LinkedList<>();
    attributes.add(IDirContextAccess.toValues(attribute));
    while (hasMoreValues(attribute))
    {
      // Windows advance as 0-999, 1000-1999, 2000-2999 and so on, paired with end = start + RANGE
      // - 1 in readJndiAttribute.
      start += RANGE;
      attribute = readJndiAttribute(context, objectName, attributeName, start);
      attributes.add(IDirContextAccess.toValues(attribute));
    }

    return attributes.stream().flatMap(Collection::stream).collect(Collectors.toList());
  }

  
  /**
   * Find the attribute result for a range attribute. 
   * The values of a ranged attribute are returned by the Microsoft Active Directory
   * ldap lookup in the format:
   *
   * member;range=0-999
   * member;range=1000-1999
   * member;range=2000-*
   */
  private static Attribute readJndiAttribute(DirContext context, Name rawObjectId, String attributeName, int start)
          throws NamingException
  {
    // For example, start 1000 gives end 1999 and the request "member;range=1000-1999".
    int end = start + RANGE - 1;
    final String rangedAttributeName = attributeName + RANGE_SUFFIX + start + "-" + end;
    Attributes attributes = context.getAttributes(rawObjectId, new String[]
    {
            rangedAttributeName
    });

    if ((attributes == null) || (attributes.size() == 0))
    {
      return null;
    }

    Attribute attribute = attributes.get(rangedAttributeName);
    if (attribute != null)
    {
      return attribute;
    }

    // The LDAP server may return a different attribute if 'end' exceeds the number of
    // attribute values. For example, when doing a range search on "member" with
    // ";range=0-999" as suffix and the server has only 500 values, it will not return
    // the attribute "member;range=0-999", but the attribute "member;range=0-*"
    attribute = attributes.get(attributeName + RANGE_SUFFIX + start + LAST_RANGE_INDICATOR);
    if (attribute != null)
    {
      return attribute;
    }

    // Last fallback: the server may label the returned range differently from the request, so the
    // plain name or any ";range=" variant is accepted. The enumeration is closed in finally, even
    // when returning early.
    NamingEnumeration<? extends Attribute> ne = attributes.getAll();
    try
    {
      while (ne.hasMoreElements())
      {
        attribute = ne.nextElement();
        if (matchesAttributeName(attribute, attributeName, attributes.isCaseIgnored()))
        {
          return attribute;
        }
      }
    }
    finally
    {
      ne.close();
    }

    return null;
  }

  
  private static boolean matchesAttributeName(Attribute attribute, String attributeName, boolean caseIgnored)
  {
    // matches the plain attribute name or any ranged variant of it
    String id = attribute.getID();
    // Both sides are lowercased with a fixed locale so case-insensitive matching does not depend
    // on the JVM default locale.
    if (caseIgnored)
    {
      id = id.toLowerCase(Locale.ENGLISH);
      attributeName = attributeName.toLowerCase(Locale.ENGLISH);
    }
    String rangeAttributeNameSuffix = attributeName + RANGE_SUFFIX;
    if (!Objects.equals(id, attributeName) && !id.startsWith(rangeAttributeNameSuffix))
    {
      return false;
    }
    return true;
  }

  private static boolean hasMoreValues(Attribute attribute)
  {
    // Reading continues only when the window came back full and the server did not mark it as last
    // with "-*". A window with fewer than RANGE values ends reading even without "-*".
    if (attribute != null && attribute.size() >= RANGE
            && !attribute.getID().endsWith(LAST_RANGE_INDICATOR))
    {
      return true;
    }
    return false;
  }
}
