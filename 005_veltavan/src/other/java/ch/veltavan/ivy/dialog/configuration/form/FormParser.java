/*
 * Reads a dialog view's JSON and reports whether its config.type field is the text COMPONENT; it
 * returns a plain true or false, never null.
 */
package ch.veltavan.ivy.dialog.configuration.form;

import java.io.InputStream;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

public class FormParser
{
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  public static Boolean isFormComponent(InputStream view)
  {
    JsonNode root = OBJECT_MAPPER.readTree(view);
    return "COMPONENT".equals(root.path("config").path("type").asString());
  }
}
