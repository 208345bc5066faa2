/*
 * Adds a typed "result" variable to the in variables of an action on an intermediate event. The
 * type comes from the event's external program class: it is resolved by name and instantiated, and
 * its getResultObjectClass method is invoked. When that call returns a Class, the matching Ivy
 * class is used. Every other outcome, including an IvyScriptException, falls back to the
 * repository's object class.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Action info to an intermediate event.
 */
public class ActionInfoIntermediateEvent extends ActionInfo 
{
  private IIntermediateEventInfo fIntermediateEventInfo;

  public ActionInfoIntermediateEvent(DataWrapperNode<?> dw, IIntermediateEventInfo intermediateEventInfo)
  {
    super(dw);
    assert intermediateEventInfo != null : "Parameter intermediateEventInfo must not be null";
    fIntermediateEventInfo = intermediateEventInfo;
  }

  @Override
  protected void addInVariables(List<Variable> vars) 
  {
    // The inherited variables come first; the result variable is appended after them.
    super.addInVariables(vars);
    IIvyClass<?> resultClass = getResultClass();
    if (resultClass != null) 
    {
      vars.add(IvyScriptProcessVariables.RESULT.getVariable(resultClass, IvyScriptProcessVariableHelp.HelpContext.CALLER));
    }
  }
  
  private IIvyClass<?> getResultClass() 
  {    
    String intermediateEventBeanClassName = fIntermediateEventInfo.getExternalProgramClassName();        
    if (StringUtils.isNotEmpty(intermediateEventBeanClassName)) 
    {
      IIvyClass<?> ivyClass = getIvyProject().getIvyScriptClassRepository().getIvyClassForName(intermediateEventBeanClassName);
      if (ivyClass != null) 
      {
        try 
        {
          // A default instance is needed as the receiver for invoking getResultObjectClass.
          Object defaultObject = ivyClass.newInstance();
          IIvyMethod method = ivyClass.getMethod("getResultObjectClass", null);
          if (method != null) 
          {
            Object resultObjectClass = method.invoke(defaultObject, new Object[0]);
            // A return value that is not a Class, for example a String, is ignored and leads to
            // the fallback.
            if (resultObjectClass != null && resultObjectClass instanceof Class)
            {
              return getIvyProject().getIvyScriptClassRepository().getIvyClassForType((Class<?>) resultObjectClass);
            }
          }
        }
        catch (IvyScriptException ex) 
        {
          // fall back to the object class
        }
      }
    }
    // Reached when the class name is empty, the class is unknown, the method is missing, its
    // result is not a Class, or invoking it threw.
    return getIvyScriptClassRepository().getObjectClass();
  }
  
}
