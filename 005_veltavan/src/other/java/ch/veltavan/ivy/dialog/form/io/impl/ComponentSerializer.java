package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form.Component;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

/**
 * The {@code ComponentSerializer} is a Jackson {@link ValueSerializer} responsible for
 * serializing {@link Component} instances into a JSON representation.
 *
 * <p>This serializer writes the {@code cid}, {@code type}, and {@code config} fields
 * of a component, delegating the serialization of the {@code config}
 * to the original {@link ValueSerializer}.</p>
 *
 * @see ComponentDeserializer
 */
public class ComponentSerializer extends ValueSerializer<Component> {

  private final ValueSerializer<Component> original;

  public ComponentSerializer(ValueSerializer<Component> original) {
    this.original = original;
  }

  @Override
  public void serialize(Component component, JsonGenerator json, SerializationContext serializers) {
    // A null component becomes json null rather than an empty object.
    if (component == null) {
      json.writeNull();
      return;
    }
    json.writeStartObject();
    json.writeStringProperty("cid", component.getCid());
    // The simple class name must match ComponentRegistry.ofSimpleName on read; renaming a
    // component class breaks existing json.
    json.writeStringProperty("type", component.getClass().getSimpleName());

    json.writeName("config");
    // The wrapped bean serializer writes the properties as the config object.
    original.serialize(component, json, serializers);

    json.writeEndObject();
  }

}
