/*
 * Shows a TaskConfigs collection as a read-only property list with one text property per task
 * identifier, labelled by the identifier's raw form.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element.value;

import ch.veltavan.ivy.designer.process.ui.inscription.view.element.UnmodifiablePropertySource;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TaskConfigProperties extends UnmodifiablePropertySource
{
  private TaskConfigs configs;

  public TaskConfigProperties(TaskConfigs configs)
  {
    this.configs = configs;
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> properties = new ArrayList<>();
    for (TaskIdentifier taskIdentifier : configs.getTaskIdentifiers())
    {
      // The TaskConfig itself serves as the descriptor id, which lets getPropertyValue return it
      // directly without a lookup.
      properties.add(new TextPropertyDescriptor(configs.getTaskConfig(taskIdentifier),
              taskIdentifier.getRawIdentifier()));
    }
    return properties.toArray(new IPropertyDescriptor[properties.size()]);
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    // An id that is a TaskConfig is its own value, and any other kind of id gives null.
    if (id instanceof TaskConfig)
    {
      return id;
    }
    return null;
  }

}
