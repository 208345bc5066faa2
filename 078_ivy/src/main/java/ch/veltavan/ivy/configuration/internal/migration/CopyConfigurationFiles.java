/*
 * Copies files from the origin engine's 'configuration' directory into the target engine's
 * 'configuration' directory during a migration. run makes two passes through a shared Copier: one
 * over the files directly inside 'configuration', and one over the whole 'applications' subtree.
 * For each regular file, Copier works out the target name, renaming it through CONFIG_REMAP when
 * the migration passes the remap's version. It then offers the client a comment-aware diff choice
 * and copies the file, overwriting any existing one, only when the client picks the source file.
 */
package ch.veltavan.ivy.configuration.internal.migration;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.ivy.migration.restricted.FileChoice;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

public class CopyConfigurationFiles implements MigrationTask
{
  private static final String CONFIGURATION = "configuration";
  /**
   * Remaps are tried in order and the first match wins. Each one compares its 'from' name
   * case-insensitively against the path relative to the walked directory, so 'JGroups.xml' also
   * becomes 'jgroups3.xml' once the upgrade passes 9.3.0.
   */
  private static List<ConfigRemap> CONFIG_REMAP = List.of(
          new ConfigRemap("9.3.0", "jgroups.xml", "jgroups3.xml"),
          new ConfigRemap("9.3.0", "ivy.cache.properties", "ivy.cache.lts8.properties")
  );

  @Override
  public String getDescription()
  {
    return "Copy configuration files from '"+CONFIGURATION+"' directory.";
  }

  @Override
  public int priority()
  {
    // Runs after tasks with a priority of 9999.
    return 10000;
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    return true;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws IOException
  {
    Path sourceConfig = engines.getOrigin().getLocation().resolve(CONFIGURATION);
    Path targetConfig = engines.getTarget().getLocation().resolve(CONFIGURATION);
    Copier copier = new Copier(engines, client);
    // A depth of 1 reaches only the direct entries of 'configuration', so every subdirectory is
    // skipped except 'applications', which this second call walks to unlimited depth.
    copier.copy(sourceConfig, targetConfig, 1, "");
    copier.copy(sourceConfig, targetConfig, Integer.MAX_VALUE, "applications");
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

    private void copy(Path sourceConfig, Path targetConfig, int depth, String relative) throws IOException
    {
      // Resolving "" gives back the same path, so the first pass walks 'configuration' itself. A
      // missing source directory produces no copies and no log entry.
      sourceConfig = sourceConfig.resolve(relative);
      if (!Files.exists(sourceConfig))
      {
        return;
      }
      targetConfig = targetConfig.resolve(relative);
      // try-with-resources closes the walk stream, which holds open directory handles.
      // FOLLOW_LINKS makes the walk descend into directories that are reached through symbolic
      // links.
      try (Stream<Path> walk = Files.walk(sourceConfig, depth, FileVisitOption.FOLLOW_LINKS))
      {
        for (Path config : (Iterable<Path>)walk::iterator)
        {
          if (Files.isDirectory(config))
          {
            // Directories are never copied as entries; target directories are created on demand in
            // doCopy.
            continue;
          }
          copy(sourceConfig, targetConfig, relative, config);
        }
      }
    }

    private void copy(Path sourceConfig, Path targetConfig, String relative, Path file) throws IOException
    {
      // This is the display path 'configuration/<relative>', for example
      // 'configuration/applications', and it prefixes the names used in the diff choice and the
      // log.
      Path parent = Path.of(CONFIGURATION).resolve(relative);
      Path relativeConfigSource = sourceConfig.relativize(file);
      Path relativeConfigTarget = mapToTarget(relativeConfigSource);
      FileChoice choice = FileChoice.commentAwareDiff(engines, parent.resolve(relativeConfigSource), parent.resolve(relativeConfigTarget));
      // choose returns a path, and only an answer equal to this source file triggers the copy; any
      // other answer leaves the target untouched.
      if (file.equals(client.choose(choice)))
      {
        Path targetPath = targetConfig.resolve(relativeConfigTarget);
        client.log().copy(file, parent.resolve(relativeConfigTarget));
        doCopy(file, targetPath);
      }
    }

    /**
     * Returns the remapped 'to' name as a fresh path in the remap's own casing, or the unchanged
     * relative path when no remap matches.
     */
    private Path mapToTarget(Path relativeConfigSource)
    {
      return CONFIG_REMAP.stream()
              .filter(mapping -> mapping.matches(relativeConfigSource, engines.getPath()))
              .findFirst()
              .map(mapping -> Path.of(mapping.to))
              .orElse(relativeConfigSource);
    }

    private void doCopy(Path file, Path targetPath) throws IOException
    {
      if (!Files.isDirectory(targetPath.getParent()))
      {
        // Nested application folders may not exist yet in the target, so they are created before
        // the copy; REPLACE_EXISTING then overwrites any file already there.
        Files.createDirectories(targetPath.getParent());
      }
      Files.copy(file, targetPath, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static class ConfigRemap
  {
    private final String from;
    private final String to;
    private final String onVersion;

    public ConfigRemap(String onVersion, String from, String to)
    {
      this.from = from;
      this.to = to;
      this.onVersion = onVersion;
    }

    public boolean matches(Path sourceFile, MigrationPath migration)
    {
      // A remap applies only when both conditions hold: the migration passes its version and the
      // name matches.
      if (migration.upgradePassing(onVersion) && sourceFile.toString().equalsIgnoreCase(from))
      {
        return true;
      }
      return false;
    }
  }


}
