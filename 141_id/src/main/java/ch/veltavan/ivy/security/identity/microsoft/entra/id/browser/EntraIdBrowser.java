package ch.veltavan.ivy.security.identity.microsoft.entra.id.browser;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.microsoft.graph.client.GraphClient.GraphRequest;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.client.GraphClientFactory;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryBrowser;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNode;
import ch.veltavan.ivy.security.identity.spi.browser.DirectoryNodeType;
import ch.veltavan.ivy.security.identity.spi.browser.Property;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Browses the groups of the Entra ID tenant through Microsoft Graph: the root lists all groups, the
 * children of a group are its member groups. Graph delivers lists page by page; the link to the
 * next page of a list is kept until that page is read.
 */
public class EntraIdBrowser implements DirectoryBrowser {

  private static final String SELECT = "id,displayName,description";
  private static final String ROOT = "";

  private final IdpConfig config;
  private GraphClient client;
  /** The link to the next page of the children of a parent (ROOT for the root list). */
  private final Map<String, String> nextLinks = new ConcurrentHashMap<>();

  public EntraIdBrowser(IdpConfig config) {
    this.config = config;
  }

  @Override
  public List<DirectoryNode> root() {
    return readPage(ROOT, client().graph().path("groups").queryParam("$select", SELECT));
  }

  @Override
  public List<DirectoryNode> children(DirectoryNode parent) {
    var request = client().graph().path("groups").path(parent.id()).path("members").path("microsoft.graph.group")
            .queryParam("$select", SELECT);
    return readPage(parent.id(), request);
  }

  @Override
  public boolean hasNextPage(DirectoryNode parent) {
    return nextLinks.containsKey(key(parent));
  }

  @Override
  public List<DirectoryNode> nextPage(DirectoryNode parent) {
    var nextLink = nextLinks.get(key(parent));
    if (nextLink == null) {
      return List.of();
    }
    return readPage(key(parent), client().request(nextLink));
  }

  @Override
  public List<Property> properties(DirectoryNode node) {
    var group = readGroup(node.id());
    if (group == null) {
      return List.of();
    }
    var properties = new ArrayList<Property>();
    properties.add(new Property("id", group.path("id").asText(null)));
    properties.add(new Property("displayName", group.path("displayName").asText(null)));
    properties.add(new Property("description", group.path("description").asText(null)));
    return properties;
  }

  @Override
  public DirectoryNode find(String id) {
    var group = readGroup(id);
    return group == null ? null : toNode(group);
  }

  private JsonNode readGroup(String id) {
    try (var response = client().graph().path("groups").path(id).queryParam("$select", SELECT).get()) {
      // An unknown group gives null instead of an error.
      if (response.getStatus() == 404) {
        return null;
      }
      checkStatus(response, "groups/" + id);
      return response.readEntity(JsonNode.class);
    }
  }

  private List<DirectoryNode> readPage(String parentKey, GraphRequest request) {
    try (var response = request.get()) {
      checkStatus(response, request.url());
      var page = response.readEntity(JsonNode.class);
      var nextLink = page.path("@odata.nextLink").asText(null);
      if (StringUtils.isNotBlank(nextLink)) {
        nextLinks.put(parentKey, nextLink);
      } else {
        nextLinks.remove(parentKey);
      }
      var nodes = new ArrayList<DirectoryNode>();
      page.path("value").forEach(group -> nodes.add(toNode(group)));
      return nodes;
    }
  }

  private static void checkStatus(Response response, String url) {
    if (response.getStatus() != 200) {
      var content = response.readEntity(String.class);
      throw new RuntimeException("could not fetch data from " + url + " statusCode: " + response.getStatus() + " content: " + content);
    }
  }

  private static String key(DirectoryNode parent) {
    return parent == null ? ROOT : parent.id();
  }

  private GraphClient client() {
    // The client (and its token) is only fetched when the directory is actually browsed.
    if (client == null) {
      client = GraphClientFactory.createWithClientCredentials(config);
    }
    return client;
  }

  private static DirectoryNode toNode(JsonNode group) {
    return new GroupNode(group.path("id").asText(), group.path("displayName").asText(null));
  }

  private record GroupNode(String id, String displayName) implements DirectoryNode {

    @Override
    public DirectoryNodeType type() {
      return DirectoryNodeType.GROUP;
    }

    @Override
    public boolean expandable() {
      // Whether a group has member groups is only known after asking for them.
      return true;
    }
  }
}
