package ch.veltavan.ivy.custom.field.configuration;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.util.IvyRuntimeException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Representation of a single custom field meta element from the configuration metadata file
 * 'custom-fields.yaml'. This contains the basic meta values like label, description, category,
 * type, and hidden as given in the configuration file, but not any localized versions thereof.
 */
public class CustomFieldConfigMeta implements Cloneable
{
  /**
   * The name is the identity: equals and hashCode use only it, and no copy can change it.
   */
  private final String name;
  private String label;
  private String description;
  private String category;
  private CustomFieldType type;
  /**
   * Boxed so that null can mean "not set in the file", which differs from an explicit false.
   */
  private Boolean hidden;
  /**
   * Insertion order is kept, so attributeNames() and toString() list attributes in the order they
   * were set.
   */
  private Map<String, String> attributes = new LinkedHashMap<>();

  /**
   * Creates a new empty {@link CustomFieldConfigMeta} element with only the name set.
   * As {@link CustomFieldConfigMeta} objects are immutable, it is usually easier to
   * create a normal CustomField meta element with the {@link ICustomFieldMeta} API and then
   * obtaining the config meta part from this element.
   * 
   * @param name the name of the custom field; can not be changed afterwards
   * @return a new empty {@link CustomFieldConfigMeta} element with only the name set
   */
  public static CustomFieldConfigMeta create(String name)
  {
    return new CustomFieldConfigMeta(name);
  }
  
  private CustomFieldConfigMeta(String name)
  {
    this.name = name;
  }

  /**
   * name of the custom field
   * 
   * @return the name of the custom field
   */
  public String name()
  {
    return name;
  }

  /**
   * label of the custom field; only the non-localized value from the non-resource
   * configuration file; may be null, if not set in the configuration
   * 
   * @return the label of the custom field, or null, if not set
   */
  public String label()
  {
    return label;
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized label.
   * 
   * @param label the label to set; may be null
   * @return a new instance with the label changed
   */
  public CustomFieldConfigMeta label(String label)
  {
    // Every setter works on a copy and leaves this instance untouched, so callers must keep the
    // returned instance.
    CustomFieldConfigMeta copy = copy();
    copy.label = label;
    return copy;
  }

  /**
   * description of the custom field; only the non-localized value from the non-resource
   * configuration file; may be null, if not set in the configuration
   * 
   * @return the description of the custom field, or null, if not set
   */
  public String description()
  {
    return description;
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized description.
   * 
   * @param description the description to set; may be null
   * @return a new instance with the description changed
   */
  public CustomFieldConfigMeta description(String description)
  {
    CustomFieldConfigMeta copy = copy();
    copy.description = description;
    return copy;
  }

  /**
   * category of the custom field; only the non-localized value from the non-resource
   * configuration file; may be null, if not set in the configuration
   * 
   * @return the category of the custom field, or null, if not set
   */
  public String category()
  {
    return category;
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized category.
   * 
   * @param category the category to set; may be null
   * @return a new instance with the category changed
   */
  public CustomFieldConfigMeta category(String category)
  {
    CustomFieldConfigMeta copy = copy();
    copy.category = category;
    return copy;
  }

  /**
   * type of the custom field; only the non-localized value from the non-resource configuration file;
   * may be null, if not set in the configuration
   * 
   * @return the type of the custom field, or null, if not set
   */
  public CustomFieldType type()
  {
    return type;
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized type.
   * 
   * @param type the type to set; may be null
   * @return a new instance with the type changed
   */
  public CustomFieldConfigMeta type(CustomFieldType type)
  {
    CustomFieldConfigMeta copy = copy();
    copy.type = type;
    return copy;
  }

  /**
   * Returns the hidden flag from the non-resource configuration file;
   * may be null, if not set in the configuration
   * 
   * @return <code>true</code> if the custom field is declared as hidden,
   *   <code>false</code> if it is not, or <code>null</code>, if not set
   */
  public Boolean hidden()
  {
    return hidden;
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized hidden flag.
   * 
   * @param hidden the hidden flag to set; may be null
   * @return a new instance with the hidden flag changed
   */
  public CustomFieldConfigMeta hidden(Boolean hidden)
  {
    CustomFieldConfigMeta copy = copy();
    copy.hidden = hidden;
    return copy;
  }

  /**
   * Gets the value of the given attribute at this config meta level. This list and the individual values
   * reflect the actual values as defined in the configuration file.
   * 
   * @param name the name of the attribute to get; may NOT be null
   * @return the value of the attribute, or null, if such an attribute is not defined
   */
  public String attribute(String name)
  {
    return attributes.get(name);
  }

  /**
   * Returns a new instance of {@link CustomFieldConfigMeta} with a changed non-localized attribute. This
   * works the same as setting the attribute in the {@link ICustomFieldMeta} API, except that no cms
   * resources are set.
   * 
   * @param name the name of the attribute; may NOT be null
   * @param value the value to set; may be null
   * @return a new instance with the attribute value changed
   */
  public CustomFieldConfigMeta attribute(String name, String value)
  {
    CustomFieldConfigMeta copy = copy();
    // A null value still adds the name to attributeNames(), and attribute(name) then returns null
    // for it.
    copy.attributes.put(name, value);
    return copy;
  }

  /**
   * The names of all the attributes of this config meta element. This list, and all the attribute values are
   * independent from the cms configuration of a potential {@link ICustomFieldMeta}.
   * 
   * @return the names of the attributes at this meta config level
   */
  public Iterable<String> attributeNames()
  {
    // Names come back in insertion order.
    return attributes.keySet();
  }
  
  private CustomFieldConfigMeta copy()
  {
    try
    {
      // super.clone() is shallow; the strings, enum and Boolean can be shared, but the map cannot.
      CustomFieldConfigMeta copy = (CustomFieldConfigMeta)super.clone();
      // the clone must not share the attributes with this instance
      copy.attributes = new LinkedHashMap<>(attributes);
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      // This class implements Cloneable, so the checked exception is only wrapped to keep copy()
      // unchecked.
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * <code>equals()</code> compares only the name; if the names are equals, the objects are
   * considered equals
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if ((obj != null) && (obj.getClass() == CustomFieldConfigMeta.class))
    {
      final CustomFieldConfigMeta other = (CustomFieldConfigMeta)obj;
      // Only the name counts: two metas with the same name but different labels are equal.
      // List.remove relies on this.
      return Objects.equals(name(), other.name());
    }

    return false;
  }

  /**
   * <code>hashCode()</code> reflects the <code>equals()</code> implementation by only returning the name's <code>hashCode()</code>.
   */
  @Override
  public int hashCode()
  {
    return name().hashCode();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(256);
    builder.append("CustomFieldConfigMeta [");
    builder.append("name=").append(name());
    builder.append(", label=").append(label());
    builder.append(", description=").append(description());
    builder.append(", category=").append(category());
    builder.append(", type=").append(type());
    builder.append(", hidden=").append(hidden());
    for (String attrName : attributeNames())
    {
      builder.append(", ").append(attrName).append("=").append(attribute(attrName));
    }
    builder.append("]");

    return builder.toString();
  }

}
