package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.Date;

/**
 * Defines the value-type of a {@link ICustomField}
 *
 * @see ICustomFields
 */
@PublicAPI
public enum CustomFieldType
{
  /**
   * A string field. See also {@link #TEXT}.
   */
  @PublicAPI
  STRING(String.class) {
    @Override
    public ICustomStringField customField(ICustomFields customFields, String name)
    {
      return customFields.stringField(name);
    }
  },

  /**
   * A text field for long string values. See also {@link #STRING}.
   */
  @PublicAPI
  TEXT(String.class) {
    @Override
    public ICustomStringField customField(ICustomFields customFields, String name)
    {
      return customFields.textField(name);
    }
  },

  /**
   * A number field.
   */
  @PublicAPI
  NUMBER(Number.class) {
    @Override
    public ICustomNumberField customField(ICustomFields customFields, String name)
    {
      return customFields.numberField(name);
    }
  },

  /**
   * A timestamp field.
   */
  @PublicAPI
  TIMESTAMP(Date.class) {
    @Override
    public ICustomTimestampField customField(ICustomFields customFields, String name)
    {
      return customFields.timestampField(name);
    }
  };

  private final Class<?> valueType;

  private CustomFieldType(Class<?> valueType)
  {
    this.valueType = valueType;
  }

  /**
   * Each constant returns the accessor for its own kind. STRING and TEXT both hold String values
   * but use different accessors.
   */
  public abstract ICustomField<?> customField(ICustomFields customFields, String name);

  /**
   * Gets the java class of the parameterized type {@link ICustomField} of this
   * {@link CustomFieldType}
   *
   * @return the value type
   */
  @PublicAPI
  public Class<?> valueType()
  {
    return this.valueType;
  }

  /**
   * Matching ignores case, so "number" gives NUMBER. A null, empty or unknown string falls back to
   * STRING instead of failing.
   */
  public static CustomFieldType fromStringOrDefault(String typeStr)
  {
    for (CustomFieldType type : values())
    {
      if (type.name().equalsIgnoreCase(typeStr))
      {
        return type;
      }
    }
    return STRING;
  }

}
