/*
 * Groups the task, case and start entry lists read from a custom field YAML document and reports
 * whether any of them changed.
 */
package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.config.io.impl.CustomFieldConfigModelReader;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

/**
 * Internal implementation to hold the underlying CustomFieldConfig model.
 *
 */
public class CustomFieldConfigModel {
  /**
   * Key under which the entries sit in the document; CustomFieldConfig passes it when wrapping a
   * parsed root.
   */
  public static final String CUSTOM_FIELDS = "CustomFields";

  private final CustomFieldConfigMetas tasks;
  private final CustomFieldConfigMetas cases;
  private final CustomFieldConfigMetas starts;

  public CustomFieldConfigModel(CustomFieldConfigMetas tasks, CustomFieldConfigMetas cases,
          CustomFieldConfigMetas starts) {
    this.tasks = tasks;
    this.cases = cases;
    this.starts = starts;
  }

  static CustomFieldConfigModel forYaml(YamlDoc yaml) {
    // All reading of the three lists is left to CustomFieldConfigModelReader.
    return new CustomFieldConfigModelReader(yaml).read();
  }

  public ICustomFieldConfigMetas tasks() {
    return tasks;
  }

  public ICustomFieldConfigMetas cases() {
    return cases;
  }

  public ICustomFieldConfigMetas starts() {
    return starts;
  }

  public boolean hasChanged() {
    // A change in any single list marks the whole model as changed.
    if (tasks.hasChanged() || cases.hasChanged() || starts.hasChanged()) {
      return true;
    }
    return false;
  }

}
