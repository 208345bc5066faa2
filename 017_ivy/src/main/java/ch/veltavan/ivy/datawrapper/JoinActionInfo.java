/*
 * Action element with several incoming objects. Each incoming object becomes an input variable
 * named after it, and all of them take the component type that getType resolves. When the action
 * table is empty and the configurator's default inscription isn't ACTION_INSCRIPTION_NONE,
 * updateActionTable fills the table with one default assignment per output variable. The element
 * also answers to the TASK_DATA aspect.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.TypeDesc;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class JoinActionInfo extends ActionInfo
{
  
  /**
   * Package-private, so only code in this package creates it.
   */
  JoinActionInfo(DataWrapperNode<?> node)
  {
    super(node);
  }

  @Override
  protected void addInVariables(List<Variable> inVariables)
  {
    // one variable of the component type per incoming object
    IIvyClass<?> variableType = getType();
    // All variables share one type and the IN_X help text; only the names differ, so two incoming
    // objects give two variables of the same type.
    String[] inObjectNames = DatawrapperHelper.getInObjectNames(getZObject(), getZFacade());

    String inXVarContent = IvyScriptProcessVariableHelp.getVariableHelpText(IvyScriptProcessVariables.IN_X, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    for (String inObjectName : inObjectNames)
    {
      inVariables.add(new Variable(inObjectName,variableType,inXVarContent));
    }
  }
  
  @Override
  protected void updateType()
  {
    DatawrapperHelper.getInObjectNames(getZObject(), getZFacade());
  }

  @Override
  public IIvyClass<?> getType()
  {
    // Returns the default type when the helper finds no component type; the default is also passed
    // as the fallback to the class lookup.
    TypeDesc valueDesc = DatawrapperHelper.getComponentType(getZObject(), getZFacade(),
                                                            null);
    IIvyClass<?> defaultType = getDefaultType();
    return (valueDesc == null) ? defaultType :
                                  valueDesc.getIvyClass(getIvyScriptClassRepository(),
                                                        defaultType);
  }

  @Override
  public void updateActionTable(IProcessConfigurator configurator)
  {
    AssignmentDescription[] inscr = getActionTable();
    //default value when empty actiontable
    if (inscr.length == 0 &&
        configurator.getDefaultActionTableInscription() != DefaultActionInscription.ACTION_INSCRIPTION_NONE)
    {
      Variable[] outputvariables = getOutputVariables();
      inscr = new AssignmentDescription[outputvariables.length];
      for (int i = 0; i < outputvariables.length; ++i)
      {
        Variable v = outputvariables[i];
        assert (v.name != null);
        // Every output variable gets the same inscription built for "in1", so three outputs give
        // three rows with identical right-hand sides.
        String inscription = configurator.getDefaultActionTableInscription().getInscription("in1");
        inscr[i] = new AssignmentDescription(v.name,inscription);
      }
    }
    setActionTable(inscr);
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    boolean result = false;
    // TASK_DATA is answered true here; every other aspect goes to the superclass.
    if (Aspects.TASK_DATA.equals(aspect))
    {
      result = true;
    }
    else
    {
      result = super.representsAspect(aspect);
    }
    return result;
  }
  
}
