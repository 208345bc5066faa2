package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverterFactory;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;

/**
 * Migrates a yaml file to the next version.
 * <p>
 * It knows the yaml specific 'major.minor' version and can then delegate
 * to implementations of finer 'patch.rev' consistency specific to
 * the respective files configuration data.
 */
public class YamlMigrator
{
  /**
   * supports() compares main files, so sub-files of these are supported as well.
   */
  private static final List<YamlFile> SUPPORTED = List.of(YamlFile.IVY, YamlFile.APP, YamlFile.CONFIG);
  private static final Logger LOGGER = Logger.getLogger(YamlMigrator.class);
  private final YamlDoc yaml;
  private final YamlSchema schema;
  private final YamlVersion version;
  private final YamlFile resource;

  public YamlMigrator(YamlDoc yaml, YamlFile resource)
  {
    this.yaml = yaml;
    // The version is read once here. Later writes through schema leave this field unchanged, so
    // getParsedVersion and isUpToDate keep reporting the version found on load.
    this.schema = new YamlSchema(yaml.root, resource);
    this.version = schema.readVersion();
    this.resource = resource;
  }

  public YamlVersion getParsedVersion()
  {
    return version;
  }

  /**
   * Migrate the yaml to the latest version.
   * <p>
   * If there is no version yet - its version will be made explicit by adding it to the yaml.
   */
  public void migrateToLatest()
  {
    // An unversioned yaml is not converted. It is only stamped with the latest version.
    if (version == null)
    {
      schema.writeVersion(LatestYaml.of(resource));
      return;
    }
    if (isUpToDate())
    {
      return;
    }
    migrateTo(LatestYaml.of(resource));
  }

  /**
   * Checks if given yaml needs migration step.
   *
   * @return <code>true</code> if yaml is NOT unversioned or older then latest version
   */
  public boolean isUpToDate()
  {
    if (version == null)
    {
      return false;
    }
    var latest = LatestYaml.of(resource);
    // When no latest version is known for the resource, any versioned yaml counts as current.
    if (latest == null)
    {
      return true;
    }
    if (version.isOlderThan(latest))
    {
      return false;
    }
    return true;
  }

  /**
   * Migrates all versions until the given <code>target</code> is reached.
   * <p>
   * If <code>version</code> is unknown, given yaml is assumed to be 'latest'.
   * If <code>version</code> is NOT equal to the <code>latest</code>, the <code>target</code>
   * is written even if no converter applies. This allows migrations to versions that are not yet known
   * to the global {@link LatestYaml}.
   *
   * @param target the target version
   * @return <code>true</code> if conversions was done
   */
  public boolean migrateTo(YamlVersion target)
  {
    if (target == null)
    {
      return false;
    }
    var latest = LatestYaml.of(resource);
    // An unversioned yaml is treated as latest, so only converters newer than latest are offered.
    var v = version == null ? latest : version;

    var available = YamlConverterFactory.getConverters(resource, v);
    var converters = available.stream()
      .filter(conv -> conv.version().compareTo(target) <= 0)
      .toList();
    // The file stays untouched only when nothing applies and it already declares exactly the
    // latest version. Otherwise the target is written even without any converter.
    if (converters.isEmpty() && Objects.equals(version, latest))
    {
      return false;
    }
    if (!converters.isEmpty())
    {
      // Converters run in the factory's order, oldest first, each on the same document.
      converters.stream().forEachOrdered(this::run);
    }
    schema.writeVersion(target);
    return true;
  }

  private void run(YamlConverter converter)
  {
    LOGGER.info("Converting '" + resource.name() + "' to version " + converter.version() + " using " + converter.getClass().getSimpleName());
    converter.convert(yaml);
  }

  public static boolean supports(YamlFile yaml)
  {
    return SUPPORTED.stream().anyMatch(y -> Objects.equals(y.mainFile(), yaml.mainFile()));
  }

}
