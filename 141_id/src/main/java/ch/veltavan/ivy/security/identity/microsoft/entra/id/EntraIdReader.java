/*
 * Loads user identities from a Microsoft Graph directory, either every user (optionally narrowed
 * to the transitive members of one group) or a single user by name. Each entry point builds a
 * fresh Reader from the context's identity config and role mapping. The Reader creates a Graph
 * client with client credentials and fixes the $select list from the configured attribute mapping.
 * It shares that client for paging requests and per-user group lookups. Responses are wrapped as
 * UserResponse objects, group ids are translated through the role mapping, and the result becomes
 * UserIdentity objects with full name, mail, language and mapped properties.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.client.GraphClientFactory;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.group.EntraIdUserGroupService;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.locale.LocaleParser;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.synch.UserAttributeSelectBuilder;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.synch.UserAttributeTemplate;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersContext;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserContext;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class EntraIdReader implements SingleUserReader, AllUsersReader {

  @Override
  public List<UserIdentity> get(AllUsersContext ctx) {
    // A new Reader per call, so no client or paging state carries over between reads.
    return new Reader(ctx.config().identity(), ctx.roleMapping()).all();
  }

  @Override
  public UserIdentity get(SingleUserContext ctx) {
    // Yields null when the name is null, the user is not found, or a group filter excludes the
    // user.
    return new Reader(ctx.config().identity(), ctx.roleMapping()).find(ctx.userName());
  }

  /**
   * reads users through the Graph API
   */
  static final class Reader {

    private final GraphClient client;
    /**
     * Holds $top only when a page size is given, and it is applied only to the first request;
     * otherwise empty.
     */
    private final Map<String, String> queryParams;
    private final RoleMapping roleMapping;
    /**
     * Group id; when blank, all directory users are read instead of one group's members.
     */
    private final String groupFilter;
    /**
     * Built once in the constructor and sent on the first page and on single-user lookups.
     */
    private final String select;
    private final UserPropertyMapping userPropertyMapping;
    private final UserAttributeTemplate fullNameMapping;
    private final String languageProperty;

    Reader(IdpConfig config, RoleMapping roleMapping) {
      this(config, roleMapping, null);
    }

    /**
     * pageSize is passed as the raw $top string; null sends no $top at all.
     */
    Reader(IdpConfig config, RoleMapping roleMapping, String pageSize) {
      this.client = GraphClientFactory.createWithClientCredentials(config);
      this.queryParams = pageSize == null ? Map.of() : Map.of("$top", pageSize);
      this.roleMapping = roleMapping;

      groupFilter = config.getProperty("groupFilter");
      userPropertyMapping = config.userPropertyMapping();
      fullNameMapping = new UserAttributeTemplate(config.getProperty("UserAttribute.FullName"));
      languageProperty = config.getProperty("UserAttribute.Language");
      // Must run after the three mapping fields are set, since the select list is derived from
      // them.
      this.select = new UserAttributeSelectBuilder(userPropertyMapping, fullNameMapping, languageProperty).get();
    }

    int requestCount() {
      return client.requestCount();
    }

    List<UserIdentity> all() {
      var users = new ArrayList<UserResponse>();
      // $select goes on the request itself rather than into queryParams, because nextLink pages
      // are read with no extra params.
      GraphClient.GraphRequest request = allRequest().queryParam("$select", select);
      read(request, queryParams, users);
      // Roles are resolved one user at a time, which issues a group lookup per user unless the
      // role mapping is empty.
      return users.stream()
              .map(u -> toUserIdentity(u, rolesOf(u.userPrincipalName())))
              .toList();
    }

    private GraphClient.GraphRequest allRequest() {
      if (StringUtils.isBlank(groupFilter)) {
        return client.graph().path("users");
      }
      // transitiveMembers can yield non-user objects as well, which read() filters out by their
      // @odata.type.
      return client.graph().path("groups").path(groupFilter).path("transitiveMembers");
    }

    /**
     * @param request - should include the $select query param, the follow-up nextLink request is read without extra params.
     */
    private void read(GraphClient.GraphRequest request, Map<String, String> params, List<UserResponse> users) {
      // The response stays open while the next page is requested, because the recursive call runs
      // inside this try block.
      try (var response = request.queryParams(params).get()) {
        handleStatus(response);
        UsersResponse userResponse = response.readEntity(UsersResponse.class);
        // Drops entries whose @odata.type names another object kind; entries without a type count
        // as users.
        var realUsers = userResponse.users()
            .filter(this::isGraphUser)
            .toList();
        users.addAll(realUsers);
        // One nested call per page, all adding to the same list; e.g. 5 pages of 100 users give 5
        // calls and 500 entries.
        if (StringUtils.isNotBlank(userResponse.nextLink)) {
          GraphClient.GraphRequest nextRequest = client.request(userResponse.nextLink);
          read(nextRequest, Map.of(), users);
        }
      }
    }

    private boolean isGraphUser(UserResponse user) {
      String type = user.value("@odata.type");
      // A missing type is treated as a user, so responses without type annotations keep every
      // entry.
      if (type == null) {
        return true;
      }
      return "#microsoft.graph.user".equals(type);
    }

    /**
     * Returns null for a null name, a 404, or, when a group filter is set, a user who is not in
     * that group.
     */
    UserIdentity find(String userName) {
      if (userName == null) {
        return null;
      }
      try (var response = client.graph().path("users").path(userName)
          .queryParam("$select", select)
          .get()) {
        // Checked before handleStatus so an unknown user yields null instead of an exception.
        if (response.getStatus() == 404) {
          return null;
        }
        handleStatus(response);
        JsonNode node = response.readEntity(JsonNode.class);
        var user = new UserResponse(node);
        // Group ids are fetched even with an empty role mapping, because the group filter check
        // needs them.
        Set<String> roleIds = allRoleIdsOf(user.userPrincipalName());
        if (StringUtils.isNotBlank(groupFilter)) {
          // E.g. filter "g1" with group ids {g1, g7} keeps the user; ids {g7} alone return null.
          boolean isMember = roleIds.stream().anyMatch(id -> id.equals(groupFilter));
          if (!isMember) {
            return null;
          }
        }
        return toUserIdentity(user, rolesOf(roleIds));
      }
    }

    private void handleStatus(Response response) {
      // Any non-200 status, including a 404 during paging, becomes a RuntimeException carrying the
      // response body.
      if (response.getStatus() != 200) {
        var content = response.readEntity(String.class);
        throw new RuntimeException("could not read users " + content);
      }
    }

    private UserIdentity toUserIdentity(UserResponse user, Set<RoleIdentity> roles) {
      // The full name comes from the configured template applied to the user's JSON, not from
      // displayName directly.
      String fullName = fullNameMapping.resolve(user);
      var builder = UserIdentity.create()
              .userName(user.userPrincipalName())
              .externalId(user.id())
              .fullName(fullName)
              .email(user.mail())
              .roles(roles)
              .language(language(user));

      for (var mapping : userPropertyMapping.all()) {
        String userPropertyValue = user.property(mapping.mappingKey());
        // Null or empty values are skipped, so the property stays unset rather than being set to
        // an empty string.
        if (StringUtils.isNotEmpty(userPropertyValue)) {
          builder.property(mapping.userPropertyName(), userPropertyValue);
        }
      }
      return builder.toUserIdentity();
    }

    private Locale language(UserResponse user) {
      // Reads the configured attribute by name; turning that text into a Locale is left to
      // LocaleParser.
      String locale = user.value(languageProperty);
      return LocaleParser.toLocale(locale);
    }

    private Set<RoleIdentity> rolesOf(Set<String> roleIds) {
      // Group ids without a mapped role are dropped; e.g. ids {a, b} with only a mapped give one
      // role.
      return roleIds.stream()
          .map(roleMapping::get)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
    }

    private Set<RoleIdentity> rolesOf(String userName) {
      // Skips the per-user group request entirely when no roles are mapped.
      if (roleMapping.all().isEmpty()) {
        return Set.of();
      }
      var roleIds = allRoleIdsOf(userName);
      return rolesOf(roleIds);
    }

    private Set<String> allRoleIdsOf(String userName) {
      // A new group service per call, reusing this Reader's client; duplicate ids collapse in the
      // set.
      return new EntraIdUserGroupService(client).get(userName).stream()
          .map(g -> g.id)
          .collect(Collectors.toSet());
    }

  }

}
