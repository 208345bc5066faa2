/*
 * Task info whose input variables are one variable per in-object name of the ZObject, each typed
 * with this info's type.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;
import java.util.Properties;

public class TaskInfoInX extends TaskInfo
{

  public TaskInfoInX(DataWrapperNode<?> dw, String taskIdentifier, Properties taskData)
  {
    super(dw, taskIdentifier, taskData);
  }

  @Override
  protected void addInVariables(List<Variable> variables)
  {
    // Every name gets the same type, from getType().
    String[] names = DatawrapperHelper.getInObjectNames(getZObject(), getZFacade());
    for (String name : names)
    {
      variables.add(new Variable(name, getType()));
    }
  }
}
