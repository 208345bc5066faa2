/*
 * Writes one database configuration entry into a YAML document under the Databases map. append
 * builds a new named entry, while update obtains the map at the Databases/name path. Both wrap
 * that entry in a RelativeMap, and the setters then add children to it. Blank strings and a null
 * pool size write nothing, so unset values produce no keys.
 */
package ch.veltavan.ivy.database.restricted.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class DbYamlWriter
{

  private final RelativeMap db;

  private DbYamlWriter(NodeTuple client)
  {
    this.db = new RelativeMap(client );
  }

  public static DbYamlWriter append(YamlDoc doc, String name)
  {
    API.checkParameterNotNull(doc, "doc");
    // A null or empty name is rejected before any node is created.
    API.checkParameterNotEmpty(name, "name");

    // The id given to the factory is not used; the new tuple is keyed by name and holds an empty
    // map.
    var child = doc.mapBuilder().create(NodeKey.of(DatabaseSerializer.Key.DBS), id -> YNode.tuple(name, YNode.map()));
    return new DbYamlWriter(child);
  }

  public static DbYamlWriter update(YamlDoc doc, String name)
  {
    // Addresses the entry by the path Databases then name, unlike append, which builds a fresh
    // tuple.
    var client = doc.mapBuilder().createMap(NodeKey.of(DatabaseSerializer.Key.DBS, name));
    return new DbYamlWriter(client);
  }

  public void setURL(String uri)
  {
    setChild(DatabaseSerializer.Key.URL, uri);
  }

  public void setIcon(String icon)
  {
    setChild(DatabaseSerializer.Key.ICON, icon);
  }

  public void setDriver(String driver)
  {
    setChild(DatabaseSerializer.Key.DRIVER, driver);
  }

  public void setUser(String user)
  {
    setChild(DatabaseSerializer.Key.USER_NAME, user);
  }

  public void setPassword(String passwordEncrypted)
  {
    setChild(DatabaseSerializer.Key.PASSWORD, passwordEncrypted);
  }

  public void setMaxConnections(Integer maxConnections)
  {
    if (maxConnections == null)
    {
      return;
    }
    // Written as a scalar of the Integer, e.g. 20, not through the string check in setChild.
    db.setChild(DatabaseSerializer.Key.MAX_CONNECTIONS, YNode.scalar(maxConnections));
  }

  private void setChild(String key, String value)
  {
    // isBlank covers null, empty and whitespace-only values such as "  ".
    if (StringUtils.isBlank(value))
    {
      return;
    }
    db.setChild(key, YNode.scalar(value));
  }

  public void writeProperties(Map<String, String> props)
  {
    // Properties is the only key written with setChildRemovable, and the whole map becomes one
    // YAML map node.
    db.setChildRemovable(DatabaseSerializer.Key.PROPERTIES, YNode.map(props));
  }

}
