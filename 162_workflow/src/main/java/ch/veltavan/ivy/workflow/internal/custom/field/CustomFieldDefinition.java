/*
 * Immutable name, type and value for one custom field to be stored. TIMESTAMP values are converted
 * to Date when the object is built, and getValue hands the value back cast to whatever type the
 * caller asks for.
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
    // Timestamp values pass through the scripting adapter rules, so they are stored as
    // java.util.Date. Values of every other type are kept exactly as given.
    if (type == CustomFieldType.TIMESTAMP)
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
    // The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
    // assignment, not here.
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
