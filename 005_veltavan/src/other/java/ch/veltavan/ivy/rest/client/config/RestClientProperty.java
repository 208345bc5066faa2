package ch.veltavan.ivy.rest.client.config;

/**
 * REST client properties available for configuration.
 */
@SuppressWarnings("javadoc")
public interface RestClientProperty
{
  /**
   * SSL properties
   */
  interface SSL
  {
    /**
     * SSL client key store alias
     */
    String KEY_ALIAS = "SSL.keyAlias";
    
    /**
     * Each full SSL key starts with this prefix, for example "SSL.keyAlias".
     */
    interface Prefix
    {
      /**
       * "SSL."
       */
      String SSL = "SSL.";
    }
  }
  
  /**
   * Jackson JSON properties
   */
  interface JSON
  {
    /**
     * Fail on unknown properties in JSON
     */
    String FAIL_ON_UNKNOWN_PROPERTIES = "JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES";
    /**
     * Fail on empty beans when serializing
     */
    String FAIL_ON_EMPTY_BEANS = "JSON.Serialization.FAIL_ON_EMPTY_BEANS";
    /**
     * Property inclusion when serializing
     */
    String PROPERTY_INCLUSION = "JSON.Serialization.PROPERTY_INCLUSION";
    
    
    /**
     * The full keys above must keep these prefixes. For example, FAIL_ON_UNKNOWN_PROPERTIES begins
     * with DESERIALIZATION, and the other two keys begin with SERIALIZATION.
     */
    interface Prefix
    {
      /**
       * "JSON.Deserialization."
       */
      String DESERIALIZATION = "JSON.Deserialization.";
      /**
       * "JSON.Serialization."
       */
      String SERIALIZATION = "JSON.Serialization.";
      /**
       * "JSON.Mapper."
       */
      String MAPPER = "JSON.Mapper.";
      /**
       * "JSON.Enum."
       */
      String ENUM = "JSON.Enum.";
      /**
       * "JSON.DateTime."
       */
      String DATE_TIME = "JSON.DateTime.";
    }
  }
  
  /**
   * Default client configuration
   */
  interface ClientConfig
  {
    /**
     * Connector provider class
     */
    String CONNECTOR_PROVIDER = "jersey.client.connectorProvider";
    
    /**
     * Max connections to keep alive
     */
    String POOL_MAX_CONNECTIONS = "jersey.client.pool.maxConnections";
    /**
     * A plain number paired by name with POOL_MAX_CONNECTIONS. It is not a property key.
     */
    int DEFAULT_POOL_MAX_CONNECTIONS = 5;
  }
  
  /**
   * Authentication properties (prefix)
   */
  interface Authentication
  {
    /**
     * Bare keys with no group prefix, unlike the SSL and JSON keys.
     */
    String USERNAME = "username";
    String PASSWORD = "password";
    
    /**
     * These keys start with "NTLM.", but no prefix constant is defined for them.
     */
    interface NTLM
    {
      /**
       * The local workstation's hostname.
       */
      @Deprecated(forRemoval = true, since = "12.0.16")
      String WORKSTATION = "NTLM.workstation";
      
      /**
       * The Windows domain name.
       */
      @Deprecated(forRemoval = true, since = "12.0.16")
      String DOMAIN = "NTLM.domain";
    }
  }
  
}
