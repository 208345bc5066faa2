/*
 * Describes the variables YAML for schema generation: a top-level Variables map of arbitrary
 * values, with an example entry.
 */
package ch.veltavan.ivy.vars.schema;

import io.github.axonivy.json.schema.annotations.Examples;

import java.util.HashMap;

public class VariablesSchema {

  @Examples("""
myVar: myValue""")
  public VariableMap Variables;

  public static class VariableMap extends HashMap<String, Object> {}

}
