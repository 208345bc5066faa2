/*
 * Rebuilds WsConfig objects from a parsed and migrated YAML document. The static read walks each
 * entry under WebServiceClients and gives each one its own reader instance. That instance fills
 * one fresh WsConfig in four passes: main fields, properties, endpoints and code generation
 * options. Keys absent from the YAML leave the config's defaults untouched.
 */
package ch.veltavan.ivy.webservice.datamodel.io;

import ch.veltavan.ivy.webservice.datamodel.io.WsClientSerializer.Key;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsProperty;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class WsClientYamlReader {

  /**
   * Each instance fills exactly one config and is then dropped, so this object is never shared
   * between clients.
   */
  private final WsConfig config = new WsConfig();
  private final RelativeMap map;

  static List<WsConfig> read(YamlDoc doc) {
    var configs = new ArrayList<WsConfig>();
    var clients = doc.findMap(Key.CLIENTS);
    // A document without the clients map yields an empty, modifiable list.
    if (clients.isEmpty()) {
      return configs;
    }
    var map = clients.get();

    // Clients come back in the order of their entries in the map.
    for (var tuple : map.getValue()) {
      configs.add(new WsClientYamlReader(tuple).read());
    }
    return configs;
  }

  private WsClientYamlReader(NodeTuple tuple) {
    this.map = new RelativeMap(tuple);
  }

  private WsConfig read() {
    readMain();
    readProperties();
    readService();
    readCodegen();
    return config;
  }

  private void readMain() {
    // The entry's map key becomes the config key, and a non-blank comment on the entry becomes its
    // description.
    config.setKey(map.getName());

    var description = map.getComment();
    if (StringUtils.isNotBlank(description)) {
      config.setDescription(description);
    }
    map.getChild(Key.NAME, config::setName);
    map.getChild(Key.ICON, config::setIcon);
    map.getChild(Key.SERVICE_CLASS, serviceClass ->
        config.getService().setServiceClass(serviceClass));

    map.findChildList(Key.FEATURES).ifPresent(config::addFeatures);
    map.getChild(Key.LEGACY_ID, config::setLegacyId);
  }

  private void readProperties() {
    var props = map.findChildMap(Key.PROPERTIES)
      .map(RelativeMap::getRawChildren)
      .orElse(Map.of())
      .entrySet()
      .stream()
      .map(this::toProperty)
      .collect(Collectors.toList());
    config.getProperties().addAll(props);
  }

  private WsProperty toProperty(Map.Entry<String, String> entry) {
    var property = new WsProperty();
    property.setName(entry.getKey());
    property.setRaw(entry.getValue());
    return property;
  }

  private void readService() {
    var endpoints = map.findChildMap(Key.ENDPOINTS);
    if (endpoints.isEmpty()) {
      return;
    }

    // Each child of Endpoints is one port, named by its key.
    var ports = endpoints.get().getMap().getValue().stream()
      .map(WsClientYamlReader::toPort)
      .collect(Collectors.toList());
    config.getService().getPorts().addAll(ports);
  }

  private static WsPort toPort(NodeTuple tuple) {
    var port = new WsPort();
    String name = ((ScalarNode)tuple.getKeyNode()).getValue();
    port.setName(name);

    var urls = new ArrayList<String>();

    Node valueNode;
    // Only a sequence value yields URLs; any other value leaves the list empty.
    if ((valueNode = tuple.getValueNode()) instanceof SequenceNode) {
      var list = (SequenceNode) valueNode;
      urls.addAll(list.getValue().stream()
        .map(ScalarNode.class::cast)
        .map(ScalarNode::getValue)
        .toList());
    }

    // The first URL becomes the default endpoint and all later ones become fallbacks. For example,
    // a sequence a, b, c gives location a and fallbacks b, c. An empty or non-sequence value gives
    // an empty location and no fallbacks.
    port.setLocationUri("");
    if (urls.size() > 0) {
      port.setLocationUri(urls.get(0));
    }
    if (urls.size() > 1) {
      port.getFallbackLocationUris().addAll(urls.subList(1, urls.size()));
    }
    return port;
  }

  private void readCodegen() {
    var codegen = map.findChildMap(Key.CODEGEN);
    if (codegen.isPresent()) {
      codegen.get()
        .getChild(Key.WSDL_URL, config.getCodegen()::setWsdlUrl);

      var underscore = codegen.get().findChild(Key.UNDERSCORE_NAMES, ScalarNode.class);
      // Boolean.parseBoolean maps "true" in any letter case to true and every other text to false.
      underscore.map(ScalarNode::getValue)
        .map(Boolean::parseBoolean)
        .ifPresent(config.getCodegen()::setUnderscoreNames);

      codegen.get()
        .getChild(Key.NAMESPACE, config.getCodegen()::setNamespace);
    }
  }

}
