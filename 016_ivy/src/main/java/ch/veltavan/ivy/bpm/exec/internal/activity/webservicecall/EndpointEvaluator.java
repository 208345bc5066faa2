/*
 * Resolves the URLs that a SOAP call for one port type of a configured web service client is sent
 * to. getMainEndpoint and getFallbackEndpoints each read raw address strings from the client, pass
 * them through the injected macro expander and turn them into URLs. An unknown port type or an
 * invalid main address throws IvyRuntimeException. An invalid fallback is only logged to the
 * runtime log and dropped. The two getters share no state, so each call re-reads and re-expands.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.webservice.client.WebServiceClient;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class EndpointEvaluator {

  private final WebServiceClient webService;
  private final String portType;
  private final UnaryOperator<String> macroExpander;
  private final Logger runtimeLog;

  public EndpointEvaluator(WebServiceClient webService, String portType,
                            UnaryOperator<String> macroExpander, Logger runtimeLog) {
    this.webService = webService;
    this.portType = portType;
    this.macroExpander = macroExpander;
    this.runtimeLog = runtimeLog;
  }

  /**
   * Throws rather than returning null, so callers can rely on getting a URL.
   */
  public URL getMainEndpoint() {
    String endpointUrl = findWebServiceEndpoint();
    return expandEndpoint(endpointUrl);
  }

  public List<URL> getFallbackEndpoints() {
    List<String> fallbackWebServiceEndpoints = findFallbackEndpoints();
    return expandEndpoints(fallbackWebServiceEndpoints);
  }

  private String findWebServiceEndpoint() {
    String endpoints = webService.endpoint(portType);
    // A null endpoint means the port type is not configured on the client.
    if (endpoints == null) {
      throw new IvyRuntimeException("Port type '" + portType + "' of web service '" + webService.name() + "' not found.");
    }
    return endpoints;
  }

  private List<String> findFallbackEndpoints() {
    return webService.fallbackEndpoints(portType);
  }

  private List<URL> expandEndpoints(List<String> webServiceEndPoints) {
    return webServiceEndPoints.stream()
            .map(this::expandFallbackEndpoint)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  /**
   * Unlike the main endpoint, a bad fallback does not stop the call: the error is logged and null
   * is returned, which expandEndpoints then filters out.
   */
  private URL expandFallbackEndpoint(String endpointAddress) {
    try {
      return expandEndpoint(endpointAddress);
    } catch (Exception ex) {
      runtimeLog.error(
              "Fallback endpoint '" + endpointAddress + "' of web service '" + webService.name() + "'" + " is invalid. This fallback endpoint will be skipped.");
      return null;
    }
  }

  private URL expandEndpoint(String rawEndpointAddress) {
    String expandedEndpoint = macroExpander.apply(rawEndpointAddress);
    try {
      // If the macro expander changed the text, the address relied on macro syntax, so a
      // for-removal deprecation is logged with the raw address. The URL is built from the expanded
      // text either way.
      if (!Objects.equals(expandedEndpoint, rawEndpointAddress)) {
        DeprecationLogger.deprecatedFeature("Macro Expansion", rawEndpointAddress)
                .forRemoval()
                .message("Use config expressions such as ${ivy.app.baseurl} or ${ivy.engine.baseurl} instead.")
                .log();
      }
      return convertToUrl(expandedEndpoint);
    } catch (Exception ex) {
      throw new IvyRuntimeException("Endpoint '" + rawEndpointAddress + "' of web service '" + webService.name() + "' is invalid.", ex);
    }
  }

  private static URL convertToUrl(String uri) throws MalformedURLException {
    URL url = URI.create(uri).toURL();
    // set default port for web services
    if (url.getPort() == -1 && "http".equalsIgnoreCase(url.getProtocol())) {
      url = new URL(url.getProtocol(), url.getHost(), 80, url.getFile());
    }
    return url;
  }
}
