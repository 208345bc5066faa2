package ch.veltavan.ivy.json.history;

import tools.jackson.databind.JsonNode;

/**
 * A eventually required conversion step into next version.
 */
public interface JsonConverter {

  /**
   * Defaults to the simple class name, which is used in migration log lines. Anonymous classes
   * give an empty name.
   */
  default String name() {
    return this.getClass().getSimpleName();
  }

  /**
   * The version the JSON structure is converted to.
   *
   * @return the version of the JSON structure after conversion.
   */
  JsonVersion version();

  /**
   * Updates the original code for the target version.
   *
   * @param root Json ROOT node to update
   */
  void convert(JsonNode root);
}
