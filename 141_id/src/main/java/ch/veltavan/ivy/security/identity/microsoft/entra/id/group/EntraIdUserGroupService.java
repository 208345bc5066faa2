/*
 * Collects the IDs of every group a user belongs to, directly or transitively, from the Graph API.
 * get builds the users/{name}/transitiveMemberOf request, selecting only id and optionally
 * limiting the page size. read then follows each nextLink recursively and appends every page to
 * one shared list. A 404 returns whatever was gathered, which is empty for an unknown user, and
 * any other non-200 status throws.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.group;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.microsoft.graph.client.GraphClient.GraphRequest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class EntraIdUserGroupService {

  /**
   * Immutable and shared by all calls, so get copies it before adding $top rather than changing
   * it.
   */
  private final Map<String, String> QUERY_PARAMS = Map.of("$select", "id");
  private final GraphClient client;

  public EntraIdUserGroupService(GraphClient client) {
    this.client = client;
  }

  public List<Group> get(String userName) {
    return get(userName, null);
  }

  public List<Group> get(String userName, String pageSize) {
    var groups = new ArrayList<Group>();
    Map<String, String> queryParams = QUERY_PARAMS;
    if (pageSize != null) {
      queryParams = new HashMap<>(QUERY_PARAMS);
      queryParams.put("$top", pageSize);
    }
    var request = client.graph().path("users").path(userName).path("transitiveMemberOf");
    read(request, groups, queryParams);
    return groups;
  }

  private void read(GraphRequest request, List<Group> groups, Map<String, String> queryParams) {
    // Try-with-resources closes each page's response, including when reading fails or the status
    // triggers an exception.
    try (Response response = request.queryParams(queryParams).get()) {
      if (response.getStatus() == 200) {
        var groupResponse = response.readEntity(GroupResponse.class);
        groups.addAll(groupResponse.value);
        var nextLink = groupResponse.nextLink;
        // follow the paging link until all groups are read
        if (StringUtils.isNotBlank(nextLink)) {
          var nextRequest = client.request(nextLink);
          // The next link is used as returned, so an empty map adds no parameters to it. Each
          // further page adds one level of recursion.
          read(nextRequest, groups, Map.of());
        }
      } else if (response.getStatus() != 404) {
        var content = response.readEntity(String.class);
        throw new RuntimeException("could not fetch data from " + request.url() + " statusCode: " + response.getStatus() + " content: " + content);
      }
    }
  }

  public static class GroupResponse {
    @JsonProperty("@odata.nextLink")
    public String nextLink;
    public List<Group> value;
  }

  public static class Group {
    public String id;
  }

}
