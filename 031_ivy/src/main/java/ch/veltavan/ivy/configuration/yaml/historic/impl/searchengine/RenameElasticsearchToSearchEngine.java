/*
 * Renames the top-level Elasticsearch mapping to SearchEngine. convert takes the existing child
 * tuples and removes the Elasticsearch node. It then appends a new SearchEngine entry holding
 * those same tuples at the end of the root mapping. A document without an Elasticsearch map is
 * left unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.searchengine;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;

/**
 * In 12.0.1 the Elasticsearch settings are renamed to SearchEngine
 */
public class RenameElasticsearchToSearchEngine implements YamlConverter
{
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("12.0.1");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    Optional<MappingNode> elasticsearch = yaml.findMap("Elasticsearch");
    if (elasticsearch.isEmpty())
    {
      return;
    }

    List<NodeTuple> existingValues = elasticsearch.get().getValue();
    yaml.removeNode("Elasticsearch");
    // The root is cast to a mapping, so this requires the document root to be a YAML map.
    MappingNode searchengine = (MappingNode) yaml.root;
    MappingNode map = YNode.map(existingValues);
    searchengine.getValue().add(YNode.tuple("SearchEngine", map));
  }
}
