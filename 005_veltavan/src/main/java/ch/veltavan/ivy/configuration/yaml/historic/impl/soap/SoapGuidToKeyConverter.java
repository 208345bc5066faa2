/*
 * Rekeys the WebServiceClients map by each client's name and keeps its Id under LegacyId. convert
 * first runs replaceUuidWithName on every client. It then rebuilds the WebServiceClients tuple
 * list. Each new key is a sanitized form of RelativeMap.getName. The value node and the old key's
 * block comments are kept. Documents without WebServiceClients, or whose mapping is null, are left
 * unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.soap;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.text.Normalizer;
import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class SoapGuidToKeyConverter implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.2", "dev");
  }

  @Override
  public void convert(YamlDoc yaml) {
    var soapClients = yaml.findMap("WebServiceClients");
    if (soapClients.isEmpty()) {
      return;
    }
    var clients = soapClients
            .map(MappingNode::getValue)
            .filter(Objects::nonNull);
    if (clients.isEmpty()) {
      return;
    }
    clients.get().stream()
            .map(RelativeMap::new)
            .forEach(this::replaceUuidWithName);
    
    soapClients.get().setValue(clients.get().stream()
            .map(client -> {
              var key = new RelativeMap(client).getName();
              var keyNode = YNode.scalar(sanitize(key));
              // Block comments move from the old key to the new one, so text above a client entry
              // survives the rekeying.
              keyNode.setBlockComments(client.getKeyNode().getBlockComments());
              return new NodeTuple(keyNode, client.getValueNode());
            }).toList()
    );
  }

  private void replaceUuidWithName(RelativeMap unit) {
    var name = unit.getName();
    var guid = unit.removeChild("Id", ScalarNode.class);
    unit.setChild("Name", YNode.scalar(name), true);
    if (guid.isPresent()) {
      // The removed Id node itself is stored under LegacyId, so its original scalar is kept
      // unchanged.
      unit.setChild("LegacyId", guid.get());
    }
  }

  /**
   * Trims, replaces spaces with hyphens and applies NFKD decomposition, then drops every character
   * outside ASCII letters, digits, hyphen and underscore. For example "Mein Dienst Ä" becomes
   * "Mein-Dienst-A" once the combining mark is stripped.
   */
  private static String sanitize(String input) {
    input = input.trim();
    input = input.replace(" ", "-");
    input = Normalizer.normalize(input, Normalizer.Form.NFKD);
    return input.replaceAll("[^a-zA-Z0-9-_]+", "");
  }
}
