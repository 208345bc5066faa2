/*
 * Wraps the bean serializer Jackson built for a component type. It writes an outer object with
 * cid, the simple class name as type, and the original bean output under config; a null component
 * is written as JSON null.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.CompKey;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class ComponentSerializer extends JsonSerializer<Form.Component> {

  private final JsonSerializer<Form.Component> original;

  public ComponentSerializer(JsonSerializer<Form.Component> original) {
    this.original = original;
  }

  @Override
  public void serialize(Form.Component component, JsonGenerator json, SerializerProvider serializers)
          throws IOException {
    if (component == null) {
      json.writeNull();
      return;
    }
    json.writeStartObject();
    json.writeStringField(CompKey.CID, component.getCid());
    json.writeStringField(CompKey.TYPE, component.getClass().getSimpleName());

    json.writeFieldName(CompKey.CONFIG);
    // With the cid filter in place, cid appears only on the outer object.
    original.serialize(component, json, serializers);
    json.writeEndObject();
  }
}
