/*
 * Describes one configuration file shown by a provider and reads or writes its contents. The
 * Builder normalizes paths to absolute form, takes the extension from the file, and fills in the
 * name and original file when they are unset.
 */
package ch.veltavan.ivy.configuration.file.provider;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public record ConfigFile(
    String provider,
    Path file,
    Path originalFile,
    String name,
    String extension,
    IConfiguration config)
{
  /**
   * True when no separate original was given, because toConfigFile then copies file into
   * originalFile.
   */
  public boolean isOriginalFile()
  {
    return file().equals(originalFile());
  }

  public static ConfigFile create(Path file)
  {
    return new Builder().file(file).toConfigFile();
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    /**
     * Stays "Engine" unless provider is called, which is why the engine and log providers never
     * set it.
     */
    private String provider = "Engine";
    private Path file;
    private Path originalFile;
    private String name;
    private String extension;
    private IConfiguration config;

    public Builder provider(String provider)
    {
      this.provider = provider;
      return this;
    }

    /**
     * Required before toConfigFile, which reads the file name from it. The extension is taken from
     * the path as passed, before it is made absolute.
     */
    public Builder file(Path file)
    {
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

    public Builder config(IConfiguration config)
    {
      this.config = config;
      return this;
    }

    /**
     * A relative path "config/web.xml" ends up with an absolute file path, name "web.xml" and
     * originalFile equal to file.
     */
    public ConfigFile toConfigFile()
    {
      if (name == null)
      {
        name = file.getFileName().toString();
      }
      if (originalFile == null)
      {
        originalFile = file;
      }
      return new ConfigFile(provider, file, originalFile, name, extension, config);
    }
  }

  /**
   * A missing file is neither readable nor writable, so it counts as not read-only.
   */
  public boolean isReadOnly()
  {
    if (Files.isReadable(file()) && !Files.isWritable(file()))
    {
      return true;
    }
    return false;
  }

  public void write(String content)
  {
    try
    {
      // Missing parent directories are created first, so writing to a file that a provider listed
      // but that does not exist yet still succeeds.
      var dir = file().getParent();
      if (!Files.exists(dir))
      {
        Files.createDirectories(dir);
      }
      Files.writeString(file(), content);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }

  }

  /**
   * A missing file reads as an empty string. A binary file returns only its file name instead of
   * its bytes, so callers always get displayable text.
   */
  public String read()
  {
    if (!Files.exists(file()))
    {
      return "";
    }

    try
    {
      if (isBinaryFile())
      {
        return file().getFileName().toString();
      }
      return Files.readString(file());
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to read contents of " + file(), ex);
    }
  }

  /**
   * Whether a file is binary is decided only by its extension, through the MIME evaluator, without
   * looking at the contents.
   */
  public boolean isBinaryFile()
  {
    var ext = PathUtils.toExtension(file.getFileName().toString());
    return !MimeTypeEvaluator.isCharacterBasedFileExtension(ext);
  }

  /**
   * The options create the file if it is absent and truncate it otherwise, so the stream fully
   * replaces any old contents.
   */
  public void setBinaryFile(InputStream input)
  {
    try (OutputStream os = Files.newOutputStream(file(), StandardOpenOption.WRITE, StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING))
    {
      input.transferTo(os);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to write binary contents to " + file(), ex);
    }
  }

}
