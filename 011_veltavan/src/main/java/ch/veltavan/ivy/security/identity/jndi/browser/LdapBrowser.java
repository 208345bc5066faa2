/*
 * Exposes an LDAP directory as a browsable tree through the DirectoryBrowser contract. Each
 * operation opens its own LdapBrowserContext from the stored JndiConfig and SSL flag, and closes
 * it when the call ends. Nodes handed back in by callers are cast to LdapBrowserNode. Their Name
 * is what selects the children or attributes to read. Paging is not used, so children come back as
 * one list.
 */
package ch.veltavan.ivy.security.identity.jndi.browser;

import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNode;
import ch.veltavan.ivy.security.identity.spi.browser.Property;
import ch.veltavan.naming.JndiConfig;

import java.util.List;

import javax.naming.NamingException;

import lombok.SneakyThrows;

public class LdapBrowser implements DirectoryBrowser
{
  private final JndiConfig jndiConfig;
  private final boolean insecureSsl;

  public LdapBrowser(JndiConfig jndiConfig, boolean insecureSsl)
  {
    this.jndiConfig = jndiConfig;
    this.insecureSsl = insecureSsl;
  }

  @Override
  @SneakyThrows
  public List<DirectoryNode> root()
  {
    try (var ctx = new LdapBrowserContext(jndiConfig, insecureSsl))
    {
      var name = jndiConfig.getDefaultContextName();
      // An empty default context name means the directory root itself is not shown as a node; the
      // entries directly under it become the top-level list instead.
      if (name.isEmpty())
      {
        return ctx.browse(name);
      }
      var displayName = ctx.toDisplayName(name);
      var node = ctx.createLdapNode(displayName, name);
      return List.of(node);
    }
    catch (NamingException ex)
    {
      // NamingException is rethrown unchecked, so callers of the browser interface see a
      // RuntimeException with the naming error as its cause.
      throw new RuntimeException(ex);
    }
  }

  @Override
  @SneakyThrows
  public DirectoryNode find(String id)
  {
    try (var ctx = new LdapBrowserContext(jndiConfig, insecureSsl))
    {
      var ldapId = ctx.parse(id);
      var displayName = ctx.toDisplayName(ldapId);
      return ctx.createLdapNode(displayName, ldapId);
    }
    catch (NamingException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  @SneakyThrows
  public List<DirectoryNode> children(DirectoryNode node)
  {
    // Only nodes created by this browser work here; any other DirectoryNode implementation fails
    // the cast with ClassCastException.
    var name = ((LdapBrowserNode) node).getValue();
    // A node without a Name has nothing to look up and gets an empty list without opening a
    // context.
    if (name != null)
    {
      try (var ctx = new LdapBrowserContext(jndiConfig, insecureSsl))
      {
        return ctx.children(name);
      }
      catch (NamingException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    return List.of();
  }

  @Override
  public boolean hasNextPage(DirectoryNode node)
  {
    // Always false, so callers that follow the contract never reach nextPage.
    return false;
  }

  @Override
  public List<DirectoryNode> nextPage(DirectoryNode node)
  {
    return List.of();
  }

  @Override
  @SneakyThrows
  public List<Property> properties(DirectoryNode node)
  {
    // As in children, the node must be an LdapBrowserNode, and a null Name yields an empty
    // property list.
    var lastName = ((LdapBrowserNode) node).getValue();
    if (lastName != null)
    {
      try (var ctx = new LdapBrowserContext(jndiConfig, insecureSsl))
      {
        return ctx.getAttributes(lastName);
      }
      catch (NamingException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return List.of();
  }
}
