package ch.veltavan.ivy.scripting.dataclass.model;

import ch.veltavan.ivy.json.history.JsonVersion;

/**
 * LATEST equals the version of the newest converter shown, 14.0.0.
 */
public interface DataClassVersion {

  /** The first version of the json-schema */
  JsonVersion FIRST = new JsonVersion("11.4.0");

  /** The latest version */
  JsonVersion LATEST = new JsonVersion("14.0.0");
}
