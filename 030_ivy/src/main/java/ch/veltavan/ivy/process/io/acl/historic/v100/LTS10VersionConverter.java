/*
 * Declares JSON version 10.0.0 as a converter step. Its convert call leaves the given process node
 * unchanged, so this step only contributes its version number.
 */
package ch.veltavan.ivy.process.io.acl.historic.v100;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Version marker for the 10.0 LTS release.
 *
 */
public class LTS10VersionConverter implements JsonConverter
{

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("10.0.0");
  }

  @Override
  public void convert(JsonNode process)
  {
    // nothing to convert
  }

}
