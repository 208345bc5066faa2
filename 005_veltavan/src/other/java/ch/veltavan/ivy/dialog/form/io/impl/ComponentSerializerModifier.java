package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form.Component;

import tools.jackson.databind.BeanDescription;
import tools.jackson.databind.SerializationConfig;
import tools.jackson.databind.ValueSerializer;
import tools.jackson.databind.ser.ValueSerializerModifier;

/**
 * The {@code ComponentSerializerModifier} modifies the serialization
 * of {@link Component} instances by replacing their default
 * serializer with a {@link ComponentSerializer}.
 *
 * @see ComponentSerializer
 * @see Component
 */
public class ComponentSerializerModifier extends ValueSerializerModifier {

  @Override
  public ValueSerializer<?> modifySerializer(SerializationConfig config, BeanDescription.Supplier beanDesc,
      ValueSerializer<?> serializer) {
    // Applies to every Component subclass, each wrapping the serializer built for that subclass.
    if (Component.class.isAssignableFrom(beanDesc.getBeanClass())) {
      // The cast is unchecked; the given serializer is the one built for this Component bean
      // class.
      return new ComponentSerializer((ValueSerializer<Component>) serializer);
    }
    return serializer;
  }

}
