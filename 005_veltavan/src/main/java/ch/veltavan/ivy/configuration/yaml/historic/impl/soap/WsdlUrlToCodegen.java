/*
 * Moves each web service client's top-level WsdlUrl scalar into its Codegen map. convert visits
 * the clients under WebServiceClients in order. convertWebService removes WsdlUrl and, when it was
 * present, reuses the existing Codegen map or appends a new empty one. WsdlUrl is then appended as
 * the last entry of that map, keeping the original scalar node.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.soap;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class WsdlUrlToCodegen implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("11.3.1");
  }

  @Override
  public void convert(YamlDoc yaml) {
    var clients = yaml.findMap("WebServiceClients")
            .map(MappingNode::getValue)
            .filter(Objects::nonNull);
    if (clients.isEmpty()) {
      return;
    }
    clients.get().stream()
            .map(RelativeMap::new)
            .forEachOrdered(this::convertWebService);
  }

  private void convertWebService(RelativeMap ws) {
    var url = ws.removeChild("WsdlUrl", ScalarNode.class);
    // A client without WsdlUrl gets no Codegen map created.
    if (url.isEmpty()) {
      return;
    }
    var codegen = ws.findChildMap("Codegen")
      .orElseGet(() -> {
        // The new Codegen tuple is added to the client's own tuple list, so the RelativeMap
        // returned wraps a node already in the document.
        var codeGenTuple = new NodeTuple(YNode.scalar("Codegen"), YNode.map());
        ws.getMap().getValue().add(codeGenTuple);
        return new RelativeMap(codeGenTuple);
      });
    // The removed url node is reused rather than copied into a new scalar, so its value carries
    // over unchanged.
    var wsdl = new NodeTuple(YNode.scalar("WsdlUrl"), url.get());
    codegen.getMap().getValue().add(wsdl);
  }
}
