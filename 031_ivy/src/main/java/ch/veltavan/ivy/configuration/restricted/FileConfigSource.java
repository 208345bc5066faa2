package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.configuration.internal.Configuration;
import ch.veltavan.ivy.configuration.internal.ConfigurationPasswordEncryption;
import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertySourceLoader;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.internal.io.ConfigurationPropertiesIO;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.configuration.yaml.impl.YamlKeyTokens;
import ch.veltavan.ivy.configuration.yaml.impl.YamlValueModifier;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * A configuration file based source.
 * <p>
 * When the file is read it needs to preprocess the file by itself if it needs
 * to do some write operations on the file itself.
 * <ul>
 * <li>create the file and folder if it does not exists (by writeable path)</li>
 * <li>automatic secret encoding by using the yaml encryption tool</li>
 * </ul>
 * <p>
 * Detection of new files is NOT supported.
 */
public class FileConfigSource implements ConfigSource, WriteableConfigSource
{
  /**
   * Published on the event bus each time a configuration file was loaded.
   *
   * @param source the loaded file
   */
  public record FileConfigSourceLoaded(Path source) {}

  private final static Logger LOGGER = Configuration.LOGGER;

  /**
   * Static and shared by all instances, keyed by path. It keeps the last successful load so that a
   * later failed load can fall back to it.
   */
  private final static Map<Path, PropertySource> sourceCache = new ConcurrentHashMap<>();
  private final Path originalFile;
  /**
   * Not final: load() replaces it with the result of WriteablePath.make(), while originalFile
   * keeps the path given at build time.
   */
  private Path file;
  private final String prefix;
  private final Path writeable;
  private final boolean readOnly;
  private final boolean hashPasswords;

  private FileConfigSource(
          Path file,
          String prefix,
          Path writeable,
          boolean readOnly,
          boolean hashPasswords)
  {
    this.originalFile = file;
    this.file = file;
    this.writeable = writeable;
    this.prefix = prefix;
    this.readOnly = readOnly;
    this.hashPasswords = hashPasswords;
  }

  public Path file()
  {
    return file;
  }

  public Path originalFile()
  {
    return this.originalFile;
  }

  @Override
  public PropertySource load()
  {
    try
    {
      // Read-only sources skip both encryption and the path switch. Encryption runs on the current
      // file before the switch. On later loads the current file is the already switched path.
      if (!readOnly)
      {
        // The check is case-insensitive here, so "ivy.YAML" is encrypted too.
        if (this.file.toString().toLowerCase().endsWith(".yaml"))
        {
          ConfigurationPasswordEncryption.create(this.file)
                  .hashPasswords(hashPasswords)
                  .toConfigurationPasswordEncryption()
                  .run(); // encrypts all open secrets
        }
        this.file = new WriteablePath(this.file, writeable).make();
      }
      // A null result yields an empty source named "empty", which is not cached.
      var source = PropertySourceLoader.load(prefix, file);
      if (source != null)
      {
        LOGGER.info("Loaded configurations of '" + file + "'");
        // Only successful loads are cached, under the current file path.
        sourceCache.put(file, source);
        IEventBus.getInstance().publish(new FileConfigSourceLoaded(file));
      }
      else
      {
        source = new PropertySource()
        {
          @Override
          public Map<LookupKey, PropertyValue> properties()
          {
            return Map.of();
          }

          @Override
          public String name()
          {
            return "empty";
          }
        };
      }
      return source;
    }
    catch (RuntimeException ex)
    {
      // Any RuntimeException, from encryption, the path switch or loading, falls back to the
      // cache. It is rethrown when this path never loaded before.
      var propertySource = sourceCache.get(file);
      if (propertySource == null)
      {
        throw ex;
      }
      LOGGER.warn("Failed to load configuration from ''{0}'' (Using cached properties)",
              ex,
              this.file.toString());
      return propertySource;
    }
  }

  @Override
  public boolean readOnly()
  {
    return readOnly;
  }

  @Override
  public boolean responsible(String key)
  {
    // An empty prefix makes this source responsible for no key. Otherwise the match is a
    // case-insensitive prefix check.
    if (StringUtils.isEmpty(this.prefix))
    {
      return false;
    }
    return Strings.CI.startsWith(key, this.prefix);
  }

  @Override
  public void write(String key, Object obj, String fileExtension)
  {
    // Removes the leading prefix, then one leading dot. With prefix "ivy", the key
    // "ivy.system.db" becomes "system.db".
    String keyWithoutPrefix = Strings.CS.removeStart(Strings.CS.removeStart(key, prefix), ".");

    // Picks the writer from the current file's ending, case-sensitively; any other ending throws.
    if (this.file.toString().endsWith("yaml"))
    {
      writeYaml(keyWithoutPrefix, obj);
    }
    else if (this.file.toString().endsWith("properties"))
    {
      writeProperties(keyWithoutPrefix, obj);
    }
    else
    {
      throw new IllegalStateException(
              "this type of configuration file is not supported to write " + this.file + ".");
    }
  }

  private void writeYaml(String key, Object obj)
  {
    NodeKey nodeKey = NodeKey.ofList(YamlKeyTokens.splitKey(key));
    var io = new YamlConfigIO(file);
    io.modify(doc -> YamlValueModifier.updateDoc(doc, nodeKey, obj));
  }

  private void writeProperties(String key, Object obj)
  {
    // Reads the whole file, changes one key and writes the whole file back.
    final Properties properties = ConfigurationPropertiesIO.read(this.file);
    // A null value removes the key. Other values are stored through toString().
    if (obj == null)
    {
      properties.remove(key);
    }
    else
    {
      properties.setProperty(key, obj.toString());
    }
    ConfigurationPropertiesIO.write(this.file, properties);
  }

  public static Builder create()
  {
    return new Builder();
  }

  @Override
  public String toString()
  {
    return this.file + "[prefix: " + this.prefix + "]";
  }

  public static class Builder
  {
    private Path file;
    /**
     * The default empty prefix means responsible() is false for every key.
     */
    private String prefix = "";
    private Path writeable;
    private boolean readOnly = false;
    private boolean hashPasswords = false;

    public Builder file(Path file)
    {
      this.file = file;
      return this;
    }

    public Builder prefix(String prefix)
    {
      this.prefix = prefix;
      return this;
    }

    /**
     * Known as 'volume' in containers.
     */
    public Builder writeable(Path writeable)
    {
      this.writeable = writeable;
      return this;
    }

    /**
     * Do not restore missing file, do not encrypt any passwords.
     * It is useful if writes to the file are not allowed.
     */
    public FileConfigSource.Builder readOnly()
    {
      this.readOnly = true;
      return this;
    }

    /**
     * When set, then passwords in yaml files are hashed when the file is loaded.
     */
    public FileConfigSource.Builder hashPasswords()
    {
      this.hashPasswords = true;
      return this;
    }

    /**
     * Nothing is checked here; file and writeable may still be null.
     */
    public FileConfigSource toFileConfigSource()
    {
      return new FileConfigSource(file, prefix, writeable, readOnly, hashPasswords);
    }
  }

}
