/*
 * Static factories that pair a custom field name with a value and one of the types STRING, TEXT,
 * NUMBER or TIMESTAMP, producing a value object from it.
 */
package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldValueImpl;

import java.util.Date;

/**
 * Represents an arbitrary custom field value that can be set on a task or case.
 */
@PublicAPI
public interface CustomFieldValue
{
  @PublicAPI
  static CustomFieldValue string(String name, String value)
  {
    // Every factory rejects a blank name before building the value; the value itself is not
    // checked here, so a null value passes through to CustomFieldValueImpl.
    API.checkParameterNotBlank(name, "name");
    return new CustomFieldValueImpl(name, CustomFieldType.STRING, value);
  }

  @PublicAPI
  static CustomFieldValue text(String name, String value)
  {
    API.checkParameterNotBlank(name, "name");
    return new CustomFieldValueImpl(name, CustomFieldType.TEXT, value);
  }

  @PublicAPI
  static CustomFieldValue number(String name, Number value)
  {
    API.checkParameterNotBlank(name, "name");
    return new CustomFieldValueImpl(name, CustomFieldType.NUMBER, value);
  }

  @PublicAPI
  static CustomFieldValue timestamp(String name, Date value)
  {
    API.checkParameterNotBlank(name, "name");
    return new CustomFieldValueImpl(name, CustomFieldType.TIMESTAMP, value);
  }
}
