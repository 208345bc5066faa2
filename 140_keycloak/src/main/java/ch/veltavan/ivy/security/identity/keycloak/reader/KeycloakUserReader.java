/*
 * Loads users from the Keycloak REST users endpoint, either one by exact user name or all of them
 * page by page, and turns each into a UserIdentity. Both reader entry points build a
 * KeycloakContext from the identity config and hand it to Executor, whose context supplies the
 * base target and request headers for every call. For each user, groups sends a further request
 * for group IDs and maps them to roles, then toIdentity drops disabled users and copies name,
 * email, locale and mapped attributes.
 */
package ch.veltavan.ivy.security.identity.keycloak.reader;

import ch.veltavan.ivy.security.identity.keycloak.KeycloakContext;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersContext;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserContext;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.GenericType;

public class KeycloakUserReader implements SingleUserReader, AllUsersReader {

  @Override
  public UserIdentity get(SingleUserContext ctx) {
    // A new context and Executor are built on every call, so nothing is kept between lookups.
    var context = new KeycloakContext(ctx.config().identity());
    return new Executor(context).find(ctx.userName(), ctx.roleMapping(), ctx.config().identity().userPropertyMapping());
  }

  @Override
  public List<UserIdentity> get(AllUsersContext ctx) {
    var context = new KeycloakContext(ctx.config().identity());
    return new Executor(context).all(ctx.roleMapping(), ctx.config().identity().userPropertyMapping());
  }

  /**
   * Reads users and their groups from the Keycloak REST API.
   */
  static final class Executor {
    private final KeycloakContext context;

    public Executor(KeycloakContext context) {
      this.context = context;
    }

    public UserIdentity find(String userName, RoleMapping roleMapping, UserPropertyMapping userPropertyMapping) {
      try (var response = context.target().path("users").queryParam("exact", "true").queryParam("username", userName).request().headers(context.headers()).get()) {
        var users = response.readEntity(new GenericType<List<KeycloakUser>>(){});
        // No match, or more than one despite exact=true, yields null rather than an error.
        if (users.size() != 1) {
          return null;
        }
        var user = users.get(0);
        var groups = groups(roleMapping, user.id);
        // toIdentity returns null for a disabled user, so find returns null for it as well.
        return toIdentity(user, userPropertyMapping, groups);
      }
    }

    public List<UserIdentity> all(RoleMapping roleMapping, UserPropertyMapping userPropertyMapping) {
      var identities = new ArrayList<UserIdentity>();
      // Pages are requested with first offsets 0, 100, 200 and so on, each up to 100 users, until
      // a page comes back empty; that final empty page is one extra request.
      var start = 0;
      var pageSize = 100;
      var isNotEmpty = true;
      do {
        try (var response = context.target().path("users")
          .queryParam("first", start)
          .queryParam("max", pageSize)
          .request().headers(context.headers()).get()) {

          var users = response.readEntity(new GenericType<List<KeycloakUser>>(){});
          if (users.isEmpty()) {
            isNotEmpty = false;
          }
          for (var user : users) {
            var groups = groups(roleMapping, user.id);
            var identity = toIdentity(user, userPropertyMapping, groups);
            // Disabled users come back null from toIdentity and are left out of the result.
            if (identity != null) {
              identities.add(identity);
            }
          }
        }
        start = start + pageSize;
      } while ( isNotEmpty );
      return identities;
    }

    private Set<RoleIdentity> groups(RoleMapping roleMapping, String id) {
      // With no role mapping configured, no group request is sent, which saves one call per user.
      if (roleMapping.all().isEmpty()) {
        return Set.of();
      }
      try (var response = context.target().path("users").path(id).path("groups").request().headers(context.headers()).get()) {
        // Group IDs absent from the mapping map to null and are filtered out; the set also merges
        // groups that map to the same role.
        return response.readEntity(new GenericType<List<KeycloakGroup>>(){}).stream()
          .map(group -> group.id)
          .map(roleMapping::get)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
      }
    }

    private UserIdentity toIdentity(KeycloakUser user, UserPropertyMapping userPropertyMapping, Set<RoleIdentity> roles) {
      if (!user.enabled()) {
        return null;
      }
      var builder = UserIdentity.create()
          .externalId(user.id())
          .userName(user.username())
          .fullName(Stream.of(user.firstName(), user.lastName()).filter(Objects::nonNull).collect(Collectors.joining(" ")))
          .roles(roles)
          .email(user.email());

      if (user.attributes != null) {
        // Attribute values are arrays; only the first element is used, here as the language code
        // passed to Locale.of.
        var locale = user.attributes.get("locale");
        if (locale != null) {
          builder.language(Locale.of(locale[0]));
        }

        for (var mapping : userPropertyMapping.all()) {
          var userPropertyValue = user.attributes.get(mapping.mappingKey());
          if (userPropertyValue != null) {
            builder.property(mapping.userPropertyName(), userPropertyValue[0]);
          }
        }
      }

      return builder.toUserIdentity();
    }
  }

  /**
   * Only these fields are read from the users response; attributes maps each attribute name to its
   * list of values.
   */
  record KeycloakUser(String id, String username, String firstName, String lastName,
          String email, Map<String, String[]> attributes, boolean enabled) {}
  public record KeycloakGroup(String id, String name, long subGroupCount) {}
}
