/*
 * Moves a top-level SSO block into the security systems, as the converter for version 12.0.5.
 * convert reads Enabled and UserHeader from SSO, and when SSO is enabled it appends an SSO map to
 * every mapping-valued entry under SecuritySystems. If no system named default exists, it creates
 * one holding only the SSO map, either as the first entry of SecuritySystems or inside a new
 * SecuritySystems section. Whenever an SSO map exists, it is removed at the end, so a disabled SSO
 * block is simply dropped.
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

/**
 * Moves the old global SSO config into the security systems.
 */

public class MoveSsoToSecurityContext implements YamlConverter {

  private final static String SSO_ENABLED = "Enabled";
  private final static String SSO_USERHEADER = "UserHeader";

  @Override
  public YamlVersion version() {
    return new YamlVersion("12.0.5");
  }

  @Override
  public void convert(YamlDoc doc) {

    Optional<MappingNode> optSSOMap = doc.findMap("SSO");
    if (optSSOMap.isEmpty()) {
      return;
    }

    var ssoNodes = optSSOMap.get().getValue();
    // parseBoolean yields false for a missing key (null) or for any value other than true ignoring
    // case, and then nothing is added.
    boolean ssoEnabled = Boolean.parseBoolean(getNodeValue(ssoNodes, SSO_ENABLED));
    String ssoUserHeader = getNodeValue(ssoNodes, SSO_USERHEADER);

    Optional<MappingNode> secSystemsMap = doc.findMap("SecuritySystems");

    // Each mapping entry gets its own freshly built SSO tuple. Entries whose value is not a map
    // are skipped.
    if (ssoEnabled && !secSystemsMap.isEmpty()) {
      var systems = secSystemsMap.get().getValue();
      for (var n : systems) {
        var valueNode = n.getValueNode();
        if (valueNode instanceof MappingNode) {
          MappingNode mn = (MappingNode) valueNode;
          mn.getValue().add(createTupleSSO(ssoEnabled, ssoUserHeader));
        }
      }
    }

    // True when SecuritySystems is absent or has no default key, matched ignoring case. The loop
    // above has already run, so a default system created below gets the SSO tuple only once.
    boolean formIsPersent = secSystemsMap.isEmpty() || !existsNode(secSystemsMap.get().getValue(), "default");

    if (formIsPersent && ssoEnabled) {
      // the default security system is missing: create it with the SSO config
      // add the new tuple node
      var SSONode = YNode.map(List.of(createTupleSSO(ssoEnabled, ssoUserHeader)));
      var ownTupleNode = YNode.tuple("default", SSONode);
      // A new SecuritySystems section is attached only when the root is a mapping. Otherwise
      // nothing is added, but SSO is still removed below.
      if (secSystemsMap.isEmpty()) {
        // create SecuritySystems
        var secTupleNodes = YNode.map(List.of(ownTupleNode));
        var fullTupleNode = YNode.tuple("SecuritySystems", secTupleNodes);
        if (doc.root instanceof MappingNode) {
          MappingNode mNode = (MappingNode) doc.root;
          mNode.getValue().add(fullTupleNode);
        }
      } else {
        // add to a existing SecuritySystems tag
        var nodes = secSystemsMap.get().getValue();
        // Places the new default system ahead of the existing ones.
        nodes.addFirst(ownTupleNode);
      }
    }

    // Remove old sso node
    doc.removeNode("SSO");
  }

  /**
   * Returns the scalar value of the first key that matches name ignoring case. Returns null when
   * the key is absent or its value is not a scalar.
   */
  private static String getNodeValue(List<NodeTuple> ssoNodes, String name) {
    for (var n : ssoNodes) {
      var keyNode = n.getKeyNode();
      if (keyNode instanceof ScalarNode) {
        ScalarNode snKey = (ScalarNode) keyNode;
        if (name.equalsIgnoreCase(snKey.getValue())) {
          var valueNode = n.getValueNode();
          if (valueNode instanceof ScalarNode) {
            ScalarNode snValue = (ScalarNode) valueNode;
            return snValue.getValue();
          }
        }
      }
    }
    return null;
  }

  /**
   * Key comparison ignores case, so Default also counts as default.
   */
  private static boolean existsNode(List<NodeTuple> nodes, String name) {
    for (var n : nodes) {
      var keyNode = n.getKeyNode();
      if (keyNode instanceof ScalarNode) {
        ScalarNode snKey = (ScalarNode) keyNode;
        if (name.equalsIgnoreCase(snKey.getValue())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds SSO: {Enabled: flag} and adds UserHeader only when a header is given. For header
   * X-Custom and an enabled flag, the result is SSO: {Enabled: true, UserHeader: X-Custom}. A null
   * header, or one equal to the literal below ignoring case, is left out.
   */
  private static NodeTuple createTupleSSO(boolean ssoEnabled, String ssoUserHeader) {
    var keyEnabled = "Enabled";
    var valueEnabled = YNode.scalar(Boolean.valueOf(ssoEnabled));
    var sssoEnabled = YNode.tuple(keyEnabled, valueEnabled);

    if (ssoUserHeader == null || "X-Forwared-User".equalsIgnoreCase(ssoUserHeader)) {
      // omit SSO user header --> implicit same value --> "X-Forwared-User"
      var SSONode = YNode.map(List.of(sssoEnabled));
      return YNode.tuple("SSO", SSONode);
    }

    // add the new tuple node
    var keyUserHeader = "UserHeader";
    var valueUserHeader = YNode.scalar(ssoUserHeader);
    var ssoUserHeaderTuple = YNode.tuple(keyUserHeader, valueUserHeader);

    var SSONode = YNode.map(List.of(sssoEnabled, ssoUserHeaderTuple));
    return YNode.tuple("SSO", SSONode);
  }
}
