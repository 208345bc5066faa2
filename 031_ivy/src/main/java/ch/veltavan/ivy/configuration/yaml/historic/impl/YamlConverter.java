/*
 * Contract for one migration step: the version it produces and an in-place rewrite of the
 * document.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

public interface YamlConverter {

  YamlVersion version();

  void convert(YamlDoc yaml);

}
