package ch.veltavan.ivy.process.schema;

import ch.veltavan.ivy.json.history.JsonVersion;

/**
 * The identifier to version the process domain-model resource
 */
public interface ProcessVersion
{
  /** Newest version */
  JsonVersion LATEST = new JsonVersion("14.0.0");
  /** Initial Version of the new JSON process format */
  JsonVersion FIRST_JSON = new JsonVersion("9.4.8");

}
