/*
 * Migration step that folds Frontend.HostName, Frontend.Protocol and Frontend.Port from ivy.yaml
 * into a single BaseUrl entry and then removes the Frontend section. run() only fetches the target
 * configuration and delegates to the static migrate(), which can also be called directly with any
 * IConfiguration. It applies when the migration path passes 9.2.0. It does nothing if BaseUrl
 * already exists or no host is configured.
 */
package ch.veltavan.ivy.webserver.internal.migration;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;

import org.apache.commons.lang3.StringUtils;

public class BaseUrlMigrationTask implements MigrationTask
{

  private static final String BASE_URL = "BaseUrl";
  private static final String HOST = "Frontend.HostName";
  private static final String PROTOCOL = "Frontend.Protocol";
  private static final String PORT = "Frontend.Port";

  @Override
  public String getDescription()
  {
    return "Combine WebServer Frontend configurations (Host, Protocol and Post) into BaseUrl.";
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    return migration.upgradePassing("9.2.0");
  }

  @Override
  public int priority()
  {
    return 9999;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    var ivyYaml = engines.getTarget().getIvyYaml();
    migrate(ivyYaml, client);
  }

  public static void migrate(IConfiguration ivyYaml, MigrationClient client)
  {
    // An existing BaseUrl wins, and the Frontend entries are left as they are.
    if (ivyYaml.get(BASE_URL).isPresent())
    {
      client.log().skip("'" + BASE_URL + "' already set in 'ivy.yaml'.");
      return;
    }
    if (!ivyYaml.get(HOST).isPresent())
    {
      client.log().skip("'" + HOST + "' not set in 'ivy.yaml'.");
      return;
    }
    // Host is known to be present; protocol and port may be missing and then become empty strings.
    var host = ivyYaml.get(HOST).orElse("");
    var protocol = ivyYaml.get(PROTOCOL).orElse("");
    var port = ivyYaml.get(PORT).orElse("");

    var newProtocol = protocol;
    // Without a protocol it is inferred from the port: "443" gives https, and any other value,
    // including empty, gives http.
    if (StringUtils.isEmpty(newProtocol))
    {
      // default
      if ("443".equals(port))
      {
        newProtocol = "https";
      }
      else
      {
        newProtocol = "http";
      }
    }

    var newPort = port;
    // Default ports are dropped. The protocol check ignores case, but the port must match exactly,
    // so "HTTPS" with "443" loses its port.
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
      // A port "8080" becomes ":8080"; a port already written as ":8080" is kept unchanged.
      newPort = StringUtils.prependIfMissing(newPort, ":");
    }

    newProtocol = StringUtils.appendIfMissing(newProtocol, "://");
    var baseUrl = newProtocol + host + newPort;

    // The original values are logged next to the result, so empty inputs show up as ''.
    client.log().info("Combine WebServer frontend configurations "
            + "protocol='"+ protocol + "', host='" + host + "' and port='" + port + "'"
            + " into BaseUrl='" + baseUrl + "' in 'ivy.yaml'.");

    ivyYaml.set(BASE_URL, baseUrl);
    // The whole Frontend subtree is removed, including any keys under it other than the three read
    // here.
    ivyYaml.remove("Frontend");
  }
}
