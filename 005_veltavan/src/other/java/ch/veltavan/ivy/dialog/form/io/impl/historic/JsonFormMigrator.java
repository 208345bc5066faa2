/*
 * Supplies the form-specific parts that JsonResourceMigratorImpl needs. These are a FormVersionIO
 * to read and write the version, a log label, FormVersion.LATEST as the target, and the converters
 * DialogConverterRegistry picks for a version span. of() is the entry point that pairs a form node
 * with a new instance.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonConversion;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonResourceMigratorImpl;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;

import java.util.List;

import tools.jackson.databind.JsonNode;

/**
 * Migrates form JSON to the latest form version.
 */
public class JsonFormMigrator implements JsonConversion
{
  
  public static JsonResourceMigrator of(JsonNode form)
  {
    return new JsonResourceMigratorImpl(form, new JsonFormMigrator());
  }

  @Override
  public JsonVersioned versioned(JsonNode json)
  {
    return new FormVersionIO(json);
  }

  @Override
  public String logName(JsonNode json)
  {
    // Concatenates the "id" node's string form, so a text id prints quoted, as in Form "abc", and
    // a missing id gives "Form null".
    return "Form " + json.get("id");
  }

  @Override
  public JsonVersion latest()
  {
    return FormVersion.LATEST;
  }

  @Override
  public List<JsonConverter> converters(JsonVersion current, JsonVersion target)
  {
    return DialogConverterRegistry.getConverters(current, target);
  }
}
