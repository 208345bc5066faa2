/*
 * Holds one custom field's name, type and value as passed to the create and set operations,
 * normalizing timestamp values at construction.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CustomFieldDefinition
{
  private final String name;
  private final CustomFieldType type;
  private final Object value;
  
  public CustomFieldDefinition(String name, CustomFieldType type, Object value)
  {
    this.name = name;
    this.type = type;
    // TIMESTAMP values are converted to Date through the adapter rule repository; null values and
    // all other types are stored unchanged.
    if (value != null && type == CustomFieldType.TIMESTAMP)
    {
      value = IvyAdapterRuleRepository.getInstance().mapTo(value, MetaType.valueOfType(Date.class));
    }
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public CustomFieldType getType()
  {
    return type;
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue()
  {
    // The caller picks T and the cast is unchecked, so a mismatched type fails with
    // ClassCastException where the result is used.
    return (T) value;
  }
  
  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("name", name)
        .append("type", type)
        .append("value", value)
        .build();
  }
}
