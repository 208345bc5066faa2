/*
 * Holds a start element's custom fields as a name-to-raw-value map bound to a project, expanding
 * macros on each read and reporting field metadata from the project's configuration. Values are
 * stored unexpanded, so every call to value repeats the expansion.
 */
package ch.veltavan.ivy.workflow.internal.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldMetaProvider;
import ch.veltavan.ivy.workflow.internal.element.MacroExpander;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;

import java.util.Map;
import java.util.Set;

public class StartCustomFields implements IStartCustomFields
{
  /**
   * Shared empty instance without a project: names() is empty and value() returns null for any
   * name.
   */
  public static final StartCustomFields EMPTY = new StartCustomFields(null, Map.of());

  private final Map<String, String> customFields;
  private final Project processModelVersion;

  public StartCustomFields(Project processModelVersion, Map<String, String> customFields)
  {
    // The map must be non-null, while the project may be null, as the EMPTY instance shows.
    API.checkParameterNotNull(customFields, "customFields");
    this.customFields = customFields;
    this.processModelVersion = processModelVersion;
  }

  @Override
  public String value(String name)
  {
    String value = customFields.get(name);
    if (value == null)
    {
      return null;
    }
    // A new expander bound to the project from construction is created for each lookup.
    return new MacroExpander(processModelVersion).expand(value);
  }

  @Override
  public ICustomFieldMeta meta(String name)
  {
    var config = ICustomFieldMetaProvider.instance().startOf(processModelVersion, name);
    // Every start custom field is reported as STRING, with its configuration looked up by project
    // and field name.
    return CustomFieldMeta.create(name, CustomFieldType.STRING, config);
  }

  @Override
  public Set<String> names()
  {
    // The key set of the stored map is returned as is.
    return customFields.keySet();
  }
}
