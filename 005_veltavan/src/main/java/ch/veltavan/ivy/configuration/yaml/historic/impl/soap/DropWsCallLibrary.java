/*
 * Removes the WsCallLibrary scalar from every entry of the WebServiceClients map and leaves the
 * rest of each client untouched. A document without that map, or with a null mapping, is left
 * unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.soap;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class DropWsCallLibrary implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.1", "dev");
  }

  @Override
  public void convert(YamlDoc yaml) {
    var clients = yaml.findMap("WebServiceClients")
            .map(MappingNode::getValue).filter(Objects::nonNull);
    if (clients.isEmpty()) {
      return;
    }
    clients.get().stream()
            .map(RelativeMap::new)
            .forEach(ws -> ws.removeChild("WsCallLibrary", ScalarNode.class));
  }

}
