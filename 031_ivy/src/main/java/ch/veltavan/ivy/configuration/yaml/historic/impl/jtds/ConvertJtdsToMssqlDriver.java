/*
 * Rewrites a jTDS system database URL into the Microsoft SQL Server JDBC form. convert reads
 * SystemDb.Url and leaves it alone unless it is a scalar starting with jdbc:jtds. It then removes
 * the old entry and appends a Url tuple with the converted value to the SystemDb map, which it
 * creates when needed.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.jtds;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.net.URI;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * In 11.3.14 we dropped the jtds driver in favour MSSQL
 */
public class ConvertJtdsToMssqlDriver implements YamlConverter
{
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("11.3.14");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    Optional<NodeTuple> node = yaml.findNode("SystemDb.Url");
    if (node.isEmpty()) {
      return;
    }
    
    if (!(node.get().getValueNode() instanceof ScalarNode scalarNode))
    {
      return;
    }
    String url = scalarNode.getValue();
    if (!url.startsWith("jdbc:jtds"))
    {
      return;
    }
    String newUrl = toMsqlSqlUri(url);
    yaml.removeNode("SystemDb.Url");
    
    
    MappingNode map = yaml.getOrCreateMap("SystemDb");
    ScalarNode urlKey = YNode.scalar("Url");
    NodeTuple updated = new NodeTuple(urlKey, YNode.scalar(newUrl));
    
    var existingValues = map.getValue();
    existingValues.add(updated);
    map.setValue(existingValues);
  }
  


  public static String toMsqlSqlUri(String jtdsUri)
  {
    var jtds = URI.create(jtdsUri.replace(":jtds:sqlserver", ""));
    var mssql = new StringBuilder("jdbc:sqlserver");
    mssql.append("://").append(jtds.getHost());
    // getPort returns -1 when the URL names no port, and the port is then omitted.
    if (jtds.getPort() != -1)
    {
      mssql.append(":").append(jtds.getPort());
    }
    var path = jtds.getPath();
    // An empty path or a bare slash adds no DatabaseName; otherwise the leading slash is dropped.
    if (path != null && path.length() > 1)
    {
      mssql.append(";DatabaseName=").append(path.substring(1));
    }
    return mssql.toString();
  }
}
