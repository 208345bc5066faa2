/*
 * File access for tests. The root is the server feature folder of a development checkout, the work
 * directory is a fresh temporary directory per instance, and configuration lives either in a
 * shared test folder or under work/config. clean() removes that state between tests and reloads
 * the configuration when the config folder was present.
 */
package ch.veltavan.ivy.config.restricted;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.config.internal.AbstractFileAccess;
import ch.veltavan.ivy.configuration.internal.Configuration;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Singleton
public class TstFileAccess extends AbstractFileAccess
{
  private static final String SERVER_FILE_FEATURE_ROOT = "ch.veltavan.ivy.server.file.feature/root";
  private static final String DEV_SERVER_ROOT_PATH = "../" + SERVER_FILE_FEATURE_ROOT;
  private static final String ALTERNATIVE_DEV_SERVER_ROOT_PATH =
          "../../workspace/" + SERVER_FILE_FEATURE_ROOT;
  private static final String CONFIG_DIRECTORY = "configuration";
  /**
   * Relative to the process working directory and read on each config() call; because it is
   * static, changing it affects every instance.
   */
  public static String testConfigDir = "testconfiguration";

  public TstFileAccess()
  {
    this(getFile());
  }

  public TstFileAccess(Path serverDir)
  {
    super(serverDir,
            serverDir.resolve(CONFIGURATION_DIRECTORY),
            toWorkDir());
  }

  /**
   * The second location is used without checking that it exists.
   */
  public static Path getFile()
  {
    var baseDir = Path.of(System.getProperty("user.dir"));
    var serverRoot = baseDir.resolve(DEV_SERVER_ROOT_PATH);
    if (!Files.exists(serverRoot))
    {
      serverRoot = baseDir.resolve(ALTERNATIVE_DEV_SERVER_ROOT_PATH);
    }
    return serverRoot;
  }

  /**
   * Replaces the configuration folder passed to the superclass, so getConfigurationFile and
   * getConfigurationFiles see this folder instead of root/configuration. The test folder is
   * returned as given, relative and not canonicalised.
   */
  @Override
  public Path config()
  {
    var testConfigFolder = Path.of(testConfigDir);
    if (Files.exists(testConfigFolder))
    {
      return testConfigFolder;
    }

    return getTemporaryConfigDirectory();
  }

  private Path getTemporaryConfigDirectory()
  {
    return work().resolve("config");
  }

  private static Path toWorkDir()
  {
    try
    {
      // A new directory for each instance, so separate instances do not share work files.
      return TemporaryDirectory.create()
              .prefix("ivy-tst-file-access-")
              .cleanAndDeleteOnExit()
              .toPath();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Cleans the configuration folder to prepare environment for unit tests.
   */
  public void clean()
  {
    // When the temporary config folder exists, the whole work directory is removed and the
    // configuration reloaded. Otherwise only the work directory is deleted and no reload happens.
    // The casts require the configuration instance to be Configuration.
    if (Files.exists(getTemporaryConfigDirectory()))
    {
      deleteTmpDirWithRetry();
      ((Configuration) IConfiguration.instance()).reload(false);
    }
    else
    {
      TemporaryDirectory.deleteOrThrowUnchecked(work());
    }
  }

  /**
   * Makes up to three attempts (i = 0, 1, 2), and a missing work directory counts as done. Each
   * attempt blocks until the configuration has reloaded, then deletes. After the third failure the
   * stack trace is printed and the method returns without throwing.
   */
  private void deleteTmpDirWithRetry()
  {
    int maxRetries = 2;
    for (int i = 0; i <= maxRetries; i++)
    {
      try
      {
        if (!Files.exists(work()))
          return;

        ((Configuration) IConfiguration.instance()).blockUntilReloaded();

        TemporaryDirectory.deleteOrThrow(work());
        break;
      }
      catch (Exception e)
      {
        if (i >= maxRetries)
        {
          e.printStackTrace();
          return;
        }
        Thread.yield();
      }
    }
  }
}
