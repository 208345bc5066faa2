/*
 * Reads users from Azure Active Directory through Graph for both the all-users and single-user
 * reader contracts. Each get call builds a new Reader, which validates the config, obtains a token
 * and precomputes the $select list, the group filter and the mappings. all() pages through every
 * user or through a group's transitive members, while find() fetches one user and drops them if
 * they are outside the group filter. Both turn each Graph user into a UserIdentity whose roles
 * come from the user's group ids through the RoleMapping.
 */
package ch.veltavan.ivy.security.identity.azure;

import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.azure.config.AzureConfigValidator;
import ch.veltavan.ivy.security.identity.azure.group.AzureUserGroupService;
import ch.veltavan.ivy.security.identity.azure.locale.LocaleParser;
import ch.veltavan.ivy.security.identity.azure.request.AzureClient;
import ch.veltavan.ivy.security.identity.azure.synch.UserAttributeSelectBuilder;
import ch.veltavan.ivy.security.identity.azure.synch.UserAttributeTemplate;
import ch.veltavan.ivy.security.identity.azure.token.AzureTokenReceiver;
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

public class AzureIdentityReader implements SingleUserReader, AllUsersReader {

  public AzureIdentityReader() {
    // see get methods which will create a reader instance
  }

  @Override
  public List<UserIdentity> get(AllUsersContext ctx) {
    return new Reader(ctx.config(), ctx.roleMapping()).all();
  }

  @Override
  public UserIdentity get(SingleUserContext ctx) {
    return new Reader(ctx.config(), ctx.roleMapping()).find(ctx.userName());
  }

  /**
   * Holds the state for one read, and all requests made by one instance reuse the token obtained
   * in its constructor.
   */
  static final class Reader {

    private final AzureClient azureClient;
    private final String token;
    private final Map<String, String> queryParams;
    private final RoleMapping roleMapping;
    private final String groupFilter;
    private final String select;
    private final UserPropertyMapping userPropertyMapping;
    private final UserAttributeTemplate fullNameMapping;
    private final String languageProperty;

    Reader(SecuritySystemConfig config, RoleMapping roleMapping) {
      this(config, roleMapping, null);
    }

    /**
     * A null pageSize sends no $top; for example, "50" adds $top=50, but only to the first page
     * request.
     */
    Reader(SecuritySystemConfig config, RoleMapping roleMapping, String pageSize) {
      // Validation runs first, so an invalid config fails before a token is requested.
      AzureConfigValidator.check(config);
      this.token = AzureTokenReceiver.create(config).toAzureTokenReceiver().token();
      this.azureClient = AzureClient.get(config, this.token);
      this.queryParams = pageSize == null ? Map.of() : Map.of("$top", pageSize);
      this.roleMapping = roleMapping;
      this.groupFilter = config.getProperty("groupFilter");
      this.userPropertyMapping = config.userPropertyMapping();
      this.fullNameMapping = new UserAttributeTemplate(config.getProperty("UserAttribute.FullName"));
      this.languageProperty = config.getProperty("UserAttribute.Language");
      // The select list covers the mapped properties, the full name template and the language
      // attribute, so one user request returns everything toUserIdentity reads.
      this.select = new UserAttributeSelectBuilder(userPropertyMapping, fullNameMapping, languageProperty).get();
    }

    int requestCount() {
      return azureClient.requestCount();
    }

    List<UserIdentity> all() {
      var users = new ArrayList<UserResponse>();
      var request = allRequest().queryParam("$select", select);
      this.read(request, queryParams, users);
      // Roles are looked up per user, so when the role mapping is not empty, each user costs one
      // extra group request.
      return users.stream()
              .map(u -> toUserIdentity(u, rolesOf(u.userPrincipalName())))
              .toList();
    }

    private AzureClient.AzureRequest allRequest() {
      // A blank filter lists all users; for example, groupFilter "g1" lists
      // groups/g1/transitiveMembers instead.
      if (StringUtils.isBlank(this.groupFilter)) {
        return azureClient.graph().path("users");
      }
      return azureClient.graph()
              .path("groups").path(groupFilter).path("transitiveMembers");
    }

