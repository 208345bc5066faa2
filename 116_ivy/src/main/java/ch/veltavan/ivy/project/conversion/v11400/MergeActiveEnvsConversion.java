/*
 * Folds the active environment's configuration into the project's main config files. For a
 * non-default environment it looks in config/_<env> for four YAML files. Each one is loaded with
 * its counterpart in config and deep-merged with MapMerge so that environment values win, and the
 * result is written back to the main file. A missing folder, a missing environment file or empty
 * environment data is logged and skipped rather than treated as an error.
 */
package ch.veltavan.ivy.project.conversion.v11400;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;
import ch.veltavan.util.io.resource.FileResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;

public class MergeActiveEnvsConversion implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Merge ActiveEnvironment into main file for variables.yaml, rest-clients.yaml, webservice-clients.yaml and databases.yaml";
  }

  public int version()
  {
    return 114000;
  }

  @Override
  public void convert(ProjectConversionContext ctx)
  {
    ProjectConversionContext.EnvSupplier envSupplier = ctx.env();
    if (envSupplier.isDefault())
    {
      ctx.log().info("Active Environment is default. Nothing to merge.");
      return;
    }

    var env = envSupplier.env();
    ctx.log().info("Active Environment is " + env);
    Project project = ctx.project();
    var configFolder = project.fs().root().folder("config");
    if (!configFolder.exists())
    {
      ctx.log().info("Config folder does not exists. Nothing to merge.");
      return;
    }

    // Environment folders carry an underscore prefix, so the environment prod is read from
    // config/_prod.
    var envFolder = configFolder.folder("_"+env);
    if (!envFolder.exists())
    {
      ctx.log().info("Env folder for " + env + " does not exists. Nothing to merge.");
      return;
    }

    for (String file : List.of("rest-clients.yaml", "variables.yaml", "webservice-clients.yaml", "databases.yaml"))
    {
      var envFile = envFolder.file(file);
      if (!envFile.exists())
      {
        ctx.log().info("File " + file + " for env " + env + " does not exists. Nothing to merge.");
        continue;
      }
      var mainFile = configFolder.file(file);

      // A missing main file yields an empty map, so the merged result holds only the environment
      // entries.
      var mainData = dataOf(mainFile);
      var envData = dataOf(envFile);
      if (envData.isEmpty())
      {
        ctx.log().info("Env data is empty. Nothing to merge.");
        continue;
      }
      // The environment file stays in place; only the main file is rewritten.
      var result = new MapMerge(mainData, envData).merge();

      // Keys come out sorted because MapMerge returns a TreeMap.
      var newContent = yaml().dumpAsMap(result);

      try (var in = new ByteArrayInputStream(newContent.getBytes(StandardCharsets.UTF_8)))
      {
        mainFile.write().inputStream(in);
      }
      catch (IOException ex)
      {
        // A main file that cannot be written aborts the loop, so the files after it are not
        // merged.
        throw new RuntimeException("Could not save to " + mainFile, ex);
      }
    }
  }

  private static Map<String, Object> dataOf(FileResource file)
  {
    if (!file.exists())
    {
      return Map.of();
    }
    try (InputStream in = file.read().inputStream())
    {
      return readYaml(in);
    }
    catch (Exception ex)
    {
      // Parse failures end up here with the file name. This includes a top-level YAML value that
      // is not a map, which fails the cast in readYaml.
      throw new RuntimeException("Could not read file " + file, ex);
    }
  }

  private static Map<String, Object> readYaml(InputStream inputStream)
  {
    Object values = yaml().load(inputStream);
    if (values == null)
    {
      // An empty document loads as null and is treated as no data.
      return Map.of();
    }
    @SuppressWarnings("unchecked")
    Map<String, Object> stringObjects = (Map<String, Object>) values;
    return stringObjects;
  }
  
  private static final SafeYaml yaml()
  {
    // A new SafeYaml is built for each call. It accepts up to 33,554,432 code points (32 * 1024 *
    // 1024) and wraps dumped lines at 300 characters.
    final int CODE_POINT_LIMIT = 32 * 1024 * 1024;
    var loaderOptions = new LoaderOptions();
    loaderOptions.setCodePointLimit(CODE_POINT_LIMIT);
    var dumperOptions = new DumperOptions();
    dumperOptions.setWidth(300);
    return new SafeYaml(dumperOptions, loaderOptions);
  }  
}
