/*
 * Converts start custom fields between a raw property string and a list of name/macro pairs. Both
 * constructors reduce their input to one PropertyBasedValueObject. toRawValue and toList then read
 * from that object, so either form can be turned into the other.
 */
package ch.veltavan.ivy.process.acl.element.event.start.value;

import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StartCustomFieldConverter
{

  private final PropertyBasedValueObject properties;

  /**
   * The aspect is kept as raw properties; it is parsed only when toList or toRawValue reads it.
   */
  public StartCustomFieldConverter(String aspect)
  {
    this.properties = new PropertyBasedValueObject(aspect);
  }

  public StartCustomFieldConverter(List<StartCustomField> customFields)
  {
    var props = new StartProperties();
    // If two fields share a name, the first value wins. toMap collects into a hash map, so the
    // input list order is not carried into the properties.
    Map<String, String> map = customFields.stream().collect(Collectors.toMap(StartCustomField::getName, f -> f.getValue().getRawMacro(), (v1, v2) -> v1));
    this.properties = new PropertyBasedValueObject(props.setProperties(map));
  }

  public String toRawValue()
  {
    return this.properties.getRawValue();
  }

  public List<StartCustomField> toList()
  {
    // Each property entry becomes one field, with its value wrapped as a raw macro expression.
    return properties.getInscriptions().stream()
            .map(entry -> new StartCustomField(entry.getKey(), new MacroExpression(entry.getValue())))
            .collect(Collectors.toList());
  }

  private static final class StartProperties extends PropertyBasedValueObject
  {
    private StartProperties()
    {
      super("");
    }

    /**
     * Passes an empty filter argument to setFilteredProperties and returns the resulting raw
     * string, not a new value object.
     */
    private String setProperties(Map<String, String> newPropMap)
    {
      return super.setFilteredProperties(newPropMap, "");
    }
  }
  
}
