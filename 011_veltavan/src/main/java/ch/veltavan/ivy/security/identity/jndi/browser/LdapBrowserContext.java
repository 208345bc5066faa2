/*
 * Wraps one LDAP context opened from a JndiConfig and runs the directory browser's calls on it:
 * listing the entries below a name, turning names into nodes and reading an entry's attributes as
 * name and value pairs. Each enumeration taken from the context is closed in a finally block, and
 * close releases the context itself, so an instance belongs in a try-with-resources block around
 * one set of calls.
 */
package ch.veltavan.ivy.security.identity.jndi.browser;

import ch.veltavan.ivy.security.identity.jndi.JndiContextUtil;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNode;
import ch.veltavan.ivy.security.identity.spi.browser.Property;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * One open LDAP connection of the {@link LdapBrowser}. It is opened with the browser's JNDI
 * configuration and closed when the browser call is done.
 */
class LdapBrowserContext implements AutoCloseable
{
  private final LdapContext context;

  LdapBrowserContext(JndiConfig jndiConfig, boolean insecureSsl) throws NamingException
  {
    // A NamingException thrown while opening reaches the caller, and then there is no instance
    // left to close.
    this.context = JndiContextUtil.openLdapContext(jndiConfig, insecureSsl);
  }

  /**
   * Lists the entries directly below the given name, in the order the directory returns them.
   */
  List<DirectoryNode> browse(Name name) throws NamingException
  {
    List<DirectoryNode> nodes = new ArrayList<>();
    // list gives the direct children by name relative to the given entry.
    NamingEnumeration<NameClassPair> entries = context.list(name);
    try
    {
      while (entries.hasMore())
      {
        NameClassPair entry = entries.next();
        // The relative name becomes the display name, while the full name from getNameInNamespace
        // is parsed into the node's name.
        nodes.add(createLdapNode(entry.getName(), parse(entry.getNameInNamespace())));
      }
    }
    finally
    {
      JndiUtil.close(entries);
    }
    return nodes;
  }

  List<DirectoryNode> children(Name name) throws NamingException
  {
    return browse(name);
  }

  String toDisplayName(Name name)
  {
    return name.toString();
  }

  DirectoryNode createLdapNode(String displayName, Name name)
  {
    return LdapBrowserNode.create(context, displayName, name);
  }

  Name parse(String id) throws NamingException
  {
    // The empty name asks for the parser of the context's own namespace.
    return context.getNameParser("").parse(id);
  }

  /**
   * One property for each value of each attribute of the entry; binary values are given in
   * Base64.
   */
  List<Property> getAttributes(Name name) throws NamingException
  {
    List<Property> properties = new ArrayList<>();
    Attributes attributes = context.getAttributes(name);
    NamingEnumeration<? extends Attribute> all = attributes.getAll();
    try
    {
      while (all.hasMore())
      {
        Attribute attribute = all.next();
        // A multi-valued attribute yields one property per value, e.g. objectClass with the values
        // top and person gives two properties, both with the ID objectClass.
        NamingEnumeration<?> values = attribute.getAll();
        try
        {
          while (values.hasMore())
          {
            properties.add(new Property(attribute.getID(), toText(values.next())));
          }
        }
        finally
        {
          JndiUtil.close(values);
        }
      }
    }
    finally
    {
      JndiUtil.close(all);
    }
    return properties;
  }

  private static String toText(Object value)
  {
    // Binary values such as byte arrays cannot be shown as text directly; anything else goes
    // through String.valueOf, where null becomes "null".
    if (value instanceof byte[] bytes)
    {
      return Base64.getEncoder().encodeToString(bytes);
    }
    return String.valueOf(value);
  }

  @Override
  public void close() throws NamingException
  {
    JndiUtil.close(context);
  }
}
