package ch.veltavan.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * The YAML file <code>&lt;prefix&gt;.yaml</code> in a directory, or the entry of that name at the
 * root of a zip archive.
 */
public class ConfigFile
{
  private static final String FILE_EXTENSION = ".yaml";
  private final Path directoryOrZip;
  private final String prefix;

  /**
   * @param directoryOrZip a directory or a zip file (e.g. an ivy archive)
   * @param prefix file name of the YAML file without its extension
   */
  public ConfigFile(Path directoryOrZip, String prefix)
  {
    this.directoryOrZip = directoryOrZip;
    this.prefix = prefix;
  }

  private String fileName()
  {
    return prefix + FILE_EXTENSION;
  }

  private boolean isZip()
  {
    return Files.isRegularFile(directoryOrZip);
  }

  /**
   * @return whether the file (or the zip entry) exists
   */
  public boolean exists()
  {
    if (directoryOrZip == null)
    {
      return false;
    }
    if (isZip())
    {
      try (ZipFile zip = new ZipFile(directoryOrZip.toFile()))
      {
        return zip.getEntry(fileName()) != null;
      }
      catch (IOException ex)
      {
        return false;
      }
    }
    return Files.isRegularFile(directoryOrZip.resolve(fileName()));
  }

  /**
   * @return the root of the file's configuration tree
   * @throws IOException if the file can not be read or is no valid YAML
   */
  public IConfig readAsConfig() throws IOException
  {
    if (isZip())
    {
      try (ZipFile zip = new ZipFile(directoryOrZip.toFile()))
      {
        ZipEntry entry = zip.getEntry(fileName());
        if (entry == null)
        {
          throw new IOException("No " + fileName() + " in " + directoryOrZip);
        }
        try (InputStream in = zip.getInputStream(entry))
        {
          return read(in);
        }
      }
    }
    try (InputStream in = Files.newInputStream(directoryOrZip.resolve(fileName())))
    {
      return read(in);
    }
  }

  private IConfig read(InputStream in) throws IOException
  {
    try
    {
      Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
      return new YamlConfig("", root);
    }
    catch (YAMLException ex)
    {
      throw new IOException("Invalid YAML in " + this, ex);
    }
  }

  @Override
  public String toString()
  {
    return directoryOrZip + "/" + fileName();
  }
}
