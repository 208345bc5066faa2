/*
 * Hooks into serializer creation and wraps the serializer of each Form.Component subtype in
 * ComponentSerializer, leaving other types untouched.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

public class ComponentSerializerModifier extends BeanSerializerModifier {

  @SuppressWarnings("unchecked")
  @Override
  public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
    if (Form.Component.class.isAssignableFrom(beanDesc.getBeanClass())) {
      // The cast is unchecked but holds, because the bean class is a Form.Component subtype.
      return new ComponentSerializer((JsonSerializer<Form.Component>) serializer);
    }
    return serializer;
  }
}
