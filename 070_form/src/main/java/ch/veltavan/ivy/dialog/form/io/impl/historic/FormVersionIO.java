/*
 * Adapts a form JSON object to JsonVersioned by keeping its version in the "$schema" text field.
 * read parses that field and falls back to FormVersion.FIRST when it is missing, not text, or not
 * parseable. write overwrites the field with a schema reference built for the "form.json"
 * resource.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.json.history.Resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Optional;

public class FormVersionIO implements JsonVersioned {

  private final ObjectNode form;

  public FormVersionIO(JsonNode form) {
    // The node must be a JSON object; any other node type throws ClassCastException here rather
    // than later.
    this.form = (ObjectNode) form;
  }

  @Override
  public JsonNode root() {
    return form;
  }

  @Override
  public JsonVersion read() {
    JsonNode sc;
    // A missing field makes get return null, which also fails the instanceof test and leads to
    // FIRST.
    if ((sc = form.get("$schema")) instanceof TextNode) {
      TextNode t = (TextNode) sc;
      Optional<JsonVersion> version = JsonSchemaRef.parse(t.asText());
      return version .orElse(FormVersion.FIRST);
    }
    return FormVersion.FIRST;
  }

  @Override
  public void write(JsonVersion version) {
    var ref = JsonSchemaRef.toRef(version, new Resource("form.json"));
    form.put("$schema", ref);
  }

}
