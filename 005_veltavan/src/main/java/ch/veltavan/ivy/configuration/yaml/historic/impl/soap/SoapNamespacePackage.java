/*
 * Deletes the NamespacePackage mapping from the Codegen map of each entry under WebServiceClients.
 * Clients without Codegen drop out through flatMap over the Optional. Documents without that map
 * are left unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.soap;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;

public class SoapNamespacePackage implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.3", "dev");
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
            .flatMap(ws -> ws.findChildMap("Codegen").stream())
            .forEach(codegen -> codegen.removeChild("NamespacePackage", MappingNode.class));
  }
}
