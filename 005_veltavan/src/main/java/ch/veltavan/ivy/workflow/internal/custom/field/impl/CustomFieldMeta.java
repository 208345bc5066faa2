/*
 * Wraps one custom field's configuration entry and resolves its display texts through a
 * localized-text resolver. Entries found under cmsPath/name/ win over the configured strings.
 * label falls back to the configured label and then the name, and description falls back to the
 * configured description and then label(). category is looked up under the shared Categories path,
 * and type maps the configured type onto CustomFieldType, defaulting to STRING. values() passes
 * this object to CustomFieldValues, which reads the field's value entries through the
 * package-private localizedText and localizedTextNames.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.impl;

import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.custom.field.config.CustomFieldConfigMeta;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldMeta implements ICustomFieldMeta
{
  private final CustomFieldConfigMeta config;
  private final LocalizedTextResolver localizer;
  private final String cmsPath;

  public CustomFieldMeta(CustomFieldConfigMeta config, LocalizedTextResolver localizer, String cmsPath)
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
    // The lookup path is built by localizedText, e.g. cmsPath "Fields" and name "customer" give
    // "Fields/customer/Label"; a blank entry counts as missing and falls through to the config.
    var label = localizedText("Label");
    if (StringUtils.isNotBlank(label))
    {
      return label;
    }
    label = config.label();
    if (StringUtils.isNotBlank(label))
    {
      return label;
    }
    return name();
  }

  @Override
  public String description()
  {
    var description = localizedText("Description");
    if (StringUtils.isNotBlank(description))
    {
      return description;
    }
    description = config.description();
    if (StringUtils.isNotBlank(description))
    {
      return description;
    }
    // With no description in the CMS or the config, the result is whatever label() resolves, which
    // ends at name() when no label exists either.
    return label();
  }

  @Override
  public String category()
  {
    // A null category becomes "" and is returned without a lookup, so callers always get a
    // non-null string.
    var category = StringUtils.defaultString(config.category());
    if (StringUtils.isBlank(category))
    {
      return category;
    }
    // Categories live at the global path "Categories/<category>" rather than under cmsPath, so
    // every field with the same category shares one translation.
    var localized = localizedCategoryText(category);
    if (StringUtils.isNotBlank(localized))
    {
      return localized;
    }
    return category;
  }

  @Override
  public CustomFieldType type()
  {
    // A field configured without a type is treated as STRING.
    if (config.type() == null)
    {
      return CustomFieldType.STRING;
    }
    // The switch expression has no default branch, so each constant of the configured type enum
    // needs its own case here.
    return switch (config.type())
    {
      case STRING -> CustomFieldType.STRING;
      case TEXT -> CustomFieldType.TEXT;
      case NUMBER -> CustomFieldType.NUMBER;
      case TIMESTAMP -> CustomFieldType.TIMESTAMP;
    };
  }

  @Override
  public boolean isHidden()
  {
    // A missing hidden flag means the field is visible.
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
    return new CustomFieldValues<>(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Equality is by name only, against any ICustomFieldMeta, so two metas with the same name but
    // different types or configs are equal; hashCode also uses only the name to stay consistent.
    if (obj != null && obj instanceof ICustomFieldMeta other)
    {
      return Objects.equals(name(), other.name());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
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
    // Free-form attributes follow the fixed properties in the order attributeNames yields them.
    for (var name : attributeNames())
    {
      builder.append(", ").append(name).append("=").append(attribute(name));
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * Package-private so CustomFieldValues can read "Values" and "Values/<value>" below this field's
   * own CMS path.
   */
  String localizedText(String path)
  {
    return localizer.getLocalizedText(cmsPath + "/" + name() + "/" + path, null);
  }

  List<String> localizedTextNames(String path)
  {
    return localizer.getLocalizedTextNames(cmsPath + "/" + name() + "/" + path);
  }

  private String localizedCategoryText(String category)
  {
    return localizer.getLocalizedText("Categories/" + category, null);
  }

  public CustomFieldConfigMeta config()
  {
    return config;
  }

}
