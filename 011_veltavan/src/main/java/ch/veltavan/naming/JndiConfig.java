package ch.veltavan.naming;

import java.io.OutputStream;
import java.net.URI;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.StringUtils;

/**
 * How to connect to a directory service with JNDI: provider, server url (e.g.
 * <code>ldap://host:389</code>, <code>ldaps://</code> for SSL), authentication, default context and
 * further environment properties. {@link #createEnvironment()} gives the JNDI environment to open a
 * context with.
 */
public class JndiConfig implements Cloneable {
  private static final String LDAP = "ldap";
  private static final String LDAPS = "ldaps";
  private static final int LDAP_PORT = 389;
  private static final int LDAPS_PORT = 636;

  private JndiProvider provider;
  private String url;
  private String authenticationKind;
  private String userName;
  private String password;
  private boolean useSsl;
  private boolean useLdapConnectionPool;
  private String defaultContext;
  private Map<String, String> environment;
  private OutputStream ldapTraceOutput;

  /**
   * @param url the server url; an <code>ldaps</code> url means SSL
   * @param environment further JNDI environment properties
   */
  public JndiConfig(JndiProvider provider, String url, String authenticationKind, String userName, String password,
          boolean useLdapConnectionPool, String defaultContext, Map<String, String> environment) {
    this(provider, url, authenticationKind, userName, password, StringUtils.startsWithIgnoreCase(url, LDAPS + ":"),
            useLdapConnectionPool, defaultContext);
    this.environment = new LinkedHashMap<>(environment);
  }

  /**
   * @param url the server url
   * @param useSsl whether the connection uses SSL
   */
  public JndiConfig(JndiProvider provider, String url, String authenticationKind, String userName, String password,
          boolean useSsl, boolean useLdapConnectionPool, String defaultContext) {
    this.provider = provider;
    this.url = url;
    this.authenticationKind = authenticationKind;
    this.userName = userName;
    this.password = password;
    this.useSsl = useSsl;
    this.useLdapConnectionPool = useLdapConnectionPool;
    this.defaultContext = defaultContext;
    this.environment = new LinkedHashMap<>();
  }

  /**
   * @param serverName the host name of the server
   * @param serverPort the port of the server
   */
  public JndiConfig(JndiProvider provider, String serverName, int serverPort, String authenticationKind, String userName,
          String password, boolean useSsl, boolean useLdapConnectionPool, String defaultContext) {
    this(provider, toUrl(useSsl, serverName, serverPort), authenticationKind, userName, password, useSsl,
            useLdapConnectionPool, defaultContext);
  }

  private static String toUrl(boolean useSsl, String serverName, int serverPort) {
    return (useSsl ? LDAPS : LDAP) + "://" + StringUtils.defaultString(serverName) + ":" + serverPort;
  }

  /**
   * @return a copy of this configuration that authenticates with the given user
   */
  public JndiConfig toUserConfig(String user, String userPassword) {
    JndiConfig userConfig = clone();
    userConfig.setUserName(user);
    userConfig.setPassword(userPassword);
    return userConfig;
  }

  /**
   * @return the JNDI environment to open a context with
   */
  public Hashtable<String, Object> createEnvironment() {
    Hashtable<String, Object> env = new Hashtable<>();
    if (provider != null && provider.getProviderClass() != null) {
      env.put(Context.INITIAL_CONTEXT_FACTORY, provider.getProviderClass());
    }
    if (url != null) {
      env.put(Context.PROVIDER_URL, url);
    }
    if (StringUtils.isNotBlank(authenticationKind)) {
      env.put(Context.SECURITY_AUTHENTICATION, authenticationKind);
    }
    if (userName != null) {
      env.put(Context.SECURITY_PRINCIPAL, userName);
    }
    if (password != null) {
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    if (useSsl) {
      env.put(Context.SECURITY_PROTOCOL, "ssl");
    }
    env.put("com.sun.jndi.ldap.connect.pool", Boolean.toString(useLdapConnectionPool));
    if (ldapTraceOutput != null) {
      env.put("com.sun.jndi.ldap.trace.ber", ldapTraceOutput);
    }
    environment.forEach((key, value) -> {
      if (value != null) {
        env.put(key, value);
      }
    });
    return env;
  }

  public JndiProvider getProvider() {
    return provider;
  }

  public String getUrl() {
    return url;
  }

  public String getAuthenticationKind() {
    return authenticationKind;
  }

  public void setAuthenticationKind(String authenticationKind) {
    this.authenticationKind = authenticationKind;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isUseSsl() {
    return useSsl;
  }

  /**
   * Also switches the url between <code>ldap</code> and <code>ldaps</code>.
   */
  public void setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
    URI uri = parseUrl();
    if (uri != null && uri.getHost() != null) {
      url = toUrl(useSsl, uri.getHost(), uri.getPort() >= 0 ? uri.getPort() : defaultPort());
    }
  }

  public boolean isUseLdapConnectionPool() {
    return useLdapConnectionPool;
  }

  public void setUseLdapConnectionPool(boolean useLdapConnectionPool) {
    this.useLdapConnectionPool = useLdapConnectionPool;
  }

  /**
   * @return the host name of the server url, or null if the url has none
   */
  public String getServerName() {
    URI uri = parseUrl();
    return uri == null ? null : uri.getHost();
  }

  public void setServerName(String serverName) {
    url = toUrl(useSsl, serverName, getServerPort());
  }

  /**
   * @return the port of the server url, or the default port of LDAP (389) or LDAPS (636)
   */
  public int getServerPort() {
    URI uri = parseUrl();
    return uri != null && uri.getPort() >= 0 ? uri.getPort() : defaultPort();
  }

  public void setServerPort(int serverPort) {
    url = toUrl(useSsl, getServerName(), serverPort);
  }

  private int defaultPort() {
    return useSsl ? LDAPS_PORT : LDAP_PORT;
  }

  private URI parseUrl() {
    if (url == null) {
      return null;
    }
    try {
      return URI.create(url.trim());
    }
    catch (IllegalArgumentException ex) {
      return null;
    }
  }

  /**
   * @return the default context as it was given, e.g. <code>OU=Users,DC=example,DC=com</code>
   */
  public String getDefaultContextAsUnsafeString() {
    return defaultContext;
  }

  /**
   * @return the default context as LDAP name; empty if there is none
   * @throws InvalidNameException if the default context is no valid LDAP name
   */
  public LdapName getDefaultContextName() throws InvalidNameException {
    return new LdapName(StringUtils.defaultString(defaultContext));
  }

  public void setDefaultContext(String defaultContext) {
    this.defaultContext = defaultContext;
  }

  /**
   * @param ldapTraceOutput where the LDAP protocol messages are written to, null for none
   */
  public void setLdapTraceOutput(OutputStream ldapTraceOutput) {
    this.ldapTraceOutput = ldapTraceOutput;
  }

  @Override
  public JndiConfig clone() {
    try {
      JndiConfig copy = (JndiConfig) super.clone();
      copy.environment = new LinkedHashMap<>(environment);
      return copy;
    }
    catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Without the password.
   */
  @Override
  public String toString() {
    return "JndiConfig [provider=" + (provider == null ? null : provider.name()) + ", url=" + url
            + ", authenticationKind=" + authenticationKind + ", userName=" + userName + ", defaultContext="
            + defaultContext + "]";
  }
}
