/*
 * Keeps a form's version in its "$schema" string. read parses that string with the project-nested
 * form ref and falls back to FormVersion.FIRST when the field is absent, is not a string or does
 * not parse. write picks the standalone form schema for versions older than
 * JsonSchemaRef.FIRST_VERSION and the project-nested one otherwise.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.json.history.Resource;

import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

public class FormVersionIO implements JsonVersioned
{
  private static final JsonSchemaRef FORM_REF_LTS12 = new JsonSchemaRef(new Resource("form.json"));
  public static final JsonSchemaRef FORM_REF = new JsonSchemaRef(new Resource("project.json").addSub("form.json"));

  private final ObjectNode form;
  
  public FormVersionIO(JsonNode form)
  {
    // Fails with ClassCastException if the form root is not an object.
    this.form = (ObjectNode) form;
  }
  
  @Override
  public JsonNode root()
  {
    return this.form;
  }

  @Override
  public JsonVersion read()
  {
    if (form.get("$schema") instanceof StringNode ref)
    {
      // Only the project-nested ref is used for parsing.
      Optional<JsonVersion> version = FORM_REF.parse(ref.asString());
      return version.orElse(FormVersion.FIRST);
    }
    return FormVersion.FIRST;
  }

  @Override
  public void write(JsonVersion version)
  {
    // Overwrites any existing "$schema" value in place.
    this.form.put("$schema", toRef(version));
  }

  private String toRef(JsonVersion version)
  {
    // versions before the first schema ref version use the standalone form schema
    if (version.isOlderThan(JsonSchemaRef.FIRST_VERSION))
    {
      return FORM_REF_LTS12.toRef(version);
    }
    return FORM_REF.toRef(version);
  }

}
