/*
 * Moves application yaml files into per-application folders and renames their top-level
 * GlobalVariables key to Variables on the way. run hands off to Converter, which reads the config
 * and app root paths once from the context's config writer. It handles three sources in turn:
 * app-{name}.yaml files in the configuration folder, app.yaml in each directory under the app
 * root, and app.yaml in directories recorded in IWA_Application. I/O failures are logged per file
 * and do not stop the job.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ApplicationYamlLocationConverterJob extends DatabaseMigration
{
  public ApplicationYamlLocationConverterJob()
  {
    super("Move app yaml files to the sub-directory configuration/applications/{appName}/app.yaml");
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    new Converter(ctx).run();
  }


  @Override
  public int version()
  {
    return 75;
  }


  public static class Converter
  {
    private final DatabaseMigrationContext ctx;
    private Path configFolder;
    private Path appRootDir;

    private Converter(DatabaseMigrationContext ctx)
    {
      this.ctx = ctx;
      this.configFolder = ctx.configWriter().configDir();
      this.appRootDir = ctx.configWriter().appDir();
    }

    private void run() throws JobException
    {
      // Order matters: app directories under the app root are moved before the database ones. A
      // directory that appears in both therefore no longer holds app.yaml at the second pass, and
      // convertCustomAppYaml returns early.
      moveConfigAppYamls();
      moveCustomAppYamls();
      moveCustomAppYamlsInLegacyDbLocations();
    }

    private void moveCustomAppYamlsInLegacyDbLocations() throws JobException
    {
      if (ctx == null)
      {
        return;
      }
      // With no connection, the load returns an empty map, so this step does nothing.
      var dirs = loadApplicationFileDirsFromDb(ctx.connection(), ctx.log());
      dirs.values().forEach(this::convertCustomAppYaml);
    }

    private void moveCustomAppYamls()
    {
      if (!Files.exists(appRootDir))
      {
        ctx.log().info("Skip: " + appRootDir.toAbsolutePath() + " does not exist, nothing to move.");
        return;
      }
      // Depth 1 yields the root plus its direct children; only directories other than the root are
      // converted.
      try (var path = Files.walk(appRootDir.toRealPath(), 1))
      {
        path
                .filter(p -> Files.isDirectory(p))
                .filter(p -> !p.equals(appRootDir))
                .forEach(this::convertCustomAppYaml);
      }
      catch (IOException ex)
      {
        // A failing walk is logged rather than rethrown, so the database-location step still runs.
        ctx.log().error("Could not move custom app yaml files to new location", ex);
      }
    }

    private void moveConfigAppYamls()
    {
      if (!Files.exists(configFolder))
      {
        ctx.log().info("Skip: " + configFolder.toAbsolutePath() + " does not exist, nothing to move.");
        return;
      }
      try (var configFiles = Files.walk(configFolder.toRealPath(), 1))
      {
        configFiles
                .filter(this::isAppYamlFile)
                .forEach(this::convertConfigurationAppYaml);
      }
      catch (IOException e)
      {
        ctx.log().warn("Could not move app yaml files to new location", e);
      }
    }

    private boolean isAppYamlFile(Path file)
    {
      var fileName = file.getFileName().toString();
      // For example, "app-demo.yaml" matches, while "app.yaml" and "app-demo.yml" do not.
      if (fileName.startsWith("app-")
              && fileName.endsWith(".yaml"))
      {
        return true;
      }
      return false;
    }

    private void convertConfigurationAppYaml(Path file)
    {
      var fileName = file.getFileName().toString();
      // "app-demo.yaml" gives "demo", and the target becomes
      // configuration/applications/demo/app.yaml.
      var appName = StringUtils.substringBetween(fileName, "app-", ".yaml");
      var appConfigs = configFolder.resolve("applications").resolve(appName);
      try
      {
        Files.createDirectories(appConfigs);
        // The key is renamed in place before the move. A failed rename only logs a warning, so the
        // file is still moved.
        renameGlobalVariableKey(file);
        var newAppYaml = appConfigs.resolve("app.yaml");
        ctx.log().info("Move " + file.toAbsolutePath() + " to " + newAppYaml.toAbsolutePath());
        // Files.move without options fails if the target already exists; the IOException is logged
        // and the source stays in place.
        Files.move(file, newAppYaml);

        try
        {
          if (ctx.connection() == null)
          {
            // Without a database connection, no environment copies are made.
            return;
          }
          var envs = ConverterConfigUtil.envs(ctx, appName);
          for (var envName : envs)
          {
            // Each environment of the app gets its own copy, e.g. env "Prod" leads to
            // applications/demo/_Prod/app.yaml.
            var envFolder = createEnvFolder(appName, envName);
            var envAppYaml = envFolder.resolve("app.yaml");
            ctx.log().info("Copy " + newAppYaml.toAbsolutePath() + " to " + envAppYaml.toAbsolutePath());
            if (Files.exists(envAppYaml))
            {
              ctx.log().info(envAppYaml.toAbsolutePath() + " already exists, propably copied before because there is an environment with the same name but different case (the windows file system is case in-sensitive");
              // An existing copy is kept, since Files.copy without options would fail on it
              // anyway.
              continue;
            }
            try
            {
              Files.copy(newAppYaml, envAppYaml);
            }
            catch (IOException ex)
            {
              ctx.log().error("Could not copy  " + newAppYaml.toAbsolutePath() + " to " + envAppYaml.toAbsolutePath(), ex);
            }
          }
        }
        catch (JobException ex)
        {
          // This method is used as a method reference in forEach, so the checked JobException must
          // be wrapped.
          throw new RuntimeException(ex);
        }
      }
      catch (IOException ex)
      {
        ctx.log().error("Could not move " + fileName + " to new location" + appConfigs, ex);
      }
    }

    private Path createEnvFolder(String appName, String env) throws IOException
    {
        var path = Path.of("applications", appName, "_"+env);
        path = configFolder.resolve(path);
        if (!Files.exists(path))
        {
          Files.createDirectories(path);
          ctx.log().info("Create directory " + path.toAbsolutePath());
        }
        return path;

    }

    private void convertCustomAppYaml(Path path)
    {
      var appYaml = path.resolve("app.yaml");
      if (!Files.exists(appYaml))
      {
        return;
      }

      // Moves {dir}/app.yaml to {dir}/config/app.yaml.
      var newAppYamlLocation = path.resolve("config");
      try
      {
        // An existing config directory is reused; any failure is logged as a warning and app.yaml
        // is left where it is.
        Files.createDirectories(newAppYamlLocation);
        renameGlobalVariableKey(appYaml);
        var newAppYaml = newAppYamlLocation.resolve("app.yaml");
        ctx.log().info("Move " + appYaml.toAbsolutePath() + " to " + newAppYaml.toAbsolutePath());
        // As with the config-folder files, an existing config/app.yaml makes the move fail, and
        // the failure is only logged.
        Files.move(appYaml, newAppYaml);
      }
      catch (IOException ex)
      {
        ctx.log().warn("Could not move " + appYaml + " to new location" + newAppYamlLocation, ex);
      }
    }

    /**
     * Loads the file directories of the applications from the system database, keyed by application name.
     * Applications without a file directory are skipped.
     */
    public static Map<String, Path> loadApplicationFileDirsFromDb(Connection connection, JobLogger log) throws JobException
    {
      if (connection == null)
      {
        // A null connection yields an immutable empty map.
        return Map.of();
      }
      var dbApplicationDirs = new HashMap<String, Path>();
      var query = "SELECT Name, FileDirectory FROM IWA_Application";
      log.info(query);

      try (Statement stmt = connection.createStatement())
      {
        try (ResultSet result = stmt.executeQuery(query))
        {
          while (result.next())
          {
            var name = result.getString("Name");
            var dir = result.getString("FileDirectory");
            if (StringUtils.isNotEmpty(dir))
            {
              // Relative directories are made absolute against the working directory. When a name
              // occurs twice, the later row wins.
              var path = Path.of(dir).toAbsolutePath();
              dbApplicationDirs.put(name, path);
            }
          }
          log.info("Found " + dbApplicationDirs.size() + " applications with FileDirectory set in IWA_Application");
        }
      }
      catch (SQLException ex)
      {
        // SQL failures surface as JobException, which run propagates.
        throw new JobException(ex);
      }
      return dbApplicationDirs;
    }

    private void renameGlobalVariableKey(Path appYaml)
    {
      try
      {
        var lines = Files.readAllLines(appYaml);
        var replacedLines = lines.stream()
                .map(l -> l.replaceAll("^GlobalVariables:", "Variables:"))
                .collect(Collectors.joining("\n"));

        ctx.log().info("Rename key GlobalVariables to Variables in " + appYaml.toAbsolutePath());
        Files.writeString(appYaml, replacedLines);
      }
      catch (IOException ex)
      {
        ctx.log().warn("Couldn't rename GlobalVariable to Variable in '" + appYaml + "'", ex);
      }
    }
  }
}
