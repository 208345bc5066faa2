/*
 * Builds a JndiConfig from an IdpConfig's properties. The provider is picked by matching the
 * config's name against JndiProvider.PROVIDERS, and when none matches the result is null.
 * Connection URL, credentials, pooling flag and default context come from named properties; the
 * authentication kind has a default, and environment entries are collected from keys under a
 * common prefix. Wire tracing is attached only when its logger is at debug level.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiProvider;
import ch.veltavan.naming.LdapTraceToLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class SecuritySystemConfigConverter
{
  
  private static final Logger LDAP_WIRE_LOGGER = Logger.getLogger("ch.veltavan.ivy.security.ldap.wire");
  private static final String ENVIRONMENT = "Connection.Environment";

  private final IdpConfig config;

  public SecuritySystemConfigConverter(IdpConfig config)
  {
    this.config = config;
  }
  
  public JndiConfig toJndiConfig()
  {
    JndiProvider provider = getJndiProvider(config.getName());
    // Null here means the IdP is not a JNDI provider, so no config is built.
    if (provider == null)
    {
      return null;
    }
    String user = config.property("Connection.UserName");
    String password = config.property("Connection.Password");
    
    // An explicit kind always wins; otherwise blank user and password give "none", and a non-blank
    // user or password gives "simple".
    String authenticationKind = config.getPropertyValue("Connection.AuthenticationKind")
                          .orElse(StringUtils.isBlank(user) && StringUtils.isBlank(password) ? "none" : "simple");
    
    var cfg = new JndiConfig(
            provider,
            config.property("Connection.Url"),
            authenticationKind,
            user,
            password,
            BooleanUtils.toBoolean(config.property("Connection.UseLdapConnectionPool")),
            config.property("Binding.DefaultContext"),
            getEnvironmentProperties());
    // The level is checked once, at conversion, so enabling debug later does not add tracing to
    // this config.
    if (LDAP_WIRE_LOGGER.isDebugEnabled())
    {
      cfg.setLdapTraceOutput(new LdapTraceToLogger(LDAP_WIRE_LOGGER));
    }
    return cfg;
  }
  
  private Map<String, String> getEnvironmentProperties()
  {
    Set<String> names = config.propNames(ENVIRONMENT);
    // Default keys are merged in so that environment values coming only from defaults are also
    // passed on.
    names.addAll(config.getDefaultKeys());
    // Example: "Connection.Environment.java.naming.referral" becomes key "java.naming.referral".
    // Distinct keys sharing the prefix stay distinct after stripping, so toMap sees no duplicates.
    return names.stream()
            .filter(key -> Strings.CS.startsWith(key, ENVIRONMENT + "."))
            .collect(Collectors.toMap(key -> Strings.CS.removeStart(key, ENVIRONMENT + "."), key -> config.getProperty(key)));
  }
  
  private static JndiProvider getJndiProvider(String providerName)
  {
    // The match is on the exact, case-sensitive provider name.
    return Arrays.stream(JndiProvider.PROVIDERS).filter(p -> p.name().equals(providerName)).findAny().orElse(null);
  }
}
