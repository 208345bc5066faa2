/*
 * Replaces the Apache connector provider named in each REST client's Properties map with the
 * Apache 5 provider class. convert takes every entry under RestClients and keeps only those that
 * have a Properties map. Each of those maps goes to convertProperties, which tests the
 * jersey.client.connectorProvider value against a regex. The value is overwritten only when it
 * matches. Clients without Properties, and values naming any other class, stay as they are.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.rest;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.nodes.MappingNode;

public class RestConnectorApache5Converter implements YamlConverter {
  
  private static final String JERSEY_CLIENT_CONNECTOR_PROVIDER = "jersey.client.connectorProvider";
  private static final String WS = "\\s*";
  private static final String WS_DOT_WS = WS + "\\.\\s*";
  /**
   * Whitespace is allowed around the value and around every dot, so " org .
   * glassfish.jersey.apache.connector.ApacheConnectorProvider " still matches. Each name part is
   * quoted, so it is matched literally.
   */
  private static final String CLIENT_4_CONNECTOR = 
          WS + Pattern.quote("org")
          + WS_DOT_WS + Pattern.quote("glassfish")
           + WS_DOT_WS + Pattern.quote("jersey")
           + WS_DOT_WS + Pattern.quote("apache")
           + WS_DOT_WS + Pattern.quote("connector")
           + WS_DOT_WS + Pattern.quote("ApacheConnectorProvider")
          + WS;

  /**
   * asMatchPredicate requires the whole value to match, so a longer class name that merely
   * contains the old one is not replaced.
   */
  private static final Predicate<String> CLIENT_4_CONNECTOR_MATCHER = Pattern.compile(CLIENT_4_CONNECTOR).asMatchPredicate();
  private static final String CLIENT_5_CONNECTOR = "org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider";

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.2", "dev");
  }

  @Override
  public void convert(YamlDoc yaml) {
    var restClients = yaml.findMap("RestClients");
    if (restClients.isEmpty()) {
      return;
    }
    var clients = restClients
            .map(MappingNode::getValue)
            .filter(Objects::nonNull);
    if (clients.isEmpty()) {
      return;
    }
    clients.get().stream()
            .map(RelativeMap::new)
            .map(map -> map.findChildMap("Properties"))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .forEach(this::convertProperties);
  }

  private void convertProperties(RelativeMap properties) {
    var provider = properties.findChildValue(JERSEY_CLIENT_CONNECTOR_PROVIDER);
    if (provider.isPresent() && CLIENT_4_CONNECTOR_MATCHER.test(provider.get())) {
      // The new value is written without the surrounding whitespace that the pattern tolerated in
      // the old one.
      properties.setChild(JERSEY_CLIENT_CONNECTOR_PROVIDER, YNode.scalar(CLIENT_5_CONNECTOR));
    }
  }
}
