/*
 * Declares a converter for version 14.0.0 whose convert step does nothing, so a document passing
 * through it keeps its content unchanged.
 */
package ch.veltavan.ivy.configuration.yaml.historic.v140.schema;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

/**
 * Introduces the 14.0.0 version without changing the content.
 */
public class IntroduceLTS14Schema implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.0");
  }

  @Override
  public void convert(YamlDoc doc) {}
}
