/*
 * Keeps fixed lists of YAML converters for each kind of file and picks from them the ones a file
 * still needs. getConverters chooses the list by the file's main file, and selectConverters keeps
 * the converters whose version is newer than the file's current version, sorted oldest first so
 * they can be applied in sequence. Config files get the app converters followed by the config
 * ones, and any other file gets an empty list.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.app.SplitVariableKeysWithDotsToMappings;
import ch.veltavan.ivy.configuration.yaml.historic.impl.cron.FixedTimeToCronConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.idp.IdpConfigsInOwnNode;
import ch.veltavan.ivy.configuration.yaml.historic.impl.idp.RenameAzureToEntra;
import ch.veltavan.ivy.configuration.yaml.historic.impl.jtds.ConvertJtdsToMssqlDriver;
import ch.veltavan.ivy.configuration.yaml.historic.impl.persistence.PersistenceDiscoveryMode;
import ch.veltavan.ivy.configuration.yaml.historic.impl.persistence.PersistenceFlag;
import ch.veltavan.ivy.configuration.yaml.historic.impl.rest.RestConnectorApache5Converter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.rest.RestUuidToKeyConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.searchengine.RenameElasticsearchToSearchEngine;
import ch.veltavan.ivy.configuration.yaml.historic.impl.soap.DropWsCallLibrary;
import ch.veltavan.ivy.configuration.yaml.historic.impl.soap.SoapEndpointTemplates;
import ch.veltavan.ivy.configuration.yaml.historic.impl.soap.SoapGuidToKeyConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.soap.SoapNamespacePackage;
import ch.veltavan.ivy.configuration.yaml.historic.impl.soap.WsdlUrlToCodegen;
import ch.veltavan.ivy.configuration.yaml.historic.impl.sso.MoveSsoToSecurityContext;
import ch.veltavan.ivy.configuration.yaml.historic.v140.schema.IntroduceLTS14Schema;
import ch.veltavan.ivy.configuration.yaml.historic.v140.security.MoveDeprecatedTomcatSettings;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class YamlConverterFactory
{
  /**
   * Declaration order does not decide run order, because selectConverters re-sorts by each
   * converter's own version.
   */
  private static final List<YamlConverter> IVY_YAML_12 = List.of(
    new FixedTimeToCronConverter(),
    new IdpConfigsInOwnNode(),
    new RenameAzureToEntra(),
    new ConvertJtdsToMssqlDriver(),
    new RenameElasticsearchToSearchEngine(),
    new MoveSsoToSecurityContext());
  private static final List<YamlConverter> IVY_YAML_14 = List.of(
    new MoveDeprecatedTomcatSettings(),
    new IntroduceLTS14Schema());
  /**
   * The 12 list comes ahead of the 14 list. Since sorting an ordered stream is stable, converters
   * with equal versions keep this relative order.
   */
  private static final List<YamlConverter> IVY_YAML = Stream.of(IVY_YAML_12, IVY_YAML_14)
    .flatMap(Collection::stream)
    .toList();

  private static final List<YamlConverter> APP_YAML_12 = List.of(
    new WsdlUrlToCodegen(),
    new SplitVariableKeysWithDotsToMappings());
  /**
   * IntroduceLTS14Schema also appears in the ivy list, as a separate instance.
   */
  private static final List<YamlConverter> APP_YAML_14 = List.of(
    new SoapEndpointTemplates(),
    new DropWsCallLibrary(),
    new RestUuidToKeyConverter(),
    new SoapGuidToKeyConverter(),
    new SoapNamespacePackage(),
    new RestConnectorApache5Converter(),
    new IntroduceLTS14Schema());
  private static final List<YamlConverter> APP_YAML = Stream.of(APP_YAML_12, APP_YAML_14)
    .flatMap(Collection::stream)
    .toList();

  private static final List<YamlConverter> CONFIG_YAML = List.of(
    new PersistenceFlag(),
    new PersistenceDiscoveryMode());

  public static List<YamlConverter> getConverters(YamlFile file, YamlVersion version)
  {
    if (YamlFile.CONFIG.equals(file.mainFile()))
    {
      // The app converters precede the config ones in a new list built on each call, so both sets
      // apply to config files.
      var appAndConfig = Stream.of(APP_YAML, CONFIG_YAML).flatMap(Collection::stream).toList();
      return selectConverters(appAndConfig, version);
    }
    else if (YamlFile.IVY.equals(file.mainFile()))
    {
      return selectConverters(IVY_YAML, version);
    }
    else if (YamlFile.APP.equals(file.mainFile()))
    {
      return selectConverters(APP_YAML, version);
    }
    // Files whose main file is none of config, ivy or app have nothing to migrate.
    return List.of();
  }

  /**
   *  Returns a subset of converters that are newer than the
   *  file's original version.
   */
  static List<YamlConverter> selectConverters(List<YamlConverter> converters, YamlVersion version)
  {
    // A converter is kept only when the given version is older than the converter's. For example,
    // a file at 12.0.0 with converters at 11.0.0 and 13.0.0 keeps only the 13.0.0 one. The result
    // is a new mutable list.
    return converters.stream()
      .filter(converter -> version.isOlderThan(converter.version()))
      .sorted(olderBeforeNewer())
      .collect(Collectors.toList());
  }

  private static Comparator<? super YamlConverter> olderBeforeNewer()
  {
    // Uses YamlVersion.compareTo, so the order comes from JsonVersion.
    return Comparator.comparing(YamlConverter::version);
  }

}
