package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.function.Consumer;

/**
 * A general interface to read/write/modify a YAML file.
 */
public interface YamlIO {

  YamlDoc read();

  void write(YamlDoc doc);

  /**
   * Takes a callback that edits the document, as an alternative to read followed by write.
   */
  void modify(Consumer<YamlDoc> modifier);

}
