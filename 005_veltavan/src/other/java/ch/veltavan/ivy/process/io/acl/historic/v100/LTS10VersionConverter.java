package ch.veltavan.ivy.process.io.acl.historic.v100;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Marks the LTS 10 process version; the process content is left unchanged.
 */
public class LTS10VersionConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    // Version 10.0.0 has no content change, so convert leaves the node as it is.
    return new JsonVersion("10.0.0");
  }

  @Override
  public void convert(JsonNode process)
  {
    // nothing to do
  }
}
