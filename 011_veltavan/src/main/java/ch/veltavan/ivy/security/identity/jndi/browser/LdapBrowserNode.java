/*
 * Immutable tree node for one directory entry, built only through create. Type and expandability
 * are settled once, when the node is created. The type comes from the first attribute of the
 * entry's leaf RDN. For cn entries it also takes one objectClass read through the supplied
 * context. LdapBrowser uses getValue to turn a node back into the Name it should browse.
 */
package ch.veltavan.ivy.security.identity.jndi.browser;

import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNode;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNodeType;

import javax.naming.Name;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.Strings;

public class LdapBrowserNode implements DirectoryNode
{
  private final String displayName;
  private final Name name;
  private final DirectoryNodeType type;
  private final boolean expandable;

  private LdapBrowserNode(String displayName, Name name, boolean expandable, DirectoryNodeType type)
  {
    this.displayName = displayName;
    this.name = name;
    this.expandable = expandable;
    this.type = type;
  }

  static LdapBrowserNode create(LdapContext context, String displayName, Name name)
  {
    var type = typeFor(context, name);
    // Groups and users are leaves; every other type, DEFAULT included, may be expanded.
    var expandable = !DirectoryNodeType.GROUP.equals(type) && !DirectoryNodeType.USER.equals(type);
    return new LdapBrowserNode(displayName, name, expandable, type);
  }

  private static DirectoryNodeType typeFor(LdapContext context, Name name)
  {
    if (name.isEmpty())
    {
      return DirectoryNodeType.DEFAULT;
    }
    // For an LdapName this is the leftmost RDN. For cn=Admins,ou=Groups,dc=example it is
    // cn=Admins, so the prefix checks below see "cn=Admins".
    Name suffix = name.getSuffix(name.size() - 1);
    // The prefix tests ignore case and run in order ou, dc, cn. Any other leaf type falls through
    // to DEFAULT.
    if (Strings.CI.startsWith(suffix.toString(), "ou"))
    {
      return DirectoryNodeType.ORGANIZATION;
    }
    if (Strings.CI.startsWith(suffix.toString(), "dc"))
    {
      return DirectoryNodeType.DOMAIN;
    }
    if (Strings.CI.startsWith(suffix.toString(), "cn"))
    {
      try
      {
        // Only objectClass is requested, which keeps the lookup to one attribute. A missing
        // attribute, or any exception during the read, yields DEFAULT instead of failing node
        // creation.
        Attribute attribute = context.getAttributes(name, new String[]{ "objectClass" }).get("objectClass");
        if (attribute == null)
        {
          return DirectoryNodeType.DEFAULT;
        }
        // Group is tested before user, so an entry whose objectClass lists both "group" and "user"
        // is classified as GROUP.
        if (LdapBrowserNode.isGroup(attribute))
        {
          return DirectoryNodeType.GROUP;
        }
        if (LdapBrowserNode.isUser(attribute))
        {
          return DirectoryNodeType.USER;
        }
      }
      catch (Exception ex)
      {
        return DirectoryNodeType.DEFAULT;
      }
    }
    return DirectoryNodeType.DEFAULT;
  }

  @Override
  public String id()
  {
    return name.toString();
  }

  private static boolean isUser(Attribute attribute)
  {
    // Person or user entries count as users unless they also carry the computer class. Such
    // entries, for example machine accounts, fall back to DEFAULT.
    if (attribute.contains("Person") || attribute.contains("user"))
    {
      if (!attribute.contains("computer"))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean isGroup(Attribute attribute)
  {
    if (attribute.contains("group") || attribute.contains("groupOfNames"))
    {
      return true;
    }
    return false;
  }

  Name getValue()
  {
    return name;
  }

  @Override
  public DirectoryNodeType type()
  {
    return type;
  }

  @Override
  public boolean expandable()
  {
    return expandable;
  }

  @Override
  public String displayName()
  {
    return displayName;
  }

  @Override
  public boolean isParent(DirectoryNode value)
  {
    var v = (LdapBrowserNode) value;
    // Prefix match on Names, so a node also counts as parent of a node with an equal name.
    return v.getValue().startsWith(name);
  }

  @Override
  public String toString()
  {
    return displayName;
  }
}
