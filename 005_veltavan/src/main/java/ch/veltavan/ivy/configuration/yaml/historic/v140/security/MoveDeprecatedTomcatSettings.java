/*
 * Relocates flat HTTPS connector keys into nested SslHostConfig and Certificate maps, as the
 * converter for version 14.0.1 with the dev qualifier. convert stops early when no Connector map
 * exists, and otherwise applies each entry of the fixed migration table in order. For each source
 * key that is present, moveIfPresent copies its value to the dotted target path, builds any
 * missing intermediate maps through getOrCreateExactMap, and then removes the source. A target
 * value that already exists wins, so the source is dropped without overwriting it.
 */
package ch.veltavan.ivy.configuration.yaml.historic.v140.security;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class MoveDeprecatedTomcatSettings implements YamlConverter {

  /**
   * Each entry pairs a dotted source path with a dotted target path. Earlier entries may create
   * the SslHostConfig or Certificate maps that later entries reuse.
   */
  private static final List<Migration> MIGRATIONS = List.of(
          new Migration("Connector.HTTPS.ClientAuth", "Connector.HTTPS.SslHostConfig.CertificateVerification"),
          new Migration("Connector.HTTPS.SslProtocol", "Connector.HTTPS.SslHostConfig.SslProtocol"),
          new Migration("Connector.HTTPS.KeyAlias", "Connector.HTTPS.SslHostConfig.Certificate.CertificateKeyAlias"),
          new Migration("Connector.HTTPS.KeyPass", "Connector.HTTPS.SslHostConfig.Certificate.CertificateKeyPassword"),
          new Migration("Connector.HTTPS.KeystoreFile",
                  "Connector.HTTPS.SslHostConfig.Certificate.CertificateKeystoreFile"),
          new Migration("Connector.HTTPS.KeystorePass",
                  "Connector.HTTPS.SslHostConfig.Certificate.CertificateKeystorePassword"),
          new Migration("Connector.HTTPS.KeystoreType",
                  "Connector.HTTPS.SslHostConfig.Certificate.CertificateKeystoreType"),
          new Migration("Connector.HTTPS.TruststoreFile", "Connector.HTTPS.SslHostConfig.TruststoreFile"),
          new Migration("Connector.HTTPS.TruststorePass", "Connector.HTTPS.SslHostConfig.TruststorePassword"),
          new Migration("Connector.HTTPS.TruststoreType", "Connector.HTTPS.SslHostConfig.TruststoreType"));

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.1", "dev");
  }

  @Override
  public void convert(YamlDoc doc) {
    Optional<MappingNode> connector = doc.findMap("Connector");
    if (connector.isEmpty()) {
      return;
    }
    for (Migration migration : MIGRATIONS) {
      moveIfPresent(doc, migration);
    }
  }

  private static void moveIfPresent(YamlDoc doc, Migration migration) {
    Optional<NodeTuple> source = doc.findNode(migration.source());
    if (source.isEmpty()) {
      return;
    }
    // When the target already exists, its value is kept and the source is only removed below. For
    // example, if both KeyAlias and CertificateKeyAlias are set, only the existing
    // CertificateKeyAlias remains.
    if (doc.findNode(migration.target()).isEmpty()) {
      // For Connector.HTTPS.SslHostConfig.Certificate.CertificateKeyAlias, the parent map is
      // Connector.HTTPS.SslHostConfig.Certificate and the appended key is CertificateKeyAlias.
      var targetParent = getOrCreateExactMap(doc, parentPath(migration.target()));
      targetParent.getValue().add(YNode.tuple(lastSegment(migration.target()), copy(source.get().getValueNode())));
    }
    doc.removeNode(migration.source());
  }

  /**
   * Walks up the dotted path recursively until findMap finds a map, then appends empty maps on the
   * way back down. The recursion ends at Connector at the latest, because convert has already
   * checked that Connector exists.
   */
  private static MappingNode getOrCreateExactMap(YamlDoc doc, String nodePath) {
    var existing = doc.findMap(nodePath);
    if (existing.isPresent()) {
      return existing.get();
    }
    var parent = getOrCreateExactMap(doc, parentPath(nodePath));
    var map = YNode.map();
    parent.getValue().add(YNode.tuple(lastSegment(nodePath), map));
    return map;
  }

  /**
   * A mapping value is wrapped in a new map node built from its tuples, while other values are
   * reused as they are. The source tuple is removed right after the copy.
   */
  private static Node copy(Node node) {
    if (node instanceof MappingNode mapping) {
      return YNode.map(mapping.getValue());
    }
    return node;
  }

  /**
   * Returns the text before the last dot, so a.b.c gives a.b. A path without a dot makes
   * substring(0, -1) throw StringIndexOutOfBoundsException.
   */
  private static String parentPath(String nodePath) {
    return nodePath.substring(0, nodePath.lastIndexOf('.'));
  }

  /**
   * Returns the text after the last dot, so a.b.c gives c. A path without a dot is returned whole.
   */
  private static String lastSegment(String nodePath) {
    return nodePath.substring(nodePath.lastIndexOf('.') + 1);
  }

  private record Migration(String source, String target) {
  }
}
