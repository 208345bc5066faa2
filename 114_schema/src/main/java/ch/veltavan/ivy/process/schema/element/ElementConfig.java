/*
 * Converts a process element's configuration to and from a plain key-value map by passing each
 * entry through a ConfigFeature. The ConfigFeature is built over a SchemaAdapterFactory, which is
 * either the default one or one supplied by the caller.
 */
package ch.veltavan.ivy.process.schema.element;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.schema.element.impl.ConfigFeature;

import java.util.HashMap;
import java.util.Map;

public class ElementConfig
{
  private final BaseElement element;
  private final ConfigFeature features;

  public ElementConfig(BaseElement node)
  {
    this(node, new SchemaAdapterFactory());
  }

  public ElementConfig(BaseElement node, SchemaAdapterFactory adapterFactory)
  {
    element = node;
    features = new ConfigFeature(adapterFactory);
  }

  public Map<String, Object> readSchema()
  {
    // A HashMap discards the stream's order, and if a key repeats, the last value wins.
    Map<String, Object> config = new HashMap<>();
    features.read(element)
      .forEachOrdered(et -> config.put(et.getKey(), et.getValue()));
    return config;
  }

  public void writeSchema(Map<String, Object> config)
  {
    // Entries are written to the element one at a time, in the iteration order of the caller's
    // map.
    config.entrySet().stream()
      .forEachOrdered(et -> features.write(element, et));
  }

}
