package ch.veltavan.ivy.rest.client;

/**
 * Contains constants for all available {@link RestClient}
 * {@link WebTarget#property(String, Object)}s. The available properties determines what Feature
 * is available in the class path of the engine implementation.
 * This properties can be set on an {@link WebTarget} e.g.
 * <code>target.property(JSON.FAIL_ON_UNKNOWN_PROPERTIES, false)</code>
 */
public interface RestClientProperty {

  /**
   * Constants for JSON object (de)serialization properties provide the fully qualified Feature to
   * (de)serialize JAX-RS entities over HTTP.
   * <p>
   * Further features can be configured by setting properties prefixed with
   * {@link Prefix#DESERIALIZATION} or {@link Prefix#SERIALIZATION}.
   * </p>
   *
   * <p>
   * The JSON features need to be set by either construction time of the request or by its
   * configuration. For example:
   * </p>
   *
   * <pre>
   * ClientConfig config = new ClientConfig().property(
   *     RestClientProperty.JSON.FAIL_ON_UNKNOWN_PROPERTIES, false);
   * Client client = ClientBuilder.newClient(config);
   * </pre>
   *
   * <p>
   * This code snippet turns off the feature {@link DeserializationFeature#FAIL_ON_UNKNOWN_PROPERTIES} from
   * Jackson-2.
   * </p>
   *
   * @category Configuration
   * @see WebTarget#property(String, Object)
   */
  public static interface JSON {

    /**
     * Determines whether encountering of unknown properties (ones that do not map to a property,
     * and there is no "any setter" or handler that can handle it) should result in a failure (by
     * throwing a JsonMappingException) or not.
     *
     * @see DeserializationFeature#FAIL_ON_UNKNOWN_PROPERTIES
     */
    public static final String FAIL_ON_UNKNOWN_PROPERTIES = "JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES";

    /**
     * <p>All deserialization features need to be prefixed with this string</p>.
     * <p>Example:</p>
     * {@code new ClientConfig()
          .property(RestClientProperty.JSON.Prefix.DESERIALIZATION + "SOME_FEATURE", value)
            ...}
     */
    public static interface Prefix {

      /**
       * All <b>de</b>serialization features need to be prefixed with this string
       *
       * @category Configuration
       */
      public static final String DESERIALIZATION = "JSON.Deserialization.";

      /**
       * All serialization features need to be prefixed with this string
       *
       * @category Configuration
       */
      public static final String SERIALIZATION = "JSON.Serialization.";

    }

  }

  /**
   * JsonProperty namespace for user credentials. This Properties override the properties set on
   * this client invocation and use as authentication when invoking the web service.
   * <p>
   * See {@code ch.veltavan.ivy.jaxrs.util.feature.HttpAuthenticationFeature} from
   * {@code jaxrs-utils.jar} for more information.
   *
   * @category Authentication
   */
  public static interface Authentication {

    /**
     * overrides username in the {@link WebTarget}
     *
     * @see PasswordAuthentication#getUserName()
     */
    public static final String USERNAME = "username";

    /**
     * overrides password in the {@link WebTarget}
     *
     * @see PasswordAuthentication#getPassword()
     */
    public static final String PASSWORD = "password";

  }

  /**
   * JsonProperty namespace to configure a SSL connection with a WebService.
   */
  public static interface SSL {

    /** The alias of the SSL certificate account to use for that request */
    public static final String KEY_ALIAS = "SSL.keyAlias";

    /**
     * All SSL features need to be prefixed with this string
     * <p>
     * Example:<br>
     * <code>client.target("http://localhost:9090/endpoint-with-ssl")
     *   .property(RestClientProperty.SSL.Prefix.SSL + "javax.net.ssl.trustStorePassword",
     *     "aTrustStorePassword")
     *   .request().get();
     * </code>
     */
    public static interface Prefix {

      /**
       * Like the JSON prefixes, it ends with a dot so the setting name is appended directly, for
       * example "SSL." + "javax.net.ssl.trustStorePassword" gives
       * "SSL.javax.net.ssl.trustStorePassword". KEY_ALIAS, "SSL.keyAlias", also starts with this
       * prefix.
       */
      public static final String SSL = "SSL.";

    }

  }

}
