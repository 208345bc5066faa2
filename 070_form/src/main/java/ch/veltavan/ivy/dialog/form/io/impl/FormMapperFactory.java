/*
 * Builds the mapper that DialogFormIO uses. FormModule plugs in the component reader, the
 * serializer modifier that wraps components, and the FormExpression string mapping. The cid filter
 * provider completes the setup.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

public class FormMapperFactory {

  public static ObjectMapper createmMapper() {
    ObjectMapper mapper = new ObjectMapper();
    mapper.registerModule(new FormModule());
    // Properties with no matching bean field are ignored on read rather than failing the whole
    // form.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // drops the "cid" property of filtered components, the component serializer writes it on the outer object
    mapper.setFilterProvider(new ComponentIdFilter());
    return mapper;
  }

  static class FormModule extends SimpleModule {
    public FormModule() {
      addDeserializer(Form.Component.class, new ComponentDeserializer());
      addDeserializer(FormExpression.class, new FormExpressionDeserializer());
      addSerializer(FormExpression.class, new FormExpressionSerializer());
      setSerializerModifier(new ComponentSerializerModifier());
    }
  }
}
