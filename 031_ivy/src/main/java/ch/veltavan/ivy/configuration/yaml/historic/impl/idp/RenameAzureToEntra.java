/*
 * Replaces the azure-active-directory identity provider with microsoft-entra-id in every security
 * system. convert walks the SecuritySystems map, and convertSystem looks for an IdentityProvider
 * mapping in each system. Every tuple there whose scalar value is azure-active-directory is
 * removed, and a Name tuple with microsoft-entra-id is put at the front.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.idp;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * In 11.3.4 we renamed the azure aad realm to entra 
 */
public class RenameAzureToEntra implements YamlConverter
{
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("11.3.4");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    Optional<MappingNode> systems = yaml.findMap("SecuritySystems");
    if (systems.isEmpty()) {
      return;
    }
    var vals = systems.get().getValue();
    if (vals == null) {
      return;
    }
    vals.stream()
        .map(NodeTuple::getValueNode)
        .forEachOrdered(this::convertSystem);
  }
  
  private void convertSystem(Node secSystem)
  {
    if (!(secSystem instanceof MappingNode map))
    {
      return;
    }
    for (var child : map.getValue())
    {
      if (child.getKeyNode() instanceof ScalarNode key) 
      {
        if ("IdentityProvider".equals(key.getValue()) && child.getValueNode() instanceof MappingNode n) 
        {
          // Replacements are gathered while iterating and added afterwards, since adding to n's
          // list during iteration would break the iterator; removal goes through iterator.remove
          // for the same reason.
          var list = new ArrayList<NodeTuple>();
          var iterator = n.getValue().iterator();
          while (iterator.hasNext()) {
            var no = iterator.next();
            if (no.getValueNode() instanceof ScalarNode sNode 
                    && "azure-active-directory".equals(sNode.getValue())) 
            {
              iterator.remove();
              list.add(YNode.tuple("Name", YNode.scalar("microsoft-entra-id")));
            }
          }
          // Inserting at index 0 puts the new Name tuple first; when nothing matched, the empty
          // list changes nothing.
          n.getValue().addAll(0, list);
        }
      }
    }
  }

}
