/*
 * Migration task that copies the bundled Elasticsearch data directory from the origin engine into
 * the target engine, but only for non-upgrade migrations. The DataPath setting is read from the
 * target's ivy.yaml and resolved against both engine locations, so it must be relative. The copy
 * happens only when no external server is configured, the origin directory exists and the target
 * path does not exist yet.
 */
package ch.veltavan.ivy.business.data.store.internal.migration;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Copies the DataPath directory to a target.
 *
 */
public class CopyElasticsearchData implements MigrationTask
{
  @Override
  public String getDescription()
  {
    return "Copy Elasticsearch data directory.";
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    return !migration.isUpgrade();
  }

  @Override
  public int priority()
  {
    return 9998;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    var ivyYaml = engines.getTarget().getIvyYaml();
    var externalUrl = ivyYaml.get("Elasticsearch.ExternalServer.Url");
    if (externalUrl.isPresent())
    {
      return;
    }

    Path dataPath = Paths.get(ivyYaml.getOrDefault("Elasticsearch.BundledServer.DataPath"));
    if (dataPath.isAbsolute())
    {
      client.log().skip("Elasticsarch data directory stored under an absolute path "+dataPath.toAbsolutePath());
      return;
    }

    Path originEs = engines.getOrigin().getLocation().resolve(dataPath);
    if (!Files.exists(originEs) || !Files.isDirectory(originEs))
    {
      client.log().skip("Elasticsearch data directory is empty "+dataPath.toAbsolutePath());
      return;
    }
    Path targetEs = engines.getTarget().getLocation().resolve(dataPath);
    // Any existing file or directory at the target path stops the task, so existing target data is
    // never merged or overwritten here.
    if (Files.exists(targetEs))
    {
      client.log().skip("Elasticsearch data directory in target is not empty "+dataPath.toAbsolutePath());
      return;
    }
    
    client.log().copy(originEs, dataPath);
    // Creates the target directory, including missing parents, before the tree is copied into it.
    Files.createDirectories(targetEs);
    FileUtils.copyDirectory(originEs.toFile(), targetEs.toFile());
  }

}
