/*
 * Schema model for variable files: the field name matches the top-level YAML key, and the map type
 * lets it hold any keys.
 */
package ch.veltavan.ivy.variables.config.schema.impl;

import io.github.axonivy.json.schema.annotations.Examples;

import java.util.HashMap;

public class VariablesSchema {

  @Examples("myVar: myValue")
  public VariableMap Variables;

  public static class VariableMap extends HashMap<String, Object> {}
}
