/*
 * Picks the deployment options for an auto-deployed artifact by building an ordered list of
 * sources and taking the first one that yields options. The list holds a file beside the
 * deployment file, named after it with ".options" appended, then a "deploy.options" file inside
 * the archive or project directory, then a built-in default source. File sources validate their
 * content through ValidatedOptionsBuilder. A missing file or one that fails with IOException
 * yields nothing, so the next source is tried.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.config.ConfigFile;
import ch.veltavan.config.IConfig;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.Optional;
import java.util.stream.Collectors;

public class DeploymentOptionsFile
{
  private static final String OPTIONS = "options";
  private static final String OPTIONS_FILE_PREFIX = "deploy."+OPTIONS;

  /**
   * Reads the options from the auto-deployment file
   * @param deploymentFile deployment file. Might be compressed (iar) or expanded (directory)
   * @param zipOrProjectDirectory eclipse project directory or iar file
   * @return the options, never <code>null</code>
   */
  static DeploymentOptions readDeploymentOptions(Path deploymentFile, Path zipOrProjectDirectory)
  {
    // The stream is lazy, so sources after the first one that yields options are never read. The
    // default source at the end makes the final get() succeed. An IllegalArgumentException from
    // validating a file still propagates to the caller.
    return findDeploymentOptions(deploymentFile, zipOrProjectDirectory)
            .stream()
            .map(DeployOptionsSource::read)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst().get();
  }

  static LinkedList<DeployOptionsSource> findDeploymentOptions(Path deploymentFile,
          Path zipOrProjectDirectory)
  {
    // the specific defined options have precedence
    var sources = getConfig(deploymentFile, zipOrProjectDirectory).stream()
            .<DeployOptionsSource>map(FileSource::new)
            .collect(Collectors.toCollection(LinkedList::new));

    // enable no-config deployment
    sources.add(DeployOptionsSource.create("default", () -> Optional.of(DeploymentOptions.DEFAULT)));
    return sources;
  }

  static class FileSource implements DeployOptionsSource
  {
    private static final Logger LOGGER = Logger.getLogger(FileSource.class);

    private final ConfigFile file;

    private FileSource(ConfigFile file)
    {
      this.file = file;
    }

    @Override
    public String name()
    {
      return file.toString();
    }

    @Override
    public Optional<DeploymentOptions> read()
    {
      try
      {
        // A missing file is not an error: it yields empty so the next source in the list is tried.
        if (file.exists())
        {
          IConfig config = DeploymentOptionsFile.readConfig(file);
          return Optional.of(new ValidatedOptionsBuilder(config).toDeploymentOptions());
        }
      }
      catch (IOException ex)
      {
        // log and continue with the next options source
        LOGGER.warn("Failed to read deploy option file "+file, ex);
      }
      return Optional.empty();
    }
  }

  private static LinkedList<ConfigFile> getConfig(Path deploymentFile, Path zipOrProjectDirectory)
  {
    var files = new LinkedList<ConfigFile>();

    var specificOpts = new ConfigFile(deploymentFile.getParent(), getOptionsFilePrefix(deploymentFile));
    files.add(specificOpts);

    var packedOpts = new ConfigFile(zipOrProjectDirectory, OPTIONS_FILE_PREFIX);
    files.add(packedOpts);

    return files;
  }

  /**
   * The match is on the file name prefix only. For app.iar, both app.iar.options and
   * app.iar.options.yaml match, while app.options does not.
   */
  static boolean isOptionsFile(Path deploymentFile, Path optionsFilePath)
  {
    String optionsFilePrefix = getOptionsFilePrefix(deploymentFile);
    return optionsFilePath.getFileName().toString().startsWith(optionsFilePrefix);
  }

  @SuppressWarnings("javadoc")
  public static String getOptionsFilePrefix(Path deploymentFile)
  {
    // Example: for a deployment file /deploy/app.iar the prefix is app.iar.options.
    return deploymentFile.getFileName()+"."+OPTIONS;
  }

  static IConfig readConfig(ConfigFile configFile) throws IOException
  {
    // Returns null when the file is absent. FileSource checks existence before calling, so it does
    // not hand null to ValidatedOptionsBuilder.
    if (configFile.exists())
    {
      return configFile.readAsConfig();
    }
    return null;
  }

}