    private void read(AzureClient.AzureRequest request, Map<String, String> params, List<UserResponse> users) {
      try (var response = request
              .queryParams(params)
              .execute()) {
        handleStatus(response);

        UsersResponse userResponse = response.readEntity(UsersResponse.class);

        List<UserResponse> realUsers = userResponse.users()
                .filter(this::isGraphUser).toList();
        users.addAll(realUsers);

        // Later pages are requested from the given link with no extra params, so $top and $select
        // are not added again; each page adds one level of recursion.
        if (StringUtils.isNotBlank(userResponse.nextLink)) {
          AzureClient.AzureRequest nextRequest = azureClient.request(userResponse.nextLink);
          this.read(nextRequest, Map.of(), users);
        }
      }
    }

    private boolean isGraphUser(UserResponse user) {
      String type = user.value("@odata.type");
      // Entries without a type, as returned from users, are kept; from transitiveMembers, only
      // "#microsoft.graph.user" entries pass, which drops other member types.
      if (type == null) {
        return true;
      }
      return "#microsoft.graph.user".equals(type);
    }

    UserIdentity find(String userName) {
      if (userName == null) {
        return null;
      }
      try (var response = azureClient.graph()
              .path("users")
              .path(userName)
              .queryParam("$select", select)
              .execute()) {

        // This check must come before handleStatus, which throws on any non-200, so that an
        // unknown user yields null instead of an error.
        if (response.getStatus() == 404) {
          return null;
        }
        handleStatus(response);

        JsonNode node = response.readEntity(JsonNode.class);
        UserResponse user = new UserResponse(node);
        // Group ids are always fetched here, even with an empty role mapping, because the group
        // filter check needs them.
        Set<String> roleIds = allRoleIdsOf(user.userPrincipalName());
        // For example, with groupFilter "g1" and the user's group ids {"g2"}, the user is treated
        // as not found.
        if (StringUtils.isNotBlank(groupFilter) && !roleIds.stream().anyMatch(id -> id.equals(groupFilter))) {
          return null;
        }
        return toUserIdentity(user, rolesOf(roleIds));
      }
    }

    /**
     * Every non-200 status becomes an exception carrying the response body, including a 404 during
     * paging.
     */
    private void handleStatus(Response response) {
      if (response.getStatus() != 200) {
        var content = response.readEntity(String.class);
        throw new RuntimeException("could not read users " + content);
      }
    }

    /**
     * The Graph object id is used for both the external name and the external id.
     */
    private UserIdentity toUserIdentity(UserResponse user, Set<RoleIdentity> roles) {
      String fullName = this.fullNameMapping.resolve(user);
      var builder = UserIdentity.create()
              .userName(user.userPrincipalName())
              .externalName(user.id())
              .externalId(user.id())
              .fullName(fullName)
              .email(user.mail())
              .roles(roles)
              .language(this.language(user));

      // Mapped properties whose value is null or empty are left off the builder.
      for (UserPropertyMapping.Mapping mapping : this.userPropertyMapping.all()) {
        String userPropertyValue = user.property(mapping.mappingKey());
        if (StringUtils.isNotEmpty(userPropertyValue)) {
          builder.property(mapping.userPropertyName(), userPropertyValue);
        }
      }
      return builder.toUserIdentity();
    }

    private Locale language(UserResponse user) {
      String locale = user.value(languageProperty);
      return LocaleParser.toLocale(locale);
    }

    private Set<RoleIdentity> rolesOf(Set<String> roleIds) {
      // Group ids with no mapped role are dropped.
      return roleIds.stream()
              .map(roleMapping::get)
              .filter(Objects::nonNull)
              .collect(Collectors.toSet());
    }

    private Set<RoleIdentity> rolesOf(String userName) {
      // An empty role mapping cannot map any group, so the group request is skipped.
      if (this.roleMapping.all().isEmpty()) {
        return Set.of();
      }
      Set<String> roleIds = allRoleIdsOf(userName);
      return rolesOf(roleIds);
    }

    /**
     * The ids are collected into a set, so duplicate group ids collapse.
     */
    private Set<String> allRoleIdsOf(String userName) {
      return new AzureUserGroupService(azureClient).get(userName).stream()
              .map(g -> g.id)
              .collect(Collectors.toSet());
    }
  }
}
