/*
 * Describes one configuration file on disk, tagged with its provider, display name, extension and
 * the original path it derives from. Reads and writes go straight to the file system. The read
 * method returns an empty string for a missing file, the migrated latest content for versioned
 * YAML, or only the file name for non-text extensions. Both create factories go through the nested
 * Builder, which makes paths absolute and fills defaults.
 */
package ch.veltavan.ivy.configuration.file.provider;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.yaml.YamlConfigFile;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.stream.Stream;

public record ConfigFile(
        String provider,
        Path file,
        Path originalFile,
        String name,
        String extension)
{
  /**
   * True only when the file is readable but not writable; a missing file is neither, so the result
   * is false.
   */
  public boolean isReadOnly()
  {
    return Files.isReadable(file) && !Files.isWritable(file);
  }

  /**
   * For Builder-made instances without an explicit originalFile, originalFile is file itself, so
   * this returns true.
   */
  public boolean isOriginalFile()
  {
    return file.equals(originalFile);
  }

  public static ConfigFile create(Path file)
  {
    return new Builder()
        .file(file)
        .toConfigFile();
  }

  public static Builder create()
  {
    return new ConfigFile.Builder();
  }

  public long size()
  {
    try
    {
      // A missing file counts as size 0 instead of raising NoSuchFileException.
      return Files.exists(file) ? Files.size(file) : 0;
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public void write(String content)
  {
    try
    {
      var dir = file.getParent();
      // Missing parent directories are created first so writeString does not fail on a fresh path;
      // writeString then replaces any existing content.
      if (!Files.exists(dir))
      {
        Files.createDirectories(dir);
      }
      Files.writeString(file, content);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public String read()
  {
    if (!Files.exists(file))
    {
      return "";
    }
    try
    {
      // Versioned YAML is decided before the binary check, so such files always return migrated
      // text.
      if (isVersionedYaml())
      {
        return readMigratedYaml();
      }
      if (isBinaryFile())
      {
        // Non-text files are not loaded; their file name is returned instead.
        return file.getFileName().toString();
      }
      return Files.readString(file);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to read contents of " + file, ex);
    }
  }

  public boolean isBinaryFile()
  {
    // Decided only from the extension via the MIME evaluator's list of character-based extensions;
    // the content is never inspected.
    var ext = PathUtils.toExtension(file.getFileName().toString());
    return !MimeTypeEvaluator.isCharacterBasedFileExtension(ext);
  }

  public void setBinaryFile(InputStream is)
  {
    // CREATE with TRUNCATE_EXISTING replaces any previous content; unlike write, parent
    // directories are not created, and the input stream is left open for the caller.
    try (OutputStream os = Files.newOutputStream(file, StandardOpenOption.WRITE, StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING))
    {
      is.transferTo(os);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to write binary contents to " + this.file, ex);
    }
  }

  private boolean isVersionedYaml()
  {
    return YamlConfigFile.isVersionedYaml(file);
  }

  private String readMigratedYaml()
  {
    return new YamlConfigFile(file).readLatest();
  }

  /**
   * Checks if a modification was already done to migrated a content.<br>
   * To be migratable the file needs to be a versioned yaml file.
   * If that is the case it's checked if the first line differs from the first line of the original (file).
   * If the file is no versioned yaml file it will return {@code false}.
   *
   * @param content to check
   * @return {@code true} if a migration could be detected
   */
  public boolean isMigrated(String content)
  {
    if (isVersionedYaml())
    {
      String headerPersistent = readFirstLine(file);
      // Empty content has no first line, so headerCurrent is null; against a missing file (also
      // null) the two match and the result is false.
      String headerCurrent = content.lines().findFirst().orElse(null);
      return !Objects.equals(headerCurrent, headerPersistent);
    }
    return false;
  }

  private static String readFirstLine(Path path)
  {
    try
    {
      // A missing path yields null, which Objects.equals in isMigrated can compare.
      if (!Files.exists(path))
      {
        return null;
      }
      try (Stream<String> lines = Files.lines(path);)
      {
        return lines.limit(1)
                .findFirst()
                .orElse(null);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public static class Builder
  {
    /**
     * Provider defaults to "Engine" when never set.
     */
    private String provider = "Engine";
    private Path file;
    private Path originalFile;
    private String name;
    private String extension;

    public Builder provider(String provider)
    {
      this.provider = provider;
      return this;
    }

    public Builder file(Path file)
    {
      // The extension is derived here too, so file must be called for extension to be set.
      this.file = file.toAbsolutePath();
      this.extension = PathUtils.toExtension(file);
      return this;
    }

    public Builder originalFile(Path originalFile)
    {
      this.originalFile = originalFile.toAbsolutePath();
      return this;
    }

    public Builder name(String name)
    {
      this.name = name;
      return this;
    }

    public ConfigFile toConfigFile()
    {
      // Defaults are applied only at build time: name becomes the file name and originalFile
      // becomes file; file must already be set or getFileName throws NullPointerException.
      if (name == null)
      {
        this.name = file.getFileName().toString();
      }
      if (originalFile == null)
      {
        this.originalFile = file;
      }
      return new ConfigFile(provider, file, originalFile, name, extension);
    }

  }
}
