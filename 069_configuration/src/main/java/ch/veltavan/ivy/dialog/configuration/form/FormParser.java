/*
 * Reads JSON from the stream and reports whether its config.type field is exactly COMPONENT.
 */
package ch.veltavan.ivy.dialog.configuration.form;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class FormParser
{
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  public static Boolean isFormComponent(InputStream view) throws IOException
  {
    JsonNode root = OBJECT_MAPPER.readTree(view);
    // path() never yields null, so a missing config or type field gives false rather than
    // throwing.
    return "COMPONENT".equals(root.path("config").path("type").asText());
  }

}
