/*
 * Declares version 14.0.0 while convert leaves the process tree entirely unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v140.schema;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class ProjectSchemaRefConverter implements JsonConverter
{

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("14.0.0");
  }

  @Override
  public void convert(JsonNode root)
  {}
}
