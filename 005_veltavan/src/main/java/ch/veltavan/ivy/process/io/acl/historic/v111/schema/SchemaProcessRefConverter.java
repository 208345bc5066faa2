/*
 * Registers the 11.1.26 conversion step; its convert leaves the process unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.schema;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

public class SchemaProcessRefConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.26");
  }

  @Override
  public void convert(JsonNode process)
  {
  }
}
