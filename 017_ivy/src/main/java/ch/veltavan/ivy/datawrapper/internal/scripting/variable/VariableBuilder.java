/*
 * Collects the settings for one variable declared through VariableFactory. On asInVariable or
 * asIvyMember it turns them into a Variable and appends it to the factory's matching list. The
 * with methods check their argument, store it and return the builder for chaining. A builder made
 * from a predefined IvyScriptProcessVariables entry uses only type and help context, while one
 * made from a plain name uses type, visibility and help text.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.api.API;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableBuilder;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Allows to build a variable after it is declared to a {@link VariableFactory} 
 *
 */
public class VariableBuilder implements IVariableBuilder
{
  private VariableFactory variableFactory;
  private IIvyClass<?> type;
  private IvyScriptProcessVariableHelp.HelpContext helpContext = IvyScriptProcessVariableHelp.HelpContext.DEFAULT;
  private IvyScriptProcessVariables variable;
  private String variableName;
  private VisibilityLevel visibilityLevel = VisibilityLevel.NOVICE;

  private String helpText = null;

  /**
   * The two constructors set either variable or variableName; toVariable picks its path by whether
   * variable is null.
   */
  VariableBuilder(VariableFactory variableFactory, IvyScriptProcessVariables variable)
  {
    this.variableFactory = variableFactory;
    this.variable = variable;
  }

  VariableBuilder(VariableFactory variableFactory, String variableName)
  {
    this.variableFactory = variableFactory;
    this.variableName = variableName;
  }

  @Override
  public void asInVariable()
  {
    variableFactory.addInVariable(toVariable());
  }

  @Override
  public void asIvyMember()
  {
    variableFactory.addIvyMember(toVariable());
  }

  Variable toVariable()
  {
    if (variable != null)
    {
      if (type != null)
      {
        // For a predefined variable an explicit type wins; otherwise the entry resolves its type
        // from the project's IvyScript class repository.
        return variable.getVariable(type, helpContext);
      }
      else
      {
        return variable.getVariable(variableFactory.getProject().getIvyScriptClassRepository(), helpContext);
      }
    }
    else
    {
      // A named variable has no predefined type, so withType must have been called first;
      // visibility defaults to NOVICE and help text to null.
      API.checkNotNull(type, "type");
      return new Variable(variableName, type, visibilityLevel, helpText);
    }
  }

  @Override
  public VariableBuilder withHelpContext(IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    API.checkParameterNotNull(helpContext, "helpContext");
    this.helpContext = helpContext;
    return this;
  }

  @Override
  public IVariableBuilder withHelpText(String helpText)
  {
    API.checkParameterNotEmpty(helpText, "helpText");
    this.helpText = helpText;
    return this;
  }

  @Override
  public VariableBuilder withType(IIvyClass<?> type)
  {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    return this;
  }

  @Override
  public IVariableBuilder withType(Class<?> type)
  {
    API.checkParameterNotNull(type, "type");
    // The Java class is converted to an IIvyClass through the project's class repository at call
    // time.
    this.type = variableFactory.getProject().getIvyScriptClassRepository().getIvyClassForType(type);
    return this;
  }

  @Override
  public IVariableBuilder withVisibility(VisibilityLevel visibilityLevel)
  {
    API.checkParameterNotNull(visibilityLevel, "visibilityLevel");
    this.visibilityLevel = visibilityLevel;
    return this;
  }
}
