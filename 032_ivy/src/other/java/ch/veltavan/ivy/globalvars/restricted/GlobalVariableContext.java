/*
 * Resolves global variable values and names through the one application given at construction; get
 * answers missing or unreadable variables with a logged warning and an empty string, while
 * getVariableNames turns a persistence failure into an unchecked exception.
 */
package ch.veltavan.ivy.globalvars.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * To resolve a global-variable, we will probably always need an application.
 * This utility class deals with this problem by holding an instance to an application.
 */
public class GlobalVariableContext implements IGlobalVariableContext
{
  private static final Logger LOGGER = Logger.getPackageLogger(GlobalVariableContext.class);
  /**
   * Assigned only in the constructor; both lookups read from this application.
   */
  private IApplication fApplication;

  public GlobalVariableContext(IApplication application)
  {
    fApplication = application;
  }

  @Override
  public String get(String varName)
  {    
    try
    {
      IGlobalVariable var = fApplication.findGlobalVariable(varName);
      // A null result means no such variable, so control falls through to the warning and the
      // empty-string return.
      if (var != null)
      {
        return var.getValue();
      }
      LOGGER.warn("Global variable ''{0}'' does not exist (returning empty string).", varName);
    }
    catch (PersistencyException ex)
    {
      LOGGER.warn("Global variable ''{0}'' could not be accessed (returning empty string).", ex, varName);
    }
    return "";
  }
  
  @Override
  public Set<String> getVariableNames()
  {
    // LinkedHashSet keeps the order the application returns and collapses duplicate names into one
    // entry.
    Set<String> variableNames = new LinkedHashSet<String>();
    try
    {
      for (IGlobalVariable globalVariable : fApplication.getGlobalVariables())
      {
        variableNames.add(globalVariable.getName());
      }
    }
    catch (PersistencyException ex)
    {
      // Wrapping means callers need not declare PersistencyException, and no partly filled set is
      // returned.
      throw new IvyRuntimeException(ex);
    }    
    return variableNames;
  }  
}
