package ch.veltavan.naming;

/**
 * A directory service that is accessed with JNDI: its name and the class of its initial context
 * factory.
 *
 * @param name the name of the directory service: the id of its identity provider, e.g. "microsoft-active-directory"
 * @param providerClass the class name of the JNDI initial context factory
 */
public record JndiProvider(String name, String providerClass) {
  /** the JNDI initial context factory of LDAP that the JDK brings */
  public static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

  public static final JndiProvider ACTIVE_DIRECTORY = new JndiProvider("microsoft-active-directory", LDAP_CONTEXT_FACTORY);

  public static final JndiProvider NOVELL_E_DIRECTORY = new JndiProvider("novell-edirectory", LDAP_CONTEXT_FACTORY);

  /** the known directory services */
  public static final JndiProvider[] PROVIDERS = {ACTIVE_DIRECTORY, NOVELL_E_DIRECTORY};

  public String getProviderName() {
    return name;
  }

  public String getProviderClass() {
    return providerClass;
  }
}
