/*
 * Changes nothing in the process and only carries the format version 11.3.0 in the converter
 * sequence.
 */
package ch.veltavan.ivy.process.io.acl.historic.v113;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class LE113VersionConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.3.0");
  }

  @Override
  public void convert(JsonNode process) {
    // empty, only marks the file format version
  }

}
