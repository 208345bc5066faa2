// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/** The configuration of a facet install: named properties. */
final class InstallConfig implements IDataModel
{
  private final Map<String, Object> properties = new LinkedHashMap<>();

  @Override
  public void setStringProperty(String propertyName, String value)
  {
    properties.put(propertyName, value);
  }

  @Override
  public void setBooleanProperty(String propertyName, boolean value)
  {
    properties.put(propertyName, value);
  }

  /** the string property whose name ends with the given suffix, or null */
  String getStringPropertyEndingWith(String suffix)
  {
    for (Map.Entry<String, Object> entry : properties.entrySet())
    {
      if (entry.getKey().endsWith(suffix) && entry.getValue() instanceof String value)
      {
        return value;
      }
    }
    return null;
  }
}
