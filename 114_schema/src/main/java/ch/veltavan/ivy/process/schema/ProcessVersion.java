package ch.veltavan.ivy.process.schema;

import ch.veltavan.ivy.json.history.JsonVersion;

/**
 * Helper tells about the schema version distributed at Engine runtime.
 */
public interface ProcessVersion {

  /**
   * The version written into every reference from schemaRef, so raising it changes all generated
   * references.
   */
  JsonVersion LATEST = new JsonVersion("13.2.0");

  /**
   * 9.4.8, this version has the first json storage state
   */
  static final JsonVersion FIRST_JSON = new JsonVersion("9.4.8");
}
