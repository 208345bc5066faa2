/*
 * Rebuilds WsConfig objects from a YAML document. The static read finds the WebServiceClients map
 * and creates one reader per entry. Each reader fills its own fresh WsConfig by calling readMain,
 * readProperties, readService and readCodegen in turn, and all four work on a RelativeMap over
 * that single entry. A missing optional key leaves the matching config field at whatever WsConfig
 * starts with.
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
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class WsClientYamlReader
{
  /**
   * Each instance owns exactly one config and is used for a single call to the private read.
   */
  private final WsConfig config = new WsConfig();
  private final RelativeMap map;

  static List<WsConfig> read(YamlDoc doc)
  {
    var configs = new ArrayList<WsConfig>();
    // A document without a WebServiceClients map gives an empty, modifiable list.
    Optional<MappingNode> clients = doc.findMap(Key.CLIENTS);
    if (clients.isEmpty())
    {
      return configs;
    }

    var map = clients.get();
    // Produces one config per key/value tuple, in document order.
    for (var tuple : map.getValue())
    {
      configs.add(new WsClientYamlReader(tuple).read());
    }
    return configs;
  }

  private WsClientYamlReader(NodeTuple tuple)
  {
    this.map = new RelativeMap(tuple);
  }

  private WsConfig read()
  {
    readMain();
    readProperties();
    readService();
    readCodegen();
    return config;
  }

  private void readMain()
  {
    // The entry's YAML key serves as both the config key and its initial name.
    config.setKey(map.getName());
    config.setName(map.getName());
    map.getChild(Key.ID, config::setId);

    // The description is stored as a comment on the entry, not as a key. A blank comment is
    // ignored, matching the writer, which writes no comment for a blank description.
    var description = map.getComment();
    if (StringUtils.isNotBlank(description)) {
      config.setDescription(description);
    }

    map.getChild(Key.ICON, config::setIcon);
    map.getChild(Key.FRAMEWORK, config::setWsCallLibrary);
    // The service class is stored on the config's nested service object rather than on the config
    // itself.
    map.getChild(Key.SERVICE_CLASS, serviceClass -> config.getService().setServiceClass(serviceClass));
    map.findChildList(Key.FEATURES).ifPresent(config::addFeatures);
  }

  private void readProperties()
  {
    // Each raw child of the Properties map becomes a WsProperty holding its raw value. A missing
    // Properties key adds nothing.
    var props = map
            .findChildMap(Key.PROPERTIES).map(
                    RelativeMap::getRawChildren).orElse(
                    Map.of()).entrySet().stream().map(this::toProperty).collect(Collectors.toList());
    config.getProperties().addAll(props);
  }

  private WsProperty toProperty(Map.Entry<String, String> entry) {
    var property = new WsProperty();
    property.setName(entry.getKey());
    property.setRaw(entry.getValue());
    return property;
  }

  private void readService()
  {
    final Optional<RelativeMap> endpoints = map.findChildMap(Key.ENDPOINTS);
    if (endpoints.isEmpty())
    {
      return;
    }
    var ports = endpoints.get()
            .getMap()
            .getValue()
            .stream()
            .map(WsClientYamlReader::toPort)
            .collect(Collectors.toList());
    config.getService().getPorts().addAll(ports);
  }

  private static WsPort toPort(NodeTuple tuple)
  {
    var port = new WsPort();
    // The port name key must be a scalar; any other key node makes this cast throw
    // ClassCastException.
    var name = ((ScalarNode) tuple.getKeyNode()).getValue();
    port.setName(name);
    var urls = new ArrayList<String>();
    Node valueNode;
    // Only a sequence value yields URLs. For [a, b, c], a becomes the location URI and b and c
    // become the fallbacks. An empty list or a non-sequence value leaves the location as an empty
    // string with no fallbacks.
    if ((valueNode = tuple.getValueNode()) instanceof SequenceNode) {
      var list = (SequenceNode) valueNode;
      urls.addAll(
          list.getValue().stream().map(ScalarNode.class::cast).map(ScalarNode::getValue).toList());
    }
    port.setLocationUri("");
    if (urls.size() > 0) {
      port.setLocationUri(urls.get(0));
    }
    if (urls.size() > 1) {
      port.getFallbackLocationUris().addAll(urls.subList(1, urls.size()));
    }
    return port;
  }
  
  private void readCodegen()
  {
    var codegen = map.findChildMap(Key.CODEGEN);
    if (codegen.isPresent()) {
      codegen.get().getChild(Key.WSDL_URL, config.getCodegen()::setWsdlUrl);
      
      // Boolean.parseBoolean yields true only for "true", ignoring case; any other text gives
      // false. An absent key keeps the default.
      Optional<ScalarNode> underscore = codegen.get().findChild(Key.UNDERSCORE_NAMES, ScalarNode.class);
      underscore
        .map(ScalarNode::getValue)
        .map(Boolean::parseBoolean)
        .ifPresent(config.getCodegen()::setUnderscoreNames);
      
      // The whole namespace mapping is set from the raw children map in one call, not merged entry
      // by entry.
      Optional<RelativeMap> namespaces =  codegen.get().findChildMap(Key.NAMESPACE);
      namespaces
        .map(RelativeMap::getRawChildren)
        .ifPresent(config.getCodegen()::setNamespaceMappings);
    }
    
  }
}
