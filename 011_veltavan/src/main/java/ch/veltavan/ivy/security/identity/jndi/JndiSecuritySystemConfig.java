/*
 * Typed view over the identity provider configuration for the JNDI reader: each getter reads its
 * named property from IdpConfig on every call and nothing is cached here. Attribute-name getters
 * return null for names JndiUtil rejects, which the reader treats as an unconfigured attribute.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public final class JndiSecuritySystemConfig {

  private final IdpConfig config;

  public JndiSecuritySystemConfig(IdpConfig config) {
    this.config = config;
  }

  /**
   * Builds a new JndiConfig through SecuritySystemConfigConverter on each call.
   */
  public JndiConfig getJndiConfig() {
    return new SecuritySystemConfigConverter(config).toJndiConfig();
  }
  
  public int getConnectionRetryCount() {
    return config.getPropertyAsInt("Connection.Retry.Count");
  }

  public int getConnectionRetryDelay() {
    return config.getPropertyAsInt("Connection.Retry.Delay");
  }

  public boolean isEnableInsecureSsl() {
    return config.getPropertyAsBoolean("Connection.EnableInsecureSSL");
  }

  public int getPageSize() {
    return config.getPropertyAsInt("PageSize");
  }

  public String getUserIdAttribute() {
    return getAttribute("UserAttribute.Id");
  }

  public String getUserNameAttribute() {
    return getAttribute("UserAttribute.Name");
  }

  public String getUserFullNameAttribute() {
    return getAttribute("UserAttribute.FullName");
  }

  public String getUserMailAttribute() {
    return getAttribute("UserAttribute.EMail");
  }

  public String getUserLanguageAttribute() {
    return getAttribute("UserAttribute.Language");
  }

  /**
   * Mappings whose key is not a valid attribute name are dropped; two mappings for the same
   * property name keep the later one.
   */
  public Map<String, String> getUserPropertyAttributes() {
    HashMap<String, String> propertyAttributes = new HashMap<>();
    for (UserPropertyMapping.Mapping mapping : config.userPropertyMapping().all()) {
      if (JndiUtil.isValidJndiAttributeName(mapping.mappingKey())) {
        propertyAttributes.put(mapping.userPropertyName(), mapping.mappingKey());
      }
    }
    return propertyAttributes;
  }

  /**
   * LinkedHashSet keeps first-seen order and drops repeats, so if id and name both use uid it is
   * requested once; property attributes come last.
   */
  String[] getQueryAttributesForUserImport() {
    var attributes = new LinkedHashSet<String>();
    add(attributes, getUserIdAttribute());
    add(attributes, getUserNameAttribute());
    add(attributes, getUserFullNameAttribute());
    add(attributes, getUserMailAttribute());
    add(attributes, getUserLanguageAttribute());
    if (useUserMemberOfLookupAllowed()) {
      add(attributes, getMembershipUserMemberOfGroupAttribute());
    }
    getUserPropertyAttributes().values().forEach(attributes::add);
    return attributes.toArray(String[]::new);
  }

  private void add(Set<String> attributes, String attributeName) {
    if (attributeName != null) {
      attributes.add(attributeName);
    }
  }

  public String getMembershipUserMemberOfGroupAttribute() {
    return getAttribute("Membership.UserMemberOfAttribute");
  }

  public String getMembershipUserGroupMembersAttribute() {
    return getAttribute("Membership.UserGroupMembersAttribute");
  }

  public String getMembershipUserGroupMemberOfGroupAttribute() {
    return getAttribute("Membership.UserGroupMemberOfAttribute");
  }

  boolean shouldMembershipTraverseNestedGroups() {
    return config.getPropertyAsBoolean("Membership.NestedGroupsLookup");
  }

  /**
   * Matches the property against the enum names ignoring case; a missing or unknown value falls
   * back to TRAVERSE.
   */
  public IJndiSecuritySystemConstants.NestedGroupLookup getNestedGroupsLookup() {
    return Objects.requireNonNullElse(EnumUtils.getEnumIgnoreCase(IJndiSecuritySystemConstants.NestedGroupLookup.class,
        config.getProperty("Membership.NestedGroupsLookup")),
        IJndiSecuritySystemConstants.NestedGroupLookup.TRAVERSE);
  }

  /**
   * True only when the flag is set and the memberOf attribute property is non-empty; the property
   * is not checked for validity here, so getMembershipUserMemberOfGroupAttribute may still return
   * null.
   */
  public boolean useUserMemberOfLookupAllowed() {
    if (config.getPropertyAsBoolean("Membership.UserMemberOfLookupAllowed")) {
      if (StringUtils.isNotEmpty(config.getProperty("Membership.UserMemberOfAttribute"))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Surrounding whitespace is trimmed from the filter before it is used in a search.
   */
  public String getBindingUserFilter() {
    return config.getProperty("Binding.UserFilter").trim();
  }

  /**
   * A blank property gives null, meaning no import group restriction.
   */
  public LdapName getBindingImportUsersOfGroup() throws NamingException {
    return JndiNamingUtil.parseJndiName(config.getProperty("Binding.ImportUsersOfGroup"));
  }

  /**
   * Names that fail JndiUtil.isValidJndiAttributeName map to null, so callers check for null
   * instead of validating again.
   */
  private String getAttribute(String config) {
    String attributeName = this.config.getProperty(config);
    if (JndiUtil.isValidJndiAttributeName(attributeName)) {
      return attributeName;
    }
    return null;
  }

}
