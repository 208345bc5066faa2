package ch.veltavan.ivy.rest.client.config;

/**
 * Property keys of a rest client configuration, grouped by nested interfaces that also hold their
 * key prefixes.
 */
public interface RestClientProperty
{
  interface SSL
  {
    /**
     * Specifies the key-alias for SSL certificate references.
     */
    String KEY_ALIAS = Prefix.SSL+"keyAlias";

    interface Prefix
    {
      String SSL = "SSL.";
    }
  }

  interface JSON
  {
    /**
     * Full keys are "JSON.Serialization.PROPERTY_INCLUSION",
     * "JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES" and "JSON.Module.JavaTime".
     */
    String PROPERTY_INCLUSION = Prefix.SERIALIZATION+"PROPERTY_INCLUSION";
    String FAIL_ON_UNKNOWN_PROPERTIES = Prefix.DESERIALIZATION+"FAIL_ON_UNKNOWN_PROPERTIES";
    String JAVE_TIME = Prefix.MODULE+"JavaTime";

    interface Prefix
    {
      /**
       * A Prefix for additional JSON deserialization configuration property.
       */
      String DESERIALIZATION = "JSON.Deserialization.";
      /**
       * A Prefix for additional JSON serialization configuration property.
       */
      String SERIALIZATION = "JSON.Serialization.";
      /**
       * A Prefix for additional JSON jackson mapper configuration property.
       */
      String MAPPER = "JSON.Mapper.";
      /**
       * A Prefix for additional JSON modules that will be registered on the jackson mapper.
       */
      String MODULE = "JSON.Module.";
    }
  }

  /**
   * Additional Jersey ClientConfig properties namespace.
   */
  interface ClientConfig
  {
    /**
     * Configures a custom Jersey connector provider.
     */
    String CONNECTOR_PROVIDER = "jersey.client.connectorProvider";

    /**
     * Configures the max pool connections of a rest client.
     * Default value is {@link #DEFAULT_POOL_MAX_CONNECTIONS}.
     */
    String POOL_MAX_CONNECTIONS = "jersey.client.pool.maxConnections";
    /**
     * Default value is <b>5</b>
     */
    int DEFAULT_POOL_MAX_CONNECTIONS = 5;
  }

  interface Authentication
  {
    /**
     * These keys carry no prefix, unlike the SSL, JSON and NTLM keys.
     */
    String USERNAME = "username";
    String PASSWORD = "password";

    interface NTLM
    {
      /**
       * Keys resolve to "NTLM.workstation" and "NTLM.domain".
       */
      String WORKSTATION = "NTLM.workstation";
      String DOMAIN = "NTLM.domain";
    }
  }
}
