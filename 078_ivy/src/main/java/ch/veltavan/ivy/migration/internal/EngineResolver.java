/*
 * Reads an engine's version from the name of a jar in its system/plugins folder. Failures are
 * reported as unchecked RuntimeExceptions with the folder or file name in the message.
 */
package ch.veltavan.ivy.migration.internal;

import ch.veltavan.ivy.migration.EngineVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class EngineResolver
{
  /**
   * identifies the version of engine located on this directory
   * <p>
   * throws {@link RuntimeException} if this is NOT an engine
   * 
   * @param engineDir
   * @return the engines version
   */
  public static EngineVersion identify(Path engineDir)
  {
    try
    {
      var plugins = engineDir.resolve("system").resolve("plugins");
      try (var stream = Files.list(plugins))
      {
        // findAny means that if several util jars are present, which one's name is used is not
        // defined.
        var versionJar = stream
                .map(Path::getFileName)
                .map(Path::toString)
                .filter(file -> file.startsWith("ch.veltavan.util_"))
                .findAny().orElseThrow(() -> new RuntimeException(
                        "Failed to determine engine version. No 'ch.veltavan.util*.jar' in '" + plugins + "'"));
        // The whole file name, extension included, is handed to EngineVersion for parsing.
        return getVersion(versionJar);
      }
    }
    catch (IOException ex)
    {
      // Reached when the plugins folder cannot be listed, for example when it does not exist.
      throw new RuntimeException("Failed to detect engine version of " + engineDir, ex);
    }
  }
  
  public static EngineVersion getVersion(String versionJar)
  {
    try
    {
      return new EngineVersion(versionJar);
    }
    catch (IllegalArgumentException ex)
    {
      // A name EngineVersion rejects is rewrapped so that callers see one failure type.
      throw new RuntimeException("Failed to detect engine version of " + versionJar, ex);
    }
  }
}
