/*
 * Copies 'context.xml' from 'webapps/ivy/META-INF' and 'web.xml' from 'webapps/ivy/WEB-INF' of the
 * origin engine into the target engine's 'configuration' folder, for upgrades that cross 9.1.0.
 * For each file that exists, the client gets a comment-aware diff between the origin and target
 * copies. Choosing the target path keeps the target, and any other answer copies the origin file
 * over it.
 */
package ch.veltavan.ivy.configuration.internal.migration;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.ivy.migration.restricted.FileChoice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class MoveWebConfigurationFiles implements MigrationTask
{

  @Override
  public String getDescription()
  {
    return "Copy 'context.xml' and 'web.xml' to the 'configuration' folder.";
  }

  @Override
  public int priority()
  {
    return 9999;
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    return migration.upgradePassing("9.1.0");
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws IOException
  {
    // Each call works on its own file, and Copier keeps no state apart from engines and client, so
    // the two runs are independent.
    new Copier(engines, client).run(Path.of("webapps","ivy","META-INF"), "context.xml");
    new Copier(engines, client).run(Path.of("webapps","ivy","WEB-INF"), "web.xml");
  }

  private static class Copier
  {
    private final MigrationEngines engines;
    private final MigrationClient client;

    private Copier(MigrationEngines engines, MigrationClient client)
    {
      this.engines = engines;
      this.client = client;
    }

    private void run(Path relativeFolderOrigin, String filename) throws IOException
    {
      Path relativeFolderTarget = Path.of("configuration");
      Path relativeFileTarget = relativeFolderTarget.resolve(filename);
      // The relative paths feed the diff choice, while the absolute paths are used for the
      // existence check, the log and the copy.
      Path relativeFileOrigin = relativeFolderOrigin.resolve(filename);
      Path absoluteFolderTarget = engines.getTarget().getLocation().resolve(relativeFolderTarget);
      Path absoluteFolderOrigin = engines.getOrigin().getLocation().resolve(relativeFolderOrigin);
      Path absoluteFileOrigin = absoluteFolderOrigin.resolve(filename);
      // With NOFOLLOW_LINKS a symbolic link counts as present even if its target is missing.
      if (Files.exists(absoluteFileOrigin, LinkOption.NOFOLLOW_LINKS))
      {
        // The target keeps the origin's file name, for example '<target>/configuration/web.xml'.
        Path absoluteFileTarget = absoluteFolderTarget.resolve(absoluteFileOrigin.getFileName());
        FileChoice choice = FileChoice.commentAwareDiff(engines, relativeFileOrigin, relativeFileTarget);
        // Unlike CopyConfigurationFiles, here the answer that matches the target path skips the
        // copy, and every other answer copies.
        if (absoluteFileTarget.equals(client.choose(choice)))
        {
          client.log().skip("User decided to not copy "+filename+".");
        }
        else
        {
          client.log().copy(absoluteFileOrigin, absoluteFileTarget);
          Files.copy(absoluteFileOrigin, absoluteFileTarget, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      else
      {
        // A missing origin file is logged with its absolute path and is not treated as an error.
        client.log().skip(absoluteFileOrigin.toAbsolutePath()+" does not exist.");
      }
    }
  }

}
