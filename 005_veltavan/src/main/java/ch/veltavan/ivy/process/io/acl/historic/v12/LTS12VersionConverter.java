/*
 * Declares version 12.0.0 and leaves the JSON tree untouched in convert, so applying it changes no
 * process data.
 */
package ch.veltavan.ivy.process.io.acl.historic.v12;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class LTS12VersionConverter implements JsonConverter
{

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("12.0.0");
  }

  @Override
  public void convert(JsonNode process)
  {
    // only version stamp
  }
}
