package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.internal.ConfigChangeLogger;
import ch.veltavan.ivy.configuration.internal.Configuration;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Fluent builder for new Configurations.
 */
public final class ConfigurationBuilder
{
  /**
   * No default: stays null unless set.
   */
  private String name;
  private String prefix = "ivy";
  /**
   * Sources are kept in the order they were added.
   */
  private final List<ConfigSource> configSources = new ArrayList<>();
  private ConfigChangeLogger configChangeLogger = new ConfigChangeLogger("");
  private Path secretsFolder = Paths.get("/run/secrets");
  private ConfigurationMetadata meta = new ConfigurationMetadata();
  /**
   * Kept in the order added. The evaluator tries resolvers in list order and takes the first
   * prefix match with a value.
   */
  private final List<ExpressionResolver> resolvers = new ArrayList<>();
  private Supplier<Object> reloadedEventFactory;

  public ConfigurationBuilder name(String name)
  {
    this.name = name;
    return this;
  }

  /**
   * Configurations, that have this prefix are contained in this formation.
   */
  public ConfigurationBuilder prefix(String prefix)
  {
    this.prefix = prefix;
    return this;
  }

  public ConfigurationBuilder defaultSource(DefaultConfigSource source)
  {
    this.configSources.add(source);
    return this;
  }

  public ConfigurationBuilder defaultSource(URL url, String name)
  {
    // Always built with migrate set to true.
    this.configSources.add(new DefaultConfigSource(url, name, true));
    return this;
  }

  public ConfigurationBuilder configSource(Path path)
  {
    // A source built from a bare path keeps the empty prefix, so its responsible() is false for
    // every key.
    return configSource(
            FileConfigSource.create().file(path).toFileConfigSource());
  }

  public ConfigurationBuilder configSource(FileConfigSource.Builder builder)
  {
    return configSource(builder.toFileConfigSource());
  }

  public ConfigurationBuilder configSource(FolderConfigSource.Builder builder)
  {
    return configSource(builder.toFolderConfigSource());
  }

  public ConfigurationBuilder configSource(ConfigSource configSource)
  {
    this.configSources.add(configSource);
    return this;
  }

  public ConfigurationBuilder configSources(List<ConfigSource> configSources)
  {
    // Appends to the sources already added; it does not replace them.
    this.configSources.addAll(configSources);
    return this;
  }

  /**
   * Monitors config changes.
   */
  public ConfigurationBuilder configChangeLogger(ConfigChangeLogger configChangeLogger)
  {
    this.configChangeLogger = configChangeLogger;
    return this;
  }

  /**
   * Short-cut for {@link #configChangeLogger(ConfigChangeLogger)}
   */
  public ConfigurationBuilder configChangeLogger(String name)
  {
    this.configChangeLogger = new ConfigChangeLogger(name);
    return this;
  }

  public ConfigurationBuilder meta(ConfigurationMetadata meta)
  {
    this.meta = meta;
    return this;
  }

  /**
   * The folder where secrets will be mounted as a generic file source.
   */
  public ConfigurationBuilder secretsFolderPath(Path secretsFolder)
  {
    this.secretsFolder = secretsFolder;
    return this;
  }

  /**
   * Adds a new resolver that evaluates expressions in the configuration files
   * that matches the resolvers {@link ExpressionResolver#prefix()}.
   */
  public ConfigurationBuilder resolver(ExpressionResolver resolver)
  {
    resolvers.add(resolver);
    return this;
  }

  /**
   * Adds a list of resolvers that evaluates expressions in the configuration files.
   */
  public ConfigurationBuilder resolvers(List<ExpressionResolver> resolvers)
  {
    // Appends; earlier resolvers keep their place ahead of these.
    this.resolvers.addAll(resolvers);
    return this;
  }


  /**
   * Executed directly after the initial configuration has been loaded and once
   * each time after a configuration changes were detected.
   * <br><br>
   * The Supplier should create a ConfigurationReloadEvent. Normally the event is sent also to the ConfigurationChangeObservers
   * <br><br>
   * The Supplier should be of the following structure:
   * <br><code>
   * CustomConfigurationReloadEvent::new
   * </code>
   */
  public ConfigurationBuilder reloadedEventFactory(Supplier<Object> reloadedEventFactory)
  {
    this.reloadedEventFactory = reloadedEventFactory;
    return this;
  }

  public Configuration toConfiguration()
  {
    // Hands over the builder's own lists; this method copies nothing.
    return new Configuration(name, configChangeLogger, configSources, prefix, meta,
            secretsFolder, resolvers, reloadedEventFactory);
  }
}
