/*
 * Answers a custom field's metadata by layering localized texts from a text resolver over the
 * plain config values. Label and description try the resolver under cmsPath/name first, then the
 * config value, then fall back: the description falls back to the label, and the label to the
 * name. The category is localized under Categories/. Type and hidden default to STRING and false
 * when unset, and equality and hashing use only the name.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.custom.field.configuration.CustomFieldConfigMeta;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;

import java.util.List;
import java.util.Objects;

/**
 * Implementation of {@link ICustomFieldMeta}
 */
public class CustomFieldMeta implements ICustomFieldMeta
{
  private final CustomFieldConfigMeta config;
  private final ILocalizedTextResolver localizer;
  private final String cmsPath;

  public CustomFieldMeta(CustomFieldConfigMeta config, ILocalizedTextResolver localizer, String cmsPath)
  {
    this.config = config;
    this.localizer = localizer;
    this.cmsPath = cmsPath;
  }

  @Override
  public String name()
  {
    return config.name();
  }

  @Override
  public String label()
  {
    // Fallback chain; e.g. for field "prio" with no localized label and a null config label, the
    // result is "prio".
    String label = localizedText("Label");
    if (isNotBlank(label))
    {
      return label; 
    }
    label = config.label();
    if (isNotBlank(label))
    {
      return label; 
    }
    return name();
  }

  @Override
  public String description()
  {
    String description = localizedText("Description");
    if (isNotBlank(description))
    {
      return description; 
    }
    description = config.description();
    if (isNotBlank(description))
    {
      return description; 
    }
    // Falls back to label(), so a field with no texts at all gets its name as description.
    return label();
  }

  @Override
  public String category()
  {
    // Null becomes empty; a blank category is returned as is without a lookup, so e.g. "  " stays
    // "  ".
    var category = defaultString(config.category());
    if (isBlank(category))
    {
      return category;
    }
    // Categories are looked up under a shared Categories/ path that is independent of cmsPath and
    // the field name; e.g. "Finance" reads Categories/Finance.
    String localized = localizedCategoryText(category);
    if (isNotBlank(localized))
    {
      return localized;
    }
    return category;
  }

  @Override
  public CustomFieldType type()
  {
    // An unset type defaults to STRING.
    return config.type() == null ? CustomFieldType.STRING : config.type();
  }

  @Override
  public boolean isHidden()
  {
    // Unboxes the three-state config flag; null counts as not hidden.
    return config.hidden() == null ? false : config.hidden();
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
    // Builds a new values object bound to this meta on each call.
    return new CustomFieldValues<>(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if ((obj != null) && (obj instanceof ICustomFieldMeta other))
    {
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
    StringBuilder builder = new StringBuilder(256)
            .append("CustomFieldMeta [")
            .append("name=").append(name())
            .append(", label=").append(label())
            .append(", description=").append(description())
            .append(", category=").append(category())
            .append(", type=").append(type())
            .append(", isHidden=").append(isHidden())
            ;

    for (String name : attributeNames())
    {
      builder
            .append(", ").append(name)
          .append("=").append(attribute(name));
    }

    builder.append("]");

    return builder.toString();
  }

  String localizedText(String path)
  {
    // Builds cmsPath/name/path; e.g. cmsPath "Fields", field "prio" and path "Label" give
    // "Fields/prio/Label".
    return localizer.getLocalizedText(cmsPath + "/" + name() + "/" + path, null);
  }

  List<String> localizedTextNames(String path)
  {
    // Lists the text names below the same per-field path that localizedText reads from.
    return localizer.getLocalizedTextNames(cmsPath + "/" + name() + "/" + path);
  }

  private String localizedCategoryText(String category)
  {
    return localizer.getLocalizedText("Categories/" + category, null);
  }

  public CustomFieldConfigMeta config()
  {
    return this.config;
  }
}
