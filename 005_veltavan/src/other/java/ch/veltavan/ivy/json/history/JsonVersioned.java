package ch.veltavan.ivy.json.history;

import tools.jackson.databind.JsonNode;

/**
 * A resource that is versioned by a JSON schema.
 */
public interface JsonVersioned {

  /**
   * Detect the version information in the data we already have.
   *
   * @return version
   */
  JsonVersion read();

  /**
   * Updates the editable version of the resource to the upgraded version.<br>
   *
   * @param current the new current version to write into the resource
   */
  void write(JsonVersion current);

  /**
  * the versioned JSON data from the current call context from which a
  * version may be written on demand.
  *
  * @return the root tree node
  */
  JsonNode root();
}
