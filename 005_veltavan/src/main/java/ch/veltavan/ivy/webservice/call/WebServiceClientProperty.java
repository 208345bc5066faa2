/*
 * Gathers web service client property names as string constants, grouped by topic in nested
 * interfaces; fields declared in an interface are implicitly public, static and final. Most groups
 * share a leading segment, such as "proxy." or "timeout.", and the Prefix interfaces hold that
 * segment on its own: "session." begins HANDLING_MODE and "SSL." begins KEY_ALIAS. The NTLM names
 * are deprecated and marked for removal.
 */
package ch.veltavan.ivy.webservice.call;

public interface WebServiceClientProperty
{
  interface Logging
  {
    String LIMIT = "log.limit";
  }

  interface Timeout
  {
    String TIMEOUT_TIME = "timeout.timeInSeconds";
    String TIMEOUT_ERROR_HANDLER = "timeout.errorHandler";
  }

  interface Transport
  {
    String USE_ASYNC = "use.async.http.conduit";
    /**
     * These two names follow the jakarta.xml.ws.client naming instead of the short dotted style
     * used for the other keys.
     */
    String CONNECTION_TIMEOUT = "jakarta.xml.ws.client.connectionTimeout";
    String RECEIVE_TIMEOUT = "jakarta.xml.ws.client.receiveTimeout";
  }

  interface Message
  {
    String SCHEMA_VALIDATION_ENABLED = "schema-validation-enabled";
  }

  interface Policy
  {
    String DISABLED = "policy.disabled";
  }

  interface Session
  {
    interface Prefix
    {
      /**
       * Shares its text with the start of HANDLING_MODE, so both must change together.
       */
      String Session = "session.";
    }

    String HANDLING_MODE = "session.handlingMode";
  }

  interface Cache
  {
    String ENDPOINT = "endpoint.cache";
  }

  interface Authentication
  {
    String USERNAME = "username";
    String PASSWORD = "password";

    interface NTLM
    {
    @Deprecated(forRemoval = true, since = "12.0.16")
    String WORKSTATION = "NTLM.workstation";
    @Deprecated(forRemoval = true, since = "12.0.16")
    String DOMAIN = "NTLM.domain";
    @Deprecated(forRemoval = true, since = "12.0.16")
    String CHALLENGE = "NTLM.challenge";
    }
  }

  interface Proxy
  {
    String HOST = "proxy.host";
    String HOST_PORT = "proxy.port";

    String NON_PROXY_HOSTS = "proxy.nonProxyHosts";

    String AUTH_SCHEME = "proxy.auth.scheme";
    String AUTH_USERNAME = "proxy.auth.username";
    String AUTH_PASSWORD = "proxy.auth.password";
  }

  interface SSL
  {
    interface Prefix
    {
      /**
       * Shares its text with the start of KEY_ALIAS, so both must change together.
       */
      String SSL = "SSL.";
    }

    String KEY_ALIAS = "SSL.keyAlias";
  }
}
