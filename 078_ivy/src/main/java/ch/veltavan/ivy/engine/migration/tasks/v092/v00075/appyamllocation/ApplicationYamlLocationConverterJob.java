/*
 * Relocates application app.yaml files into a per-application layout and renames the top-level
 * GlobalVariables key to Variables in each moved file. run first handles
 * configuration/app-<name>.yaml files: each moves to configuration/applications/<name>/app.yaml
 * and, when a database is available, is copied into one _<env> subfolder per environment of that
 * app. It then moves applications/<name>/app.yaml into a config subfolder. The key is rewritten in
 * place before each move, and failures are logged per file rather than thrown, so one bad file
 * does not stop the rest.
 */
package ch.veltavan.ivy.engine.migration.tasks.v092.v00075.appyamllocation;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ApplicationYamlLocationConverterJob implements MigrationTask
{
  @Override
  public int version()
  {
    return 75;
  }

  @Override
  public String name()
  {
    return "Move app yaml files to the sub-directory configuration/applications/{appName}/app.yaml";
  }

  @Override
  public String description()
  {
    return """
           Moves <code>app.yaml</code> for each application from <code>configuration/app-[name].yaml</code> to <code>configuration/applications/[name]/app.yaml</code>.<br/>
           Moves <code>app.yaml</code> for each application from <code>applications/[name]/app.yaml</code> to <code>applications/[name]/config/app.yaml</code>.<br/>
           Rename the key <code>GlobalVariables</code> to <code>Variables</code> in all <code>app.yaml</code>.
           """;
  }
  
  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).run();
  }
  
  /**
   * Shared state is set once in the constructor. apps and envs stay null when the context has no
   * database, and every later use of them sits behind the same database null check.
   */
  public static class Converter
  {
    private final MigrationContext ctx;
    private Path configFolder;
    private Path appRootDir;
    private MigrationContext.Apps apps;
    private MigrationContext.Envs envs;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
      if (ctx.db() != null)
      {
        this.apps = ctx.apps();
        this.envs = ctx.envs();   
      }
      configFolder = ctx.configWriter().configDir();
      appRootDir = ctx.configWriter().appDir();
    }

    private void run()
    {
      // Configuration files are handled first; a missing root folder makes either step log and
      // return without an error.
      moveConfigAppYamls();
      moveCustomAppYamls();
    }
    
    private void moveCustomAppYamls()
    {
      if (!Files.exists(appRootDir))
      {
        ctx.log().info("Skip: " + appRootDir.toAbsolutePath() + " does not exist, nothing to move.");
        return;
      }
      // Walking to depth 1 yields the resolved root and its direct children; only directories are
      // passed on, each treated as one application folder.
      try (Stream<Path> walker = Files.walk(appRootDir.toRealPath(), 1))
      {
        walker
          .filter(path -> Files.isDirectory(path))
          .filter(dir -> !dir.equals(appRootDir))
          .forEach(this::convertCustomAppYaml);
      }
      catch (IOException ex)
      {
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
      // Only the direct children of the resolved configuration folder are checked, and an
      // IOException from the walk ends this step with a warning.
      try (Stream<Path> walker = Files.walk(configFolder.toRealPath(), 1))
      {
        walker
          .filter(this::isAppYamlFile)
          .forEach(this::convertConfigurationAppYaml);
      }
      catch (IOException ex)
      {
        ctx.log().warn("Could not move app yaml files to new location", ex);
      }
    }

    private boolean isAppYamlFile(Path file)
    {
      var fileName = file.getFileName().toString();
      // For example app-shop.yaml matches, while app.yaml and app-shop.yml do not.
      if (fileName.startsWith("app-") && fileName.endsWith(".yaml"))
      {
        return true;
      }
      return false;
    }

    private void convertConfigurationAppYaml(Path file)
    {
      var fileName = file.getFileName().toString();
      // The app name is the text between the prefix and the suffix, so app-shop.yaml gives shop
      // and the target folder configuration/applications/shop.
      var appName = StringUtils.substringBetween(fileName, "app-", ".yaml");
      var appConfigs = configFolder
              .resolve("applications").
              resolve(appName);
      try
      {
        Files.createDirectories(appConfigs);
        
        renameGlobalVariableKey(file);
        var newAppYaml = appConfigs.resolve("app.yaml");
        ctx.log().info("Move " + file.toAbsolutePath() + " to " + newAppYaml.toAbsolutePath());
        // Files.move without options fails if the target app.yaml already exists. That exception
        // is caught below and the source file stays where it was, possibly already with its key
        // renamed.
        Files.move(file, newAppYaml);
        
        // Without a database the app and its environments cannot be looked up, so only the move is
        // done.
        if (ctx.db() == null)
        {
          return;
        }
        long appId = apps.idOf(appName);
        for (var env : envs.allOfApp(appId))
        {
          var envName = env.name();
          var envFolder = createEnvFolder(appName, envName);
          var envAppYaml = envFolder.resolve("app.yaml");
          ctx.log().info("Copy " + newAppYaml.toAbsolutePath() + " to " + envAppYaml.toAbsolutePath());
          // An existing copy is kept as is, so two environment names that differ only in case on a
          // case-insensitive file system share one file.
          if (Files.exists(envAppYaml))
          {
            ctx.log().info(envAppYaml.toAbsolutePath() + " already exists, propably copied before because there is an environment with the same name but different case (the windows file system is case in-sensitive");
          }
          else
          {
            try
            {
              Files.copy(newAppYaml, envAppYaml);
            }
            catch (IOException ex)
            {
              // A failed copy is logged and the loop goes on with the next environment.
              ctx.log().error("Could not copy  " + newAppYaml.toAbsolutePath() + " to " + envAppYaml.toAbsolutePath(), ex);
            }
          }
        }
      }
      catch (IOException ex)
      {
        ctx.log().error("Could not move " + fileName + " to new location" + appConfigs, ex);
      }
    }

    private Path createEnvFolder(String appName, String env) throws IOException
    {
      // For app shop and environment Dev this is configuration/applications/shop/_Dev.
      Path subPath = Path.of("applications", appName, "_"+env);
      Path path = configFolder.resolve(subPath);
      if (!Files.exists(path))
      {
        Files.createDirectories(path);
        ctx.log().info("Create directory " + path.toAbsolutePath());
      }
      return path;
    }

    /**
     * Folders without an app.yaml are skipped silently; for example applications/shop/app.yaml
     * ends up at applications/shop/config/app.yaml.
     */
    private void convertCustomAppYaml(Path path)
    {
      var appYaml = path.resolve("app.yaml");
      if (!Files.exists(appYaml))
      {
        return;
      }
      var newAppYamlLocation = path.resolve("config");
      try
      {
        // An existing config directory is reused; any failure leaves app.yaml in place and only
        // logs a warning.
        Files.createDirectories(newAppYamlLocation);
        renameGlobalVariableKey(appYaml);
        var newAppYaml = newAppYamlLocation.resolve("app.yaml");
        ctx.log().info("Move " + appYaml.toAbsolutePath() + " to " + newAppYaml.toAbsolutePath());
        Files.move(appYaml, newAppYaml);
      }
      catch (IOException ex)
      {
        ctx.log().warn("Could not move " + appYaml + " to new location" + newAppYamlLocation, ex);
      }
    }

    /**
     * Errors are only logged, so the caller still moves the file even when the key was not
     * renamed.
     */
    private void renameGlobalVariableKey(Path appYaml)
    {
      try
      {
        // Only a key at the start of a line is renamed, e.g. "GlobalVariables: {}" becomes
        // "Variables: {}". Indented keys are left alone. Lines are rejoined with \n, so the original
        // line endings and any final newline are not kept.
        var replacedLines = Files.readAllLines(appYaml).stream()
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
