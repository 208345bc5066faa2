/*
 * Moves each web service client's WsdlUrl scalar under that client's Codegen map, creating a
 * Codegen mapping when the client has none. Clients without a WsdlUrl, and documents without a
 * WebServiceClients map, are left unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.app;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class WsdlUrlToCodegen implements YamlConverter
{
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("11.3.1");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    var clients = yaml.findMap("WebServiceClients")
            .map(MappingNode::getValue)
            .filter(Objects::nonNull);
    if (clients.isEmpty())
    {
      return;
    }

    clients.get().stream()
            .map(RelativeMap::new)
            .forEachOrdered(this::convertWebService);
  }

  private void convertWebService(RelativeMap ws)
  {
    // The WsdlUrl entry is removed first, and the same scalar node is reattached under Codegen
    // below.
    var url = ws.removeChild("WsdlUrl", ScalarNode.class);
    if (url.isEmpty())
    {
      return;
    }

    // add to yaml
    RelativeMap codegen = ws.findChildMap("Codegen").orElseGet(() ->
    {
      // A newly created Codegen entry is appended at the end of the client's map.
      NodeTuple codeGenTuple = new NodeTuple(YNode.scalar("Codegen"), YNode.map());
      ws.getMap().getValue().add(codeGenTuple);
      return new RelativeMap(codeGenTuple);
    });

    NodeTuple wsdl = new NodeTuple(YNode.scalar("WsdlUrl"), url.get());
    codegen.getMap().getValue().add(wsdl);
  }

}
