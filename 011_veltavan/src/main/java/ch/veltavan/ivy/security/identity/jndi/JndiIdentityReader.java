/*
 * Reads user identities from an LDAP directory through JNDI, either a single user by name or every
 * user due for import, and turns each entry into a UserIdentity with name, ids, mail, locale,
 * custom properties and roles. Both public entry points build a fresh Reader that wraps the
 * request's config and role mapping in their JNDI-specific forms and runs its work through a new
 * JndiContext. A single lookup takes the first search hit and accepts it only if it lies under the
 * default context, matches the user filter and belongs to the import group. A full read converts
 * every entry the bulk search returns, and checked NamingExceptions leave as RuntimeException.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IAttributeReader;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersContext;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserContext;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.naming.InterruptedNamingException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.StringUtils;

public class JndiIdentityReader implements SingleUserReader, AllUsersReader {

  private final IAttributeReader attributeReader;

  public JndiIdentityReader(IAttributeReader attributeReader) {
    this.attributeReader = attributeReader;
  }

  @Override
  public UserIdentity get(SingleUserContext ctx) {
    // Each call builds its own Reader, so no config or role mapping from one request is held for
    // the next.
    return new Reader(attributeReader, ctx.config(), ctx.roleMapping())
            .find(ctx.userName());
  }

  @Override
  public List<UserIdentity> get(AllUsersContext ctx) {
    return new Reader(attributeReader, ctx.config(), ctx.roleMapping())
            .all();
  }

  /**
   * Per-request worker; its fields are fixed at construction and each directory operation opens a
   * new JndiContext through context().
   */
  private static final class Reader {

    private final Logger LOGGER = Logger.getLogger(JndiIdentityReader.class);
    private final IAttributeReader attributeReader;
    private final JndiSecuritySystemConfig cfg;
    private final LdapRoleMapping roleMapping;

    Reader(IAttributeReader attributeReader, SecuritySystemConfig config, RoleMapping roleMapping) {
      this.attributeReader = attributeReader;
      this.cfg = new JndiSecuritySystemConfig(config.identity());
      this.roleMapping = new LdapRoleMapping(roleMapping);
    }

    /**
     * Returns null, not an exception, when no entry matches the name or the match fails the import
     * conditions checked in find(IDirContextAccess, String).
     */
    public UserIdentity find(String userName) {
      try {
        return context().executeWithCachedContext(c -> find(c, userName));
      } catch (NamingException ex) {
        throw new RuntimeException(ex);
      }
    }

    public List<UserIdentity> all() {
      try {
        return context().executeWithCachedContext(this::all);
      } catch (NamingException ex) {
        throw new RuntimeException(ex);
      }
    }

    private JndiContext context() {
      return new JndiContext(cfg, attributeReader);
    }

    /**
     * Only the first hit is used; further matches for the same name are ignored.
     */
    private UserIdentity find(IDirContextAccess context, String userName) throws NamingException {
      var results = new JndiUserSearch(context, cfg).search(userName);
      if (results.isEmpty()) {
        return null;
      }
      var result = results.get(0);

      try {
        LdapName jndiName = JndiNamingUtil.getLdapName(result);
        // A rejected entry is reported as absent with null, the same result as a user that is not
        // found at all.
        if (!existsUserOnJndiServer(jndiName)) {
          LOGGER.trace("User '" + jndiName + "' does not match import conditions "
                  + "(import context, group or user filter). "
                  + "Will disable the user if it was already imported.");
          return null;
        }
        return toUserIdentity(result);
      } catch (NamingException ex) {
        throw new RuntimeException(ex);
      }
    }

    /**
     * Three gates in order: a DN must exist, lie within the default context and pass the
     * server-side filter and group check. LdapName.startsWith compares from the rightmost RDN, so
     * with default context dc=example,dc=com the DN cn=jdoe,ou=staff,dc=example,dc=com passes
     * while cn=jdoe,dc=other,dc=com is rejected before any directory call.
     */
    private boolean existsUserOnJndiServer(LdapName jndiName) throws NamingException {
      if (jndiName == null) {
        return false;
      }

      // With no default context configured the scope check is skipped and any DN goes on to the
      // directory checks.
      LdapName defaultContextName = cfg.getJndiConfig().getDefaultContextName();
      if (defaultContextName != null
              && !jndiName.startsWith(defaultContextName)) {
        return false;
      }

      return context().executeJndi(dirContext -> userExistsAndIsMemberOfImportGroup(dirContext, jndiName));
    }

    private boolean userExistsAndIsMemberOfImportGroup(IDirContextAccess dirContext, LdapName jndiName) throws NamingException {
      if (!userExists(dirContext, jndiName)) {
        return false;
      }
      if (!checkIfUserIsMemberOfUserGroupToImport(dirContext, jndiName)) {
        return false;
      }
      return true;
    }

    private boolean userExists(IDirContextAccess dirContext, Name jndiName) throws NamingException {
      String userFilter = cfg.getBindingUserFilter();
      SearchControls searchControl = new SearchControls();
      // Searching with the user's own DN as base and object scope covers only the entry itself, so a
      // hit means the entry matches the user filter. No attributes are returned because only
      // existence matters.
      searchControl.setSearchScope(SearchControls.OBJECT_SCOPE);
      searchControl.setReturningAttributes(new String[0]);
      try {
        List<SearchResult> result = dirContext.search(jndiName, userFilter, searchControl);
        return !result.isEmpty();
      } catch (NameNotFoundException ex) {
        return false;
      }
    }

    /**
     * No import group configured means every user qualifies; otherwise membership is read from the
     * user's memberOf attribute when that lookup is allowed, or found by walking members from the
     * group side.
     */
    private boolean checkIfUserIsMemberOfUserGroupToImport(IDirContextAccess dirContext, LdapName jndiName) throws NamingException {
      LdapName userGroupToImportName = cfg.getBindingImportUsersOfGroup();
      if (userGroupToImportName == null) {
        return true;
      }

      if (cfg.useUserMemberOfLookupAllowed()) {
        return isMemberOf(dirContext, jndiName, userGroupToImportName);
      } else {
        var traverser = new JndiGroupMemberTraverser(cfg, dirContext, roleMapping);
        return traverser.isUserMemberOfGroup(userGroupToImportName, jndiName);
      }
    }

    /**
     * Direct membership is answered from the user's memberOf values alone; only if the target
     * group is not among them is each of the user's groups tested for nesting inside the target.
     * Example: memberOf {cn=dev} with target cn=staff returns true only if the traverser finds
     * cn=dev nested in cn=staff; an empty memberOf returns false at once.
     */
    private boolean isMemberOf(IDirContextAccess dirContext, LdapName userName, LdapName userGroupName)
      throws NamingException {
      String memberOfAttribute = cfg.getMembershipUserMemberOfGroupAttribute();

      Set<LdapName> groupsToCheck = dirContext.readJndiAttributeAsNames(userName, memberOfAttribute);
      if (groupsToCheck.isEmpty()) {
        return false;
      }
      if (groupsToCheck.contains(userGroupName)) {
        return true;
      }

      var traverser = new JndiGroupMemberTraverser(cfg, dirContext, roleMapping);
      for (var groupName : groupsToCheck) {
        if (traverser.isGroupMemberOfNestedGroups(groupName, userGroupName)) {
          return true;
        }
      }
      return false;
    }

    /**
     * The user name comes from the configured name attribute, else from the DN; full name falls
     * back to that user name while id and mail fall back to null, and a language is set only when
     * the attribute yields a value. Roles are read by JndiRolesOfUserReader from this entry's own
     * attributes, so the search must have returned memberOf when that lookup is allowed.
     */
    private UserIdentity toUserIdentity(SearchResult searchResult) throws NamingException {
      JndiSecuritySystemConfig jndiConfig = cfg;

      var builder = UserIdentity.create();
      LdapName jndiName = JndiNamingUtil.getLdapName(searchResult);
      // Throws NamingException when a name attribute is configured but blank on this entry.
      String userName = extractUserName(searchResult, jndiName);
      Attributes attributes = searchResult.getAttributes();
      String userNameWithCorrectCase = getAttributeValue(attributes, jndiConfig.getUserNameAttribute(), userName);
      builder.userName(userNameWithCorrectCase)
              .externalName(jndiName.toString())
              .externalId(getAttributeValue(attributes, jndiConfig.getUserIdAttribute(), null))
              .email(getAttributeValue(attributes, jndiConfig.getUserMailAttribute(), null))
              .fullName(getAttributeValue(attributes, jndiConfig.getUserFullNameAttribute(), userNameWithCorrectCase));

      String language = getAttributeValue(attributes, jndiConfig.getUserLanguageAttribute(), null);
      if (language != null) {
        builder.language(JndiLocaleUtil.getLocale(language));
      }
      // Every mapping is passed to the builder, even when this entry lacks the attribute, with
      // whatever JndiUtil returns for it.
      for (var propertyAttribute : jndiConfig.getUserPropertyAttributes().entrySet()) {
        String propertyName = propertyAttribute.getKey();
        String attributeName = propertyAttribute.getValue();
        String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
        builder.property(propertyName, attributeValue);
      }
      Set<RoleIdentity> roleIdentities = context().executeJndi(new JndiRolesOfUserReader(jndiName, searchResult.getAttributes(), jndiConfig, roleMapping));
      for (RoleIdentity roleIdentity : roleIdentities) {
        builder.role(roleIdentity);
      }

      return builder.toUserIdentity();
    }

    /**
     * Interruption is checked before the bulk search and before each entry, so a cancelled thread
     * aborts the whole read instead of returning a partial list.
     */
    private List<UserIdentity> all(IDirContextAccess context) throws InterruptedNamingException {
      checkIsInterrupted();
      List<SearchResult> allUsers = searchAllUsersToUpdate();

      ArrayList<UserIdentity> userIdentities = new ArrayList<>();
      for (SearchResult searchResult : allUsers) {
        checkIsInterrupted();
        try {
          UserIdentity userIdentity = toUserIdentity(searchResult);
          userIdentities.add(userIdentity);
        } catch (NamingException ex) {
          throw new RuntimeException(ex);
        }
      }
      return userIdentities;
    }

    private void checkIsInterrupted() throws InterruptedNamingException {
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedNamingException();
      }
    }
    
    /**
     * Falls back to defaultValue when no attribute name is configured or the entry has no value
     * for it.
     */
    private static String getAttributeValue(Attributes attributes, String attributeName, String defaultValue)
            throws NamingException {
      if (attributeName != null) {
        String value = JndiUtil.getAttributeValue(attributes, attributeName);
        if (value != null) {
          return value;
        }
      }
      return defaultValue;
    }


    private List<SearchResult> searchAllUsersToUpdate() {
      try {
        // Requests exactly the attributes toUserIdentity later reads from each result, including
        // memberOf when that lookup is allowed.
        String[] returningAttributes = cfg.getQueryAttributesForUserImport();
        return new JndiUserReader(cfg, context(), roleMapping).searchAllUsersToUpdate(returningAttributes);
      } catch (NamingException ex) {
        throw new RuntimeException(ex);
      }
    }

    /**
     * Without a configured name attribute the name is built from the DN:
     * cn=jdoe,ou=staff,dc=example,dc=com becomes jdoe.staff.example.com.
     */
    private String extractUserName(SearchResult searchResult, Name jndiReferenceName) throws NamingException {
      String userNameAttributeName = cfg.getUserNameAttribute();
      if (userNameAttributeName != null) {
        String userName = JndiUtil.getAttributeValue(searchResult.getAttributes(), userNameAttributeName);
        if (StringUtils.isBlank(userName)) {
          throw new NamingException("Could not read attribute " + userNameAttributeName + " to get user name of user " + jndiReferenceName);
        }
        return userName;
      }
      return JndiNamingUtil.toUserName(jndiReferenceName);
    }
  }

}
