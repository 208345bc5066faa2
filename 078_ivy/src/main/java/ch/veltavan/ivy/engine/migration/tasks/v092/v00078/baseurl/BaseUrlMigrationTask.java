/*
 * Replaces the Frontend.HostName, Frontend.Protocol and Frontend.Port settings of the system
 * config with one BaseUrl built from them, then deletes the Frontend section. The task skips when
 * BaseUrl already holds a non-default value, or when no host is set. A missing protocol is
 * inferred from the port, and a port that matches its protocol's default is left out of the URL.
 */
package ch.veltavan.ivy.engine.migration.tasks.v092.v00078.baseurl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import org.apache.commons.lang3.StringUtils;

public class BaseUrlMigrationTask implements MigrationTask
{

  private static final String BASE_URL = "BaseUrl";
  private static final String HOST = "Frontend.HostName";
  private static final String PROTOCOL = "Frontend.Protocol";
  private static final String PORT = "Frontend.Port";

  @Override
  public String name()
  {
    return "Rewrite WebServer Frontend configuration in ivy.yaml";
  }

  @Override
  public String description()
  {
    return "Converting the configuration <code>Frontend.HostName</code>, <code>Frontend.Protocol</code> and <code>Frontend.Port</code> to <code>BaseUrl</code> in <code>ivy.yaml</code>.";
  }

  @Override
  public int version()
  {
    return 78;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    IConfiguration ivyYaml = ctx.configWriter().systemConfig();

    // BaseUrl being present is not enough to skip, because a value that is only the default still
    // lets the migration run.
    if (ivyYaml.get(BASE_URL).isPresent() && !ivyYaml.getProperty(BASE_URL).get().isDefault())
    {
      ctx.log().skip("'"+BASE_URL +"' already set in 'ivy.yaml'.");
      return;
    }
    if (!ivyYaml.get(HOST).isPresent())
    {
      ctx.log().skip("'"+HOST+"' not set in 'ivy.yaml'.");
      return;
    }

    var host = ivyYaml.get(HOST).orElse("");
    var protocol = ivyYaml.get(PROTOCOL).orElse("");
    var port = ivyYaml.get(PORT).orElse("");

    var newProtocol = protocol;
    // With no protocol, port 443 gives https, and any other port or no port gives http.
    if (StringUtils.isEmpty(newProtocol))
    {
      var isHttps = "443".equals(port);
      if (isHttps)
      {
        newProtocol = "https";
      }
      else
      {
        newProtocol = "http";
      }
    }
    var newPort = port;
    // Default ports are dropped: http with 80 or https with 443 leaves newPort empty, so the URL
    // has no port part.
    if ("http".equalsIgnoreCase(newProtocol) && "80".equals(port))
    {
      newPort = "";
    }
    else if ("https".equalsIgnoreCase(newProtocol) && "443".equals(port))
    {
      newPort = "";
    }
    if (StringUtils.isNotEmpty(newPort))
    {
      newPort = StringUtils.prependIfMissing(newPort, ":");
    }
    // appendIfMissing keeps a stored protocol that already ends in :// from getting the separator
    // twice.
    newProtocol = StringUtils.appendIfMissing(newProtocol, "://");
    var baseUrl = newProtocol + host + newPort;

    ctx.log().info(
      "Combine WebServer frontend configurations protocol='"+protocol+"', "+
      "host='"+host+"' and port='"+port+"' into BaseUrl='"+baseUrl+"' in 'ivy.yaml'.");

    ivyYaml.set(BASE_URL, baseUrl);
    // Removing Frontend only after the three values were read and BaseUrl was set keeps the old
    // settings until their replacement exists.
    ivyYaml.remove("Frontend");
  }
}
