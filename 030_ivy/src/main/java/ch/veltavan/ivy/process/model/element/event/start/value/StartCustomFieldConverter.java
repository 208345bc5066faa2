/*
 * Converts start custom fields between a raw property aspect string and a list of
 * StartCustomField. Both directions go through a PropertyBasedValueObject: one constructor wraps
 * an existing aspect, the other renders a field list into a new aspect. toRawValue and toList then
 * read from that object.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StartCustomFieldConverter
{
  private final PropertyBasedValueObject properties;

  public StartCustomFieldConverter(String aspect)
  {
    properties = new PropertyBasedValueObject(aspect);
  }

  public StartCustomFieldConverter(List<StartCustomField> customFields)
  {
    // A helper built on an empty aspect, used only to render the map into an aspect string, which
    // then seeds the real value object.
    var props = new StartProperties();
    // Each field maps its name to the raw macro text of its value. If two fields share a name, the
    // first one wins.
    var map = customFields.stream().collect(Collectors.toMap(
            StartCustomField::getName,
            f -> f.getValue().getRawMacro(),
            (v1, v2) -> v1));
    properties = new PropertyBasedValueObject(props.setProperties(map));
  }

  public String toRawValue()
  {
    return properties.getRawValue();
  }

  public List<StartCustomField> toList()
  {
    // Each stored inscription becomes a field whose value is wrapped back into a MacroExpression.
    return properties.getInscriptions().stream()
            .map(e -> new StartCustomField(e.getKey(), new MacroExpression(e.getValue())))
            .collect(Collectors.toList());
  }

  /**
   * Gives access to the filtered property setter of the base class.
   */
  private static final class StartProperties extends PropertyBasedValueObject
  {
    private StartProperties()
    {
      super("");
    }

    private String setProperties(Map<String, String> newPropMap)
    {
      return super.setFilteredProperties(newPropMap, "");
    }
  }
}
