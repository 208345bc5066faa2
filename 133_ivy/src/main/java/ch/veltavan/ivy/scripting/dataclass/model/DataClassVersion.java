/*
 * Bounds the data class format versions, from the oldest to the newest known one.
 */
package ch.veltavan.ivy.scripting.dataclass.model;

import ch.veltavan.ivy.json.history.JsonVersion;

public interface DataClassVersion {

  JsonVersion FIRST = new JsonVersion("11.4.0");
  JsonVersion LATEST = new JsonVersion("13.2.0"); // also adapt historic-dcls converter


}
