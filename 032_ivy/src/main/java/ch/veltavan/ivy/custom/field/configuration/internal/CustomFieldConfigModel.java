/*
 * Groups the task, case and start metas read from one YAML document. forYaml builds the whole
 * model through CustomFieldConfigModelReader, and hasChanged reports true as soon as any group
 * reports a change.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.configuration.internal.io.CustomFieldConfigModelReader;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

public class CustomFieldConfigModel
{
  /**
   * Top-level key that CustomFieldConfig wraps the YAML root under before this model is read.
   */
  public static final String CUSTOM_FIELDS = "CustomFields";
  private final CustomFieldConfigMetas tasks;
  private final CustomFieldConfigMetas cases;
  private final CustomFieldConfigMetas starts;

  public CustomFieldConfigModel(CustomFieldConfigMetas tasks, CustomFieldConfigMetas cases, CustomFieldConfigMetas starts)
  {
    this.tasks = tasks;
    this.cases = cases;
    this.starts = starts;
  }

  static CustomFieldConfigModel forYaml(YamlDoc yaml)
  {
    return new CustomFieldConfigModelReader(yaml).read();
  }

  public ICustomFieldConfigMetas tasks()
  {
    return tasks;
  }

  public ICustomFieldConfigMetas cases()
  {
    return cases;
  }

  public ICustomFieldConfigMetas starts()
  {
    return starts;
  }

  public boolean hasChanged()
  {
    return tasks.hasChanged() || cases.hasChanged() || starts.hasChanged();
  }

}
