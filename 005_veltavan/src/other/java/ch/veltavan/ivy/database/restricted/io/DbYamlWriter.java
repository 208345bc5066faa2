/*
 * Writes one database entry into a YAML document under the Databases map. append adds a new named
 * entry, while update gets or creates the entry for a name. Both wrap the entry in a RelativeMap
 * that the setters write into. String setters skip null or blank values and the count setter skips
 * null, so only fields that are set appear.
 */
package ch.veltavan.ivy.database.restricted.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.database.restricted.io.DatabaseSerializer.Key;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class DbYamlWriter {

  private final RelativeMap db;

  private DbYamlWriter(NodeTuple client) {
    this.db = new RelativeMap(client);
  }

  /**
   * doc must be non-null and key non-empty; both are checked before the tree is touched.
   */
  public static DbYamlWriter append(YamlDoc doc, String key) {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotEmpty(key, "key");
    // The factory ignores its argument and always builds a new tuple pairing the key with an empty
    // map.
    var child = doc.mapBuilder().create(NodeKey.of(Key.DBS),
            unused -> YNode.tuple(key, YNode.map()));
    return new DbYamlWriter(child);
  }

  /**
   * Unlike append, this does no parameter checks and goes through createMap with the path
   * Databases, name.
   */
  public static DbYamlWriter update(YamlDoc doc, String name) {
    var client = doc.mapBuilder().createMap(NodeKey.of(Key.DBS, name));
    return new DbYamlWriter(client);
  }

  public void setURL(String uri) {
    setChild(Key.URL, uri);
  }

  public void setName(String name) {
    setChild(Key.NAME, name);
  }

  public void setIcon(String icon) {
    setChild(Key.ICON, icon);
  }

  public void setDriver(String driver) {
    setChild(Key.DRIVER, driver);
  }

  public void setUser(String user) {
    setChild(Key.USER_NAME, user);
  }

  public void setPassword(String passwordEncrypted) {
    setChild(Key.PASSWORD, passwordEncrypted);
  }

  /**
   * Only null is skipped; zero and negative counts are written as given.
   */
  public void setMaxConnections(Integer maxConnections) {
    if (maxConnections == null) {
      return;
    }
    db.setChild(Key.MAX_CONNECTIONS, YNode.scalar(maxConnections));
  }

  private void setChild(String key, String value) {
    // Values such as "", "  " or null leave no child, so an existing value under that key stays as
    // it was.
    if (StringUtils.isBlank(value)) {
      return;
    }
    db.setChild(key, YNode.scalar(value));
  }

  /**
   * Called for every entry, including those with an empty map; the map node is cast to
   * CollectionNode for setChildRemovable.
   */
  public void writeProperties(Map<String, String> props) {
    db.setChildRemovable(Key.PROPERTIES, (CollectionNode<?>) YNode.map(props));
  }

}
