/*
 * Rewrites web service endpoint URIs from ${...} placeholders to {...} templates. convert finds
 * the Endpoints map of each entry under WebServiceClients and passes it to convertEndpoints. For
 * every scalar key holding a sequence, convertEndpoints asks update for a rewritten sequence and
 * sets it back under that key. newTemplate rewrites a single item. update returns a sequence only
 * when something changed, so lists without placeholders are not written back.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.soap;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class SoapEndpointTemplates implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.0", "dev");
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
            .flatMap(ws -> ws.findChildMap("Endpoints").stream())
            .forEachOrdered(SoapEndpointTemplates::convertEndpoints);
  }

  private static void convertEndpoints(RelativeMap endpoints) {
    endpoints.getMap().getValue().forEach(tuple -> {
      Node keyNode;
      // Keys that are not scalars, and values that are not sequences, are skipped without change.
      if ((keyNode = tuple.getKeyNode()) instanceof ScalarNode) {
        ScalarNode key = (ScalarNode) keyNode;
        Node valueNode;
        if ((valueNode = tuple.getValueNode()) instanceof SequenceNode) {
          SequenceNode uris = (SequenceNode) valueNode;
          update(uris).ifPresent(change ->
              endpoints.setChild(key.getValue(), change)
          );
        }
      }
    });
  }

  private static Optional<SequenceNode> update(SequenceNode uriSequence) {
    var updated = uriSequence.getValue().stream()
            .map(SoapEndpointTemplates::newTemplate)
            .toList();
    // Items that are left alone come back as the very same node instances, so the lists compare
    // equal when no URL contained ${.
    if (!Objects.equals(uriSequence.getValue(), updated)) {
      return Optional.of(YNode.sequenceNodes(updated));
    } else {
      return Optional.empty();
    }
  }

  private static Node newTemplate(Node urlNode) {
    if (urlNode instanceof ScalarNode urlScalar) {
      var url = urlScalar.getValue();
      var templateAware = url.replace("${", "{");
      if (!Objects.equals(templateAware, url)) {
        return YNode.scalar(templateAware);
      }
    }
    // Non-scalar items and URLs without ${ are returned as the same node.
    return urlNode;
  }

}
