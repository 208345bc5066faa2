/*
 * Moves a top-level SSO section into the security systems of a configuration being migrated to
 * version 12.0.5. convert reads Enabled and UserHeader from SSO. When Enabled is true, it adds an
 * SSO entry to every security system whose value is a map. It then makes sure a "default" system
 * carrying SSO exists, either prepended to SecuritySystems or added as a new SecuritySystems map
 * on the root. The SSO section is removed whenever it was found, enabled or not. The instance
 * fields hold per-call state that each convert overwrites.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.sso;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class MoveSsoToSecurityContext implements YamlConverter {

  private static final String SSO_ENABLED = "Enabled";
  private static final String SSO_USERHEADER = "UserHeader";
  private boolean enabled;
  private boolean defaultIsMissing;
  private String userHeader;

  @Override
  public YamlVersion version() {
    return new YamlVersion("12.0.5");
  }
  
  @Override
  public void convert(YamlDoc yaml) {
    Optional<MappingNode> ssoMap = yaml.findMap("SSO");

    if (ssoMap.isEmpty()) {
      return;
    }

    List<NodeTuple> ssoNodes = ssoMap.get().getValue();
    // A missing or non-scalar Enabled gives null, which parseBoolean turns into false, so apart
    // from removing SSO nothing changes.
    enabled = Boolean.parseBoolean(getNodeValue(ssoNodes, SSO_ENABLED));
    userHeader = getNodeValue(ssoNodes, SSO_USERHEADER);

    Optional<MappingNode> systemsMap = yaml.findMap("SecuritySystems");

    if (enabled && !systemsMap.isEmpty()) {
      List<NodeTuple> systemNodes = systemsMap.get().getValue();
      for (NodeTuple n : systemNodes) {
        Node valueNode;
        if ((valueNode = n.getValueNode()) instanceof MappingNode) {
          MappingNode mn = (MappingNode) valueNode;
          // Each map-valued system gets a freshly built SSO tuple, and systems with scalar or
          // sequence values are skipped.
          mn.getValue().add(createTupleSSO(enabled, userHeader));
        }
      }
    }

    // The short-circuit keeps get() from running on an empty Optional; the key lookup ignores
    // case, so "Default" also counts as present.
    defaultIsMissing = systemsMap.isEmpty() || (existsNode(systemsMap.get().getValue(), "default") == false);

    if (defaultIsMissing && enabled) {
      var ssoTuple = YNode.map(List.of(createTupleSSO(enabled, userHeader)));

      var secSystemTuple = YNode.tuple("default", ssoTuple);

      if (systemsMap.isEmpty()) {
        var secT = YNode.map(List.of(secSystemTuple));
        var secT2 = YNode.tuple("SecuritySystems", secT);
        // When the root is not a mapping, no default system is written, yet SSO is still removed
        // below.
        if (yaml.root instanceof MappingNode) {
          var mNode = (MappingNode) yaml.root;
          mNode.getValue().add(secT2);
        }
      } else {
        systemsMap.get().getValue().addFirst(secSystemTuple);
      }
    }

    yaml.removeNode("SSO");
  }

  /**
   * Returns the value of the first entry whose scalar key equals nodeName ignoring case and whose
   * value is a scalar, or null when none matches.
   */
  private static String getNodeValue(List<NodeTuple> nodes, String nodeName) {
    for (NodeTuple n : nodes) {
      Node keyNode;
      if ((keyNode = n.getKeyNode()) instanceof ScalarNode) {
        ScalarNode snKey = (ScalarNode) keyNode;
        Node valueNode;
        if (nodeName.equalsIgnoreCase(snKey.getValue()) && (valueNode = n.getValueNode()) instanceof ScalarNode) {
          ScalarNode snValue = (ScalarNode) valueNode;
          return snValue.getValue();
        }
      }
    }

    return null;
  }

  private static boolean existsNode(List<NodeTuple> nodes, String nodeName) {
    for (NodeTuple n : nodes) {
      Node keyNode;
      if ((keyNode = n.getKeyNode()) instanceof ScalarNode) {
        ScalarNode snKey = (ScalarNode) keyNode;
        if (nodeName.equalsIgnoreCase(snKey.getValue())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Builds SSO: {Enabled: <enabled>, UserHeader: <header>}; for example, enabled true with header
   * "X-User" yields both entries.
   */
  private static NodeTuple createTupleSSO(boolean enabled, String userHeader) {
    var enabledTuple = YNode.tuple(SSO_ENABLED, YNode.scalar(enabled));
    // Without a header, or for this header value, only Enabled is written and UserHeader is left
    // out.
    if (userHeader == null || "X-Forwared-User".equalsIgnoreCase(userHeader)) {
      var sso = YNode.map(List.of(enabledTuple));
      return YNode.tuple("SSO", sso);
    }
    var headerTuple = YNode.tuple(SSO_USERHEADER, YNode.scalar(userHeader));
    var sso = YNode.map(List.of(enabledTuple, headerTuple));
    return YNode.tuple("SSO", sso);

  }

}
