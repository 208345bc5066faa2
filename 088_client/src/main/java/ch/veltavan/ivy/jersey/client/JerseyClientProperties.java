package ch.veltavan.ivy.jersey.client;

/**
 * Property names that callers may set on a request or a client; SpanConnector reads
 * SENSITIVE_DATA, with the request value taking precedence.
 */
public interface JerseyClientProperties
{
  /**
   * <p>
   * Indicates if the client invocations contain sensitive data and must not be logged as raw request / response.
   * </p>
   * <p>
   * If sensitive data, the client must implement it own logging and obfuscation mechanisms.
   * </p>
   * <p>
   * Optional, {@code java.lang.String} property, set to {@value #SENSITIVE_DATA_DEFAULT} by default. Either can be set
   * at the {@link javax.ws.rs.client.Client}/{@link org.glassfish.jersey.client.ClientConfig} level.
   * </p>
   * <p>
   * Currently this property is only used for client invocation tracing.
   * </p>
   *
   * @see #SENSITIVE_DATA_DEFAULT
   */
  String SENSITIVE_DATA = "SensitiveData";

  /**
   * The default value for property {@link #SENSITIVE_DATA}.
   *
   * @see #SENSITIVE_DATA
   */
  String SENSITIVE_DATA_DEFAULT = "false";
}
