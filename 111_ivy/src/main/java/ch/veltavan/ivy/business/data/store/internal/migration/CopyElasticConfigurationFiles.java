/*
 * Migration task that carries the origin engine's elasticsearch/config/jvm.options over to the
 * target engine, overwriting the target copy. run first reads the target's ivy.yaml and stops when
 * an external Elasticsearch URL is set. It then checks that the origin file and the target config
 * directory exist. Finally it lets the client pick between the two versions through a
 * comment-aware diff before copying.
 */
package ch.veltavan.ivy.business.data.store.internal.migration;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngine;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.ivy.migration.restricted.FileChoice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Copies commented Elastic configuration files such as jvm.options from
 * '/elasticsearch/config' to a target server
 *
 */
public class CopyElasticConfigurationFiles implements MigrationTask
{
  public static final String JVM_OPTIONS = "jvm.options";

  @Override
  public String getDescription()
  {
    return "Copy Elasticsearch configuration files from '/elasticsearch/config' directory.";
  }

  @Override
  public int priority()
  {
    // Shares the value 9998 with the data-copy task in this package.
    return 9998;
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    // Always eligible; whether anything is copied is decided inside run.
    return true;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    var ivyYaml = engines.getTarget().getIvyYaml();
    var externalUrl = ivyYaml.get("Elasticsearch.ExternalServer.Url");
    if (externalUrl.isPresent())
    {
      client.log().skip("External Elasticsearch instance in charge at '" + externalUrl.get() +"'.");
      return;
    }

    Path relative = Path.of("elasticsearch", "config", JVM_OPTIONS);
    Path jvmOptsOrigin = getEsConfig(engines.getOrigin(), relative);
    if (!Files.exists(jvmOptsOrigin))
    {
      client.log().skip("No Elasticsearch configuration files found to copy: "+jvmOptsOrigin.toAbsolutePath());
      return;
    }    
    Path jvmOptsTarget = getEsConfig(engines.getTarget(), relative);
    // Only the parent directory must exist in the target; a missing target jvm.options is still
    // created by the copy.
    if (!Files.exists(jvmOptsTarget.getParent()))
    {
      client.log().skip("No Elasticsearch configuration files found in target: "+jvmOptsTarget.toAbsolutePath());
      return;
    }
    var choice = FileChoice.commentAwareDiff(engines, relative);
    // A returned target path means the target file is kept, so nothing is copied; any other choice
    // falls through to the overwrite.
    if (jvmOptsTarget.equals(client.choose(choice)))
    {
      client.log().skip("User decided to not copy Elasticsearch configuration files.");
      return;
    }
    client.log().copy(jvmOptsOrigin, jvmOptsTarget);
    Files.copy(jvmOptsOrigin, jvmOptsTarget, StandardCopyOption.REPLACE_EXISTING);
  }

  private static Path getEsConfig(MigrationEngine engine, Path relative)
  {
    return engine.getLocation().resolve(relative);
  }

}
