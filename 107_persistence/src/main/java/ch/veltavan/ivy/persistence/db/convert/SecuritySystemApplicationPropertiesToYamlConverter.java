/*
 * Builds the converter map for per-application directory settings, mapping legacy JNDI property
 * names to new config keys. For six keys the second argument of IPropertyConverter.of depends on
 * the constructor flag, choosing between the Active Directory names and the alternative set.
 * Besides the fixed names, it scans the supplied rows for names starting with the user-attribute
 * or additional-environment prefix and registers a converter for each one found. This gives every
 * such dynamic row a target key. The map is returned as an unmodifiable copy.
 */
package ch.veltavan.ivy.persistence.db.convert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob.DbProperty;

public class SecuritySystemApplicationPropertiesToYamlConverter extends AbstractPropertiesToYamlConverter {

  /**
   * Picks between the two value sets in the getDefault methods below.
   */
  private boolean isMsAD;

  public SecuritySystemApplicationPropertiesToYamlConverter(List<DbProperty> dbProperties, boolean isMsAD) {
    super(dbProperties, "");
    this.isMsAD = isMsAD;
  }

  @Override
  Map<String, IPropertyConverter> getAdditionalConverters() {
    var converters = new HashMap<String, IPropertyConverter>();
    converters.put("JndiAAA.JndiUserFilter", IPropertyConverter.of("Binding.UserFilter", getDefaultUserFilter()));
    converters.put("JndiAAA.UserFullNameJndiAttribute", IPropertyConverter.of("UserAttribute.FullName", getDefaultFullName()));
    converters.put("JndiAAA.UserGroupMemberOfJndiAttribute", IPropertyConverter.of("Membership.UserGroupMemberOfAttribute", getDefaultGroupMembersOf()));
    converters.put("JndiAAA.UserGroupMembersJndiAttribute", IPropertyConverter.of("Membership.UserGroupMembersAttribute", getDefaultGroupMembers()));
    converters.put("JndiAAA.UserNameJndiAttribute", IPropertyConverter.of("UserAttribute.Name", getDefaultName()));
    converters.put("JndiAAA.UserMemberOfJndiAttribute", IPropertyConverter.of("Membership.UserMemberOfAttribute", getDefaultMemberOf()));
    converters.put("JndiAuthenticationAndAuthorization.UpdateTime", new LocalTimeConverter("UpdateTime", "0"));
    converters.put("JndiAAA.EveryBodyUserGroupName", IPropertyConverter.of("Binding.ImportUsersOfGroup", ""));
    converters.put("JndiAAA.UserEMailJndiAttribute", IPropertyConverter.of("UserAttribute.EMail", "mail"));
    converters.put("JndiAAA.UserLanguageJndiAttribute", IPropertyConverter.of("UserAttribute.Language", ""));
    {
      // Example: a row named "JndiAAA.UsrAttr.phone" gets a converter to
      // "UserAttribute.Properties.phone". StringUtils.remove strips every occurrence of the
      // prefix, not only the leading one.
      final String dynamicDbJndiAttrs = "JndiAAA.UsrAttr.";
      dbProperties.stream()
          .filter(p -> StringUtils.startsWith(p.name, dynamicDbJndiAttrs))
          .map(p -> StringUtils.remove(p.name, dynamicDbJndiAttrs))
          .forEach(key -> converters.put(dynamicDbJndiAttrs + key,
              IPropertyConverter.of("UserAttribute.Properties." + key, "")));
    }
    {
      // Example: a row named "JndiAAA.AddEnv.java.naming.referral" gets a converter to
      // "Connection.Environment.java.naming.referral", keeping the suffix with its dots and case.
      final String dynamicDbJndiAddEnvs = "JndiAAA.AddEnv.";
      dbProperties.stream()
          .filter(p -> StringUtils.startsWith(p.name, dynamicDbJndiAddEnvs))
          .map(p -> StringUtils.remove(p.name, dynamicDbJndiAddEnvs))
          .forEach(key -> converters.put(dynamicDbJndiAddEnvs + key,
              IPropertyConverter.of("Connection.Environment." + key, "")));
    }
    // Map.copyOf returns an unmodifiable map and rejects null keys or values. The dynamic keys
    // here are built by concatenation and are never null.
    return Map.copyOf(converters);
  }

  /**
   * Returns the same pair of names as getDefaultGroupMembersOf.
   */
  private String getDefaultMemberOf() {
    return isMsAD ? "memberOf" : "groupMembership";
  }

  private String getDefaultName() {
    return isMsAD ? "sAMAccountName" : "uid";
  }

  private String getDefaultGroupMembers() {
    return isMsAD ? "member" : "uniqueMember";
  }

  private String getDefaultGroupMembersOf() {
    return isMsAD ? "memberOf" : "groupMembership";
  }

  private String getDefaultFullName() {
    return isMsAD ? "displayName" : "fullName";
  }

  /**
   * In Active Directory, computer accounts also carry objectClass user, so the filter excludes
   * them explicitly.
   */
  private String getDefaultUserFilter() {
    return isMsAD ? "(&(objectClass=user)(!(objectClass=computer)))" : "objectClass=inetOrgPerson";
  }
}
