package ch.veltavan.ivy.rest.client.authentication;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.rest.client.FeatureConfig;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Collections;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.glassfish.jersey.client.HttpUrlConnectorProvider;

/**
 * This NtlmAuthenticationFeature let you configure a REST-Client with NTLM-Authentication of character encoded
 * pass through security pattern.
 * <p>
 * This feature requires the Apache connector since the Jersey's HttpUrl connector does not support pre-emptive
 * authentication, which is crucial for this type of authentication. Add {@link ApacheConnectorProvider} as
 * the connector provider of your rest client via UI editor or via {@link RestClientBuilder#connectorProvider(Class)}.
 * <p>
 * Supported properties are:
 * <ul>
 * <li>username (required): username for NT authentication.</li>
 * <li>password (required): password for NT authentication.</li>
 * <li>NTLM.workstation (optional): Workstation machine.</li>
 * <li>NTLM.domain (optional): Domain on the server to authenticate within.</li>
 * </ul>
 * <p>The properties are contained in a prefix configuration:
 * <p>
 * E.g.
 * <li>NtlmAuthenticationFeature.username
 * <li>NtlmAuthenticationFeature.NTLM.domain
 * </p>
 */
@PublicAPI
public class NtlmAuthenticationFeature implements Feature {
  @Override
  public boolean configure(FeatureContext context) {
    // Every property is read with this class name as its prefix, e.g.
    // "NtlmAuthenticationFeature.NTLM.domain".
    var properties = new FeatureConfig(context.getConfiguration(), NtlmAuthenticationFeature.class);

    // Fails before any credentials are built when the HttpUrl connector is configured, because
    // everything below only sets Apache connector properties.
    throwIfHttpUrlConnectorProviderIsUsed(properties.read("jersey.client.connectorProvider").orElse(null));

    String username = properties.readMandatory("username");
    String password = properties.readMandatory("password");
    String workstation = properties.read("NTLM.workstation").orElse(null);
    String domain = properties.read("NTLM.domain").orElse(null);

    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    NTCredentials ntCredentials = new NTCredentials(username, password, workstation, domain);
    // AuthScope.ANY applies these NT credentials to every host, port and realm the client
    // contacts.
    credentialsProvider.setCredentials(AuthScope.ANY, ntCredentials);
    // Only the Apache connector reads the jersey.config.apache.client.* properties.
    context.property("jersey.config.apache.client.credentialsProvider", credentialsProvider);

    // Makes NTLM the preferred scheme when the server's challenge offers several.
    var requestConfig = RequestConfig.custom()
        .setTargetPreferredAuthSchemes(Collections.singleton("NTLM"))
        .build();
    context.property("jersey.config.apache.client.requestConfig", requestConfig);

    return true;
  }

  /**
   * Compares fully qualified class names, so only exactly HttpUrlConnectorProvider is rejected. A
   * null value passes.
   */
  private static void throwIfHttpUrlConnectorProviderIsUsed(String connctorProviderClass) {
    if (HttpUrlConnectorProvider.class.getName().equals(connctorProviderClass)) {
      throw new IvyRuntimeException("""
          NtlmAuthenticationFeature does not work with the HttpUrlConnectorProvider, use the ApacheConnectorProvider.""");
    }
  }
}
