/*
 * Folds each app's active environment back into the app's main configuration. When an app's
 * ActiveEnvironment is set to something other than blank or Default, the environment's YAML file
 * is read and each leaf value is written into the main app configuration under its nested key
 * path. The file is then deleted, the remaining files of the environment folder are copied one
 * level up with overwrite, and the folder is deleted. Failed deletes and rejected values are
 * logged and the migration continues, while failed reads, listings and copies throw a
 * RuntimeException.
 */
package ch.veltavan.ivy.engine.migration.tasks.v111.v00119.mergeenv;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;

/**
 * Merges The files from an active environment to the default environment.
 *
 */
public class MergeToDefaultEnvironment implements MigrationTask
{
  private static final ConfigKey ACTIVE_ENVIRONMENT = ConfigKey.create("ActiveEnvironment");

  @Override
  public String name()
  {
    return "Merge active environment into app.yaml";
  }

  @Override
  public String description()
  {
    return """
   Removes environment configurations from the active environment in <code>configuration/applications/<APP>/_<ENV></code>
   and merges the current active environment into the <code>configuration/applications/<APP>/app.yaml</code>.
   It will remove the key <code>ActiveEnvironment<code> from the <code>app.yaml</code>.
""";
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).run();
  }

  @Override
  public int version()
  {
    return 119;
  }

  /**
   * Keeps the migration context and its config writer for one pass over all apps.
   */
  private static final class Converter
  {
    private final MigrationContext ctx;
    private final ConfigWriter configWriter;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
      this.configWriter = ctx.configWriter();
    }

    private void run()
    {
      for (var app : ctx.apps().all())
      {
        convert(app);
      }
    }

    private void convert(MigrationContext.App app)
    {
      IConfiguration mainConfig = configWriter.getAppConfig(app.name());
      var activeEnv = mainConfig.get(ACTIVE_ENVIRONMENT).orElse(null);
      // The comparison ignores case, so 'default' or 'DEFAULT' also count as nothing to convert.
      if (activeEnv == null || activeEnv.isBlank() || "Default".equalsIgnoreCase(activeEnv))
      {
        ctx.log().skip("Active Environment of " + app + " is set to " + activeEnv + ". Nothing to convert.");
        return;
      }
      var envAppYaml = configWriter.appYaml(app.name(), activeEnv);
      if (!Files.exists(envAppYaml))
      {
        ctx.log().skip(envAppYaml + " does not exist. Nothing to convert.");
        return;
      }
      // Values are read and written before anything is deleted, so a read failure leaves the
      // environment files untouched.
      Map<String, Object> values;
      try (var in = Files.newInputStream(envAppYaml))
      {
        values = readYaml(in);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Could not load " + envAppYaml, ex);
      }
      write(app, mainConfig, values, null);

      try
      {
        ctx.log().info("Delete " + envAppYaml);
        Files.delete(envAppYaml);
      }
      catch (IOException ex)
      {
        ctx.log().error("Could not delete file " + envAppYaml + ". Continue.", ex);
      }
      var envFolder = envAppYaml.getParent();
      // The walk includes the environment folder itself and follows symbolic links; skip filters
      // out every directory and the environment YAML.
      try (Stream<Path> files = Files.walk(envFolder, FileVisitOption.FOLLOW_LINKS))
      {
        Iterator<Path> iterator = files.iterator();
        while (iterator.hasNext())
        {
          var path = iterator.next();
          if (skip(path, envAppYaml))
          {
            continue;
          }
          // Files land in the parent of the environment folder. For example,
          // '_prod/images/logo.png' becomes 'images/logo.png' beside the '_prod' folder and
          // replaces any file with that name.
          copy(envFolder, envFolder.getParent(), path);
        }
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Can not list files in " + envFolder, ex);
      }
      ctx.log().info("Delete " + envFolder);
      try
      {
        PathUtils.delete(envFolder);
      }
      catch (RuntimeException ex)
      {
        ctx.log().error("Could not delete directory " + envFolder + ". Continue.", ex);
      }
    }

    /**
     * Flattens the nested YAML map into config keys. For {Variables: {x: 1}}, the prefix starts as
     * null, key Variables is created and passed down by recursion, and Variables.x is set to 1.
     * Any value that is not a map, lists included, is set as one value. An exception on one value
     * is logged, and the remaining values are still written.
     */
    private void write(MigrationContext.App app, IConfiguration mainConfig, Map<String, Object> values, ConfigKey prefix)
    {
      for (var entry : values.entrySet())
      {
        var key = entry.getKey();
        var value = entry.getValue();
        ConfigKey newPrefix = prefix;
        if (prefix == null)
        {
          newPrefix = ConfigKey.create(key);
        }
        else
        {
          newPrefix = newPrefix.append(key);
        }
        if (value instanceof Map<?, ?>)
        {
          var newValues = (Map<String, Object>) value;
          write(app, mainConfig, newValues, newPrefix);
        }
        else
        {
          try
          {
            ctx.log().info("Set " + newPrefix.unquoted() + "=" + value + " in app.yaml of " + app);
            mainConfig.set(newPrefix, value);
          }
          catch (Exception ex)
          {
            ctx.log().error(
                    "Ignore " + newPrefix.unquoted() + "=" + value + " while migrating in app.yaml of " + app, ex);
          }
        }
      }
    }

    private boolean skip(Path path, Path envAppYaml)
    {
      if (Files.isDirectory(path))
      {
        // later resolved by copy files
        return true;
      }
      // The environment YAML is excluded here in case its deletion above failed, so it is never
      // copied into the parent folder.
      if (envAppYaml.equals(path))
      {
        return true;
      }
      return false;
    }

    private void copy(Path envFolder, Path appFolder, Path file)
    {
      var relative = envFolder.relativize(file);
      var newFile = appFolder.resolve(relative);
      ctx.log().copy(file, newFile);
      try
      {
        Files.createDirectories(newFile.getParent());
        Files.copy(file, newFile, StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Could not copy " + file + " to " + newFile);
      }
    }
  }

  private static Map<String, Object> readYaml(InputStream inputStream)
  {
    Object values = yaml().load(inputStream);
    // An empty document loads as null. The empty map makes write do nothing, while the environment
    // files are still moved and deleted.
    if (values == null)
    {
      return Map.of();
    }
    return (Map<String, Object>)values;
  }

  private static final SafeYaml yaml()
  {
    // 32 * 1024 * 1024 allows up to 33,554,432 code points per loaded document, and the dump width
    // of 300 only controls how output lines wrap.
    var CODE_POINT_LIMIT = 32 * 1024 * 1024;
    var loaderOptions = new LoaderOptions();
    loaderOptions.setCodePointLimit(CODE_POINT_LIMIT);

    var dumperOptions = new DumperOptions();
    dumperOptions.setWidth(300);

    return new SafeYaml(dumperOptions, loaderOptions);
  }

}
