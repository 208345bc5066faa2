/*
 * Exposes the realm's Keycloak groups as a browsable tree over the admin REST API. Top-level
 * groups come from groups, children from groups/{id}/children, and a single node from groups/{id}.
 * Each request carries the context's bearer header, so the first request also triggers the
 * context's token fetch. Every group becomes a GROUP node keyed by its Keycloak id. The browser
 * reports no further pages and no properties, so callers see each list in full from one request.
 */
package ch.veltavan.ivy.security.identity.keycloak.browser;

import ch.veltavan.ivy.security.identity.keycloak.KeycloakContext;
import ch.veltavan.ivy.security.identity.keycloak.reader.KeycloakUserReader.KeycloakGroup;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNode;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNodeType;
import ch.veltavan.ivy.security.identity.spi.browser.Property;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

public class KeycloakDirectoryBrowser implements DirectoryBrowser
{
  private final KeycloakContext context;

  public KeycloakDirectoryBrowser(KeycloakContext context)
  {
    this.context = context;
  }

  @Override
  public List<DirectoryNode> root()
  {
    // The JSON list is read and mapped eagerly with toList() before try-with-resources closes the
    // response, so no node depends on the open response.
    try(var groups = groups().request().headers(context.headers()).get())
    {
      var g = groups.readEntity(new GenericType<List<KeycloakGroup>>() {});
      return g.stream().map(this::toNode).toList();
    }
  }

  @Override
  public List<DirectoryNode> children(DirectoryNode parent)
  {
    // For example, parent id abc is looked up under .../admin/realms/{realm}/groups/abc/children.
    try(var nodes = groups().path(parent.id()).path("children").request().headers(context.headers()).get())
    {
      var g = nodes.readEntity(new GenericType<List<KeycloakGroup>>() {});
      return g.stream().map(this::toNode).toList();
    }
  }

  @Override
  public boolean hasNextPage(DirectoryNode node)
  {
    return false;
  }

  @Override
  public List<DirectoryNode> nextPage(DirectoryNode node)
  {
    return List.of();
  }

  @Override
  public List<Property> properties(DirectoryNode node)
  {
    return List.of();
  }

  @Override
  public DirectoryNode find(String id)
  {
    try(var entry = groups().path(id).request().headers(context.headers()).get())
    {
      var g = entry.readEntity(KeycloakGroup.class);
      // An empty entity yields null rather than an exception.
      return Optional.ofNullable(g).map(this::toNode).orElse(null);
    }
  }

  /**
   * Resolves to {backendUrl}/admin/realms/{realm}/groups. Calling context.target() here is what
   * opens the connection on first use.
   */
  private WebTarget groups()
  {
    return context.target().path("groups");
  }

  private DirectoryNode toNode(KeycloakGroup group)
  {
    return new KeycloakDirectoryNode(group);
  }

  /**
   * Wraps one group read from the admin API. The id and display name are read from that group on
   * each call, and every node reports type GROUP.
   */
  private static class KeycloakDirectoryNode implements DirectoryNode
  {
    private final KeycloakGroup group;

    private KeycloakDirectoryNode(KeycloakGroup group)
    {
      this.group = group;
    }

    @Override
    public String id()
    {
      return group.id();
    }

    @Override
    public DirectoryNodeType type()
    {
      return DirectoryNodeType.GROUP;
    }

    @Override
    public String displayName()
    {
      return group.name();
    }

    @Override
    public boolean expandable()
    {
      if (group.subGroupCount() > 0)
      {
        return true;
      }
      // we dont know if a group has subgroups
      // without more queries
      return false;
    }
  }

}
