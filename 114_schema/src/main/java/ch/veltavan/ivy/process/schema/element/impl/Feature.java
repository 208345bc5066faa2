/*
 * Binds one JSON key to elements of type F: supports tests the node's class, and readObj and
 * writeObj cast the node to F, build a new SchemaIO from it through ioCreator, and read or write
 * the schema value of type S.
 */
package ch.veltavan.ivy.process.schema.element.impl;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.schema.io.SchemaIO;

import java.util.Map;
import java.util.function.Function;

/**
 * Features hold element properties
 */
class Feature<F, S> {

  /** key will be used in JSON as object key */
  final String key;
  private final Class<F> feature;
  private final Function<F, SchemaIO<?, S>> ioCreator;

  Feature(String key, Class<F> feature, Function<F, SchemaIO<?, S>> ioCreator) {
    this.key = key;
    this.feature = feature;
    this.ioCreator = ioCreator;
  }

  boolean supports(BaseElement node) {
    return feature.isInstance(node);
  }

  Map.Entry<String, Object> readObj(BaseElement node) {
    return (Map.Entry<String, Object>) read((F) node);
  }

  void writeObj(Object value, BaseElement to) {
    write((S) value, (F) to);
  }

  private Map.Entry<String, S> read(F node) {
    S value = ioCreator.apply(node).read();
    // A null schema value gives null, not an entry, so this key yields nothing for that node.
    if (value == null) {
      return null;
    }
    return Map.entry(this.key, value);
  }

  private void write(S value, F to) {
    this.ioCreator.apply(to).write(value);
  }

}
