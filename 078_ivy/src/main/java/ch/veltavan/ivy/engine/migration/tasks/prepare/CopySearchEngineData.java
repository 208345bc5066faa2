/*
 * Copies the bundled search engine's data directory from the origin engine to the same relative
 * path in the target engine, using values from the system configuration. It returns without any
 * log entry when an external server URL is set to a non-default value. It skips with a log entry
 * when the data path is absolute, when the path is not an existing directory in the origin, or
 * when the path already exists in the target.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

public class CopySearchEngineData implements MigrationTask
{

  @Override
  public String name()
  {
   return "Copy Search Engine data";
  }

  @Override
  public String description()
  {
    return "Copy Search Engine <code>data</code> directory.";
  }

  @Override
  public Stage stage()
  {
    return MigrationTask.Stage.PREPRATION;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun()
  {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

  @Override
  public int version()
  {
    return 3;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    IConfiguration ivyYaml = ctx.configWriter().systemConfig();
    String key = "SearchEngine.ExternalServer.Url";
    Optional<String> externalUrl = ivyYaml.get(key);
    // An explicitly configured external server leaves no bundled data to copy, so this return
    // writes nothing to the log.
    if (externalUrl.isPresent() && !ivyYaml.getProperty(key).get().isDefault())
    {
      return;
    }
    Path dataPath = Paths.get(ivyYaml.getOrDefault("SearchEngine.BundledServer.DataPath"));
    if (dataPath.isAbsolute())
    {
      ctx.log().skip("SearchEngine data directory stored under an absolute path " + dataPath.toAbsolutePath());
      return;
    }
    Path originEs = ctx.engines().origin().location().resolve(dataPath);
    // The origin path must both exist and be a directory, otherwise there is nothing to copy.
    if (!Files.exists(originEs) || !Files.isDirectory(originEs))
    {
      ctx.log().skip("SearchEngine data directory is empty " + dataPath.toAbsolutePath());
      return;
    }
    Path targetEs = ctx.engines().target().location().resolve(dataPath);
    // Any existing target path, even an empty directory, stops the copy, so nothing already in the
    // target is overwritten.
    if (Files.exists(targetEs))
    {
      ctx.log().skip("SearchEngine data directory in target is not empty " + dataPath.toAbsolutePath());
      return;
    }
    ctx.log().copy(originEs, dataPath);
    try
    {
      // Creates the target directory and its parents before the contents are copied into it, and a
      // failure here aborts the task.
      Files.createDirectories(targetEs);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    PathUtils.copyDirectory(originEs, targetEs);
  }

}
