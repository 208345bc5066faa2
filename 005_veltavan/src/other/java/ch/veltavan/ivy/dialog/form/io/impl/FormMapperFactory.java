/*
 * Builds the Jackson mapper for form JSON, starting from Jackson 2 style defaults. It registers a
 * module that reads and writes components through a cid/type/config envelope, and that maps
 * expressions to plain strings. It also installs the filter that drops "cid" from filtered beans.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.FormExpression;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.module.SimpleModule;

public class FormMapperFactory {

  /**
   * this object mapper reads the dialog.form DSL
   *
   * @return object mapper for basic use
   */
  public static ObjectMapper createmMapper() {
    ObjectMapper mapper = JsonMapper.builderWithJackson2Defaults()
      .addModule(new FormModule())
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .filterProvider(new ComponentIdFilter())
      .build();
    return mapper;
  }

  static class FormModule extends SimpleModule {

    public FormModule() {
      this.addDeserializer(Component.class, new ComponentDeserializer());
      this.addDeserializer(FormExpression.class, new FormExpressionDeserializer());
      this.addSerializer(FormExpression.class, new FormExpressionSerializer());
      this.setSerializerModifier(new ComponentSerializerModifier());
    }

  }


}
