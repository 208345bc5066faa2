/*
 * Holds a start element's custom fields as a name-to-string map and expands macros in a value each
 * time it is read, against the process model version. Field metadata is looked up separately
 * through the metadata provider, and every field is described as STRING type.
 */
package ch.veltavan.ivy.workflow.internal.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.element.MacroExpander;
import ch.veltavan.ivy.workflow.restricted.custom.field.ICustomFieldMetaProvider;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class StartCustomFields implements IStartCustomFields
{

  /**
   * Shared instance with no fields and no process model version; value() returns null for every
   * name, so the expander is never built with the null version.
   */
  public static final StartCustomFields EMPTY = new StartCustomFields(null, Map.of());

  private final Map<String, String> customFields;
  private final IProcessModelVersion processModelVersion;

  public StartCustomFields(IProcessModelVersion processModelVersion, Map<String,String> customFields) 
  {
    // A null map is rejected, but the map is stored as given, so names() hands out its own key
    // set.
    API.checkParameterNotNull(customFields, "customFields");
    this.customFields = customFields;
    this.processModelVersion = processModelVersion;
  }

  @Override
  public String value(String name)
  {
    // An unknown name gives null without expansion; a known value is expanded anew on each call.
    var value = customFields.get(name);
    if (value == null)
    {
      return null;
    }
    return new MacroExpander(this.processModelVersion).expand(value);
  }

  @Override
  public ICustomFieldMeta meta(String name)
  {
    Optional<ICustomFieldMeta> config = ICustomFieldMetaProvider.instance().startOf(processModelVersion, name);
    return CustomFieldMeta.create(name, CustomFieldType.STRING, config);
  }

  @Override
  public Set<String> names()
  {
    return customFields.keySet();
  }

}
