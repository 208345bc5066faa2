/*
 * Custom-field metadata in one of two forms, chosen by create. Config forwards to a configured
 * meta but reports the type passed in. Runtime holds only a name and a type and fills every other
 * member with a default. Both forms share toString from the base class, and equals and hashCode
 * there depend on the name alone.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;
import ch.veltavan.ivy.workflow.internal.custom.field.values.EmptyCustomFieldValues;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public abstract class CustomFieldMeta implements ICustomFieldMeta
{
  public static ICustomFieldMeta create(String name, CustomFieldType type, Optional<ICustomFieldMeta> config)
  {
    // With config present, a Config wraps it and the name argument is ignored. With an empty
    // Optional, a Runtime is built from name and type.
    return config
            .map(cnf -> (ICustomFieldMeta) new Config(cnf, type))
            .orElseGet(() -> new Runtime(name, type));
  }

  protected CustomFieldMeta()
  {
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // Any ICustomFieldMeta with an equal name counts as equal, whatever its type or form, so a
    // Config and a Runtime with the same name collapse to one entry in a set.
    if (obj != null && obj instanceof ICustomFieldMeta other)
    {
      return Objects.equals(name(), other.name());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Needs a non-null name, since the name is dereferenced here.
    return name().hashCode();
  }

  @Override
  public String toString()
  {
    var builder = new StringBuilder(256)
      .append("CustomFieldMeta [")
        .append("name=").append(name())
        .append(", label=").append(label())
        .append(", description=").append(description())
        .append(", category=").append(category())
        .append(", type=").append(type())
        .append(", isHidden=").append(isHidden());

    // Extra attributes are appended as ", key=value" after the fixed fields, in the order
    // attributeNames gives; a Runtime appends none.
    for (var name : attributeNames())
    {
      builder.append(", ").append(name).append("=").append(attribute(name));
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * Every member forwards to the wrapped meta except type(), which returns the type given to
   * create.
   */
  private static final class Config extends CustomFieldMeta
  {
    private final ICustomFieldMeta config;
    private final CustomFieldType type;

    private Config(ICustomFieldMeta config, CustomFieldType type)
    {
      this.config = config;
      this.type = type;
    }

    @Override
    public String name()
    {
      return config.name();
    }

    @Override
    public String label()
    {
      return config.label();
    }

    @Override
    public String description()
    {
      return config.description();
    }

    @Override
    public String category()
    {
      return config.category();
    }

    @Override
    public CustomFieldType type()
    {
      return type;
    }

    @Override
    public boolean isHidden()
    {
      return config.isHidden();
    }

    @Override
    public String attribute(String attributeName)
    {
      return config.attribute(attributeName);
    }

    @Override
    public Iterable<String> attributeNames()
    {
      return config.attributeNames();
    }

    @Override
    public <T> ICustomFieldValues<T> values()
    {
      return config.values();
    }
  }

  /**
   * Used for a field without configuration. Label and description repeat the name, the category is
   * empty and attribute always returns null. It has no attribute names and no values, and it is
   * never hidden.
   */
  private static final class Runtime extends CustomFieldMeta
  {
    private final String name;
    private final CustomFieldType type;

    private Runtime(String name, CustomFieldType type)
    {
      this.name = name;
      this.type = type;
    }

    @Override
    public String label()
    {
      return name;
    }

    @Override
    public String name()
    {
      return name;
    }

    @Override
    public String description()
    {
      return name;
    }

    @Override
    public String category()
    {
      return "";
    }

    @Override
    public CustomFieldType type()
    {
      return type;
    }

    @Override
    public String attribute(String attributeName)
    {
      return null;
    }

    @Override
    public Iterable<String> attributeNames()
    {
      return List.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ICustomFieldValues<T> values()
    {
      // One shared empty-values instance, cast to whatever element type the caller asks for.
      return (ICustomFieldValues<T>) EmptyCustomFieldValues.INSTANCE;
    }

    @Override
    public boolean isHidden()
    {
      return false;
    }
  }
}
