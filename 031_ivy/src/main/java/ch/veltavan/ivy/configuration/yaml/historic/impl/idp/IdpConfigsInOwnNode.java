/*
 * Moves a security system's identity provider settings under a single IdentityProvider entry. For
 * each system mapping, convertSystem strips the Provider tuple and every tuple whose key prefix is
 * not in KEEP. createIdp then builds IdentityProvider with a Name taken from the renamed provider
 * and a Config map holding the stripped tuples. The new entry is placed first in the system's
 * mapping, and only when it got a Name or a Config.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.idp;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Moves the configurations of an identity provider out of the security system
 * into a child node named {@code IdentityProvider}.
 * 
 * <p>
 * Converts 
 * {@code
 * SecuritySystems:
 *   Default:
 *     Provider: MySAMLRealm
 *     SP.Id: sp1
 *   ivy:
 *     Provider: Another Configured IDP
 *     UserSynch.Cycle: 4000
 *     
 *     
 * #to
 *     
 * SecuritySystems:
 *   Default:
 *     IdentityProvider.Name: MySAMLRealm
 *     IdentityProvider.Config.SP.Id: sp1
 *   ivy:
 *     IdentityProvider.Name: Another Configured IDP
 *     UserSynch.Cycle: 4000
 * }
 */
public class IdpConfigsInOwnNode implements YamlConverter
{
  /**
   * Pairs the built IdentityProvider tuple with whether it received any Name or Config content.
   */
  private record Result(NodeTuple tuple, boolean create) {};
  
  /**
   * Key prefixes that stay directly on the security system; any other scalar key is moved into
   * Config. Provider is listed here so it is handled only as the Name source and not copied into
   * Config.
   */
  private static Set<String> KEEP = Set.of("Provider", "UrlPath", "UserSynch", "EMailNotification", "Language", "SSO");
  
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("0.0.2");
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
    var it = map.getValue().iterator();
    NodeTuple provider = null;
    List<NodeTuple> idpNodes = new ArrayList<>();
    while (it.hasNext()) 
    {
      var child = it.next();
      // Because Provider is in KEEP, a child matches at most one of the two checks, so it.remove()
      // runs at most once per element.
      if (isIdpSpecfic(child)) {
        idpNodes.add(child);
        it.remove();
      }
      if (child.getKeyNode() instanceof ScalarNode key) {
        if ("Provider".equals(key.getValue())) {
          provider = child;
          it.remove();
        }
      }
    }
    Result result = createIdp(provider, idpNodes);
    if (result.create) {
      // A fresh list, with the IdentityProvider tuple first followed by the remaining entries,
      // replaces the mapping's value.
      var entries = new ArrayList<NodeTuple>();
      entries.add(result.tuple);
      entries.addAll(map.getValue());
      map.setValue(entries);
    }
  }

  private Result createIdp(NodeTuple provider, List<NodeTuple> idpNodes)
  {
    var idpProps = YNode.map();
    var idp = YNode.tuple("IdentityProvider", idpProps);
    boolean create = false;
    // A Provider whose value is not a scalar has already been removed from the system and yields
    // no Name.
    if (provider != null && provider.getValueNode() instanceof ScalarNode scalar)
    {
      var name = YNode.tuple("Name", YNode.scalar(rename(scalar.getValue())));
      idpProps.getValue().add(name);
      create = true;
    }
    if (!idpNodes.isEmpty())
    {
      var config = YNode.tuple("Config", YNode.map(idpNodes));
      idpProps.getValue().add(config);
      create = true;
    }
    return new Result(idp, create);
  }

  private boolean isIdpSpecfic(NodeTuple child)
  {
    if (child.getKeyNode() instanceof ScalarNode key)
    {
      // substringBefore returns the whole key when it has no dot, so SP.Id yields SP and Language
      // yields Language; non-scalar keys never count as provider specific.
      var prefix = StringUtils.substringBefore(key.getValue(), ".");
      return !KEEP.contains(prefix);
    }
    return false;
  }

  private static String rename(String idp)
  {
    // Maps known display names to identifiers, e.g. Microsoft Active Directory becomes
    // microsoft-active-directory; unknown names pass through unchanged.
    return switch(idp) {
    case "ivy Security System" -> "ivy";
    case "Novell eDirectory" -> "novell-edirectory";
    case "Microsoft Active Directory" -> "microsoft-active-directory";
    default -> idp;
    };
  }

}
