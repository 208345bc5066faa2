/*
 * Holds fixed converter lists for the main ivy and app YAML files. For a file and its current
 * version, it returns the converters that are newer than that version, oldest first. A sub-file
 * resolves through mainFile to its main file's list. Any other file gets an empty list.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.app.SplitVariableKeysWithDotsToMappings;
import ch.veltavan.ivy.configuration.yaml.historic.impl.app.WsdlUrlToCodegen;
import ch.veltavan.ivy.configuration.yaml.historic.impl.cron.FixedTimeToCronConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.idp.IdpConfigsInOwnNode;
import ch.veltavan.ivy.configuration.yaml.historic.impl.idp.RenameAzureToEntra;
import ch.veltavan.ivy.configuration.yaml.historic.impl.jtds.ConvertJtdsToMssqlDriver;
import ch.veltavan.ivy.configuration.yaml.historic.impl.searchengine.RenameElasticsearchToSearchEngine;
import ch.veltavan.ivy.configuration.yaml.historic.impl.sso.MoveSsoToSecurityContext;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class YamlConverterFactory {

  /**
   * Declaration order does not decide execution order, because selection sorts by version.
   */
  private static final List<YamlConverter> IVY_YAML = List.of(
    new FixedTimeToCronConverter(),
    new IdpConfigsInOwnNode(),
    new RenameAzureToEntra(),
    new ConvertJtdsToMssqlDriver(),
    new RenameElasticsearchToSearchEngine(),
    new MoveSsoToSecurityContext()
    );

  private static final List<YamlConverter> APP_YAML = List.of(
    new WsdlUrlToCodegen(),
    new SplitVariableKeysWithDotsToMappings()
  );

  public static List<YamlConverter> getConverters(YamlFile file, YamlVersion version) {
    // Sub-files of IVY share this list.
    if (YamlFile.IVY.equals(file.mainFile())) {
      return selectConverters(IVY_YAML, version);
    }
    if (YamlFile.APP.equals(file.mainFile())) {
      return selectConverters(APP_YAML, version);
    }
    return List.of();
  }

  /**
   * The comparison is strict: with version 11 and converters 10, 11 and 12, only 12 is returned.
   * The version must be non-null. Converters with equal versions keep their list order, because
   * sorting an ordered stream is stable.
   */
  static List<YamlConverter> selectConverters(List<YamlConverter> converters, YamlVersion version) {
    return converters.stream()
      .filter(converter -> version.isOlderThan(converter.version()))
      .sorted(olderBeforeNewer())
      .collect(Collectors.toList());
  }

  private static Comparator<? super YamlConverter> olderBeforeNewer() {
    // Relies on YamlVersion being Comparable, which Comparator.comparing requires.
    return Comparator.comparing(YamlConverter::version);
  }
}
