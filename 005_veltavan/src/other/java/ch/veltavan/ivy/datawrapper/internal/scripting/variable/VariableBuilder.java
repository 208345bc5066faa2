/*
 * Gathers the settings for one script variable and, on asInVariable or asIvyMember, turns them
 * into a Variable that goes into the matching list of the owning factory. A builder describes
 * either a predefined process variable or a custom variable known only by name. Both constructors
 * are package-private, so instances come from VariableFactory.declare. The with-methods must be
 * called before the final call, because toVariable reads the fields only then. The defaults are
 * the DEFAULT help context, NOVICE visibility and no help text.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.api.API;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableBuilder;
import ch.veltavan.ivy.scripting.restricted.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Describe and register a variable that should be available in the current process element.
 */
public class VariableBuilder implements IVariableBuilder
{
  private VariableFactory variableFactory;
  private IIvyClass<?> type;
  private HelpContext helpContext = HelpContext.DEFAULT;
  /**
   * Exactly one of variable and variableName is set, depending on which constructor was used;
   * toVariable picks its path by checking whether variable is null.
   */
  private IvyScriptProcessVariables variable;
  private String variableName;
  private VisibilityLevel visibilityLevel = VisibilityLevel.NOVICE;
  private String helpText = null;

  /**
   * The predefined path: visibility and help text set later are not used for this kind of
   * variable.
   */
  VariableBuilder(VariableFactory variableFactory, IvyScriptProcessVariables variable)
  {
    this.variableFactory = variableFactory;
    this.variable = variable;
  }

  /**
   * The custom path: a type must be set before the final call.
   */
  VariableBuilder(VariableFactory variableFactory, String variableName)
  {
    this.variableFactory = variableFactory;
    this.variableName = variableName;
  }

  @Override
  public void asInVariable()
  {
    // Converts at call time and appends to the factory's in-variable list; calling it twice adds
    // two entries.
    variableFactory.addInVariable(toVariable());
  }

  @Override
  public void asIvyMember()
  {
    variableFactory.addIvyMember(toVariable());
  }

  Variable toVariable()
  {
    // Predefined variables build themselves. They use the explicit type if one was given,
    // otherwise the project's class repository resolves it.
    if (variable != null)
    {
      if (type != null)
      {
        return variable.getVariable(type, helpContext);
      }
      return variable.getVariable(variableFactory.getProject().getIvyScriptClassRepository(), helpContext);
    }
    // A custom variable has no way to infer its type, so a missing withType call fails here.
    API.checkNotNull(type, "type");
    // For example, declare("x").withType(String.class).asInVariable() produces a variable named
    // "x" with NOVICE visibility, a null description and the DEFAULT help context.
    return Variable.create(variableName, type)
            .withVisibilityLevel(visibilityLevel)
            .withDescription(helpText)
            .withHelpContext(helpContext).toVariable();
  }

  /**
   * The help context of this variable
   */
  @Override
  public VariableBuilder withHelpContext(HelpContext helpContext)
  {
    // Also called by the factory to apply its own help context, so a provider calling this later
    // replaces that value.
    API.checkParameterNotNull(helpContext, "helpContext");
    this.helpContext = helpContext;
    return this;
  }

  /**
   * Override the help text of this variable
   */
  @Override
  public IVariableBuilder withHelpText(String helpText)
  {
    API.checkParameterNotEmpty(helpText, "helpText");
    this.helpText = helpText;
    return this;
  }

  /**
   * The ivy script type of this variable.
   */
  @Override
  public VariableBuilder withType(IIvyClass<?> type)
  {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    return this;
  }

  /**
   * The ivy script type to use for this variable.
   */
  @Override
  public IVariableBuilder withType(Class<?> type)
  {
    API.checkParameterNotNull(type, "type");
    // Turns a Java class into its ivy script class through the project's class repository.
    this.type = variableFactory.getProject().getIvyScriptClassRepository().getIvyClassForType(type);
    return this;
  }

  /**
   * The visibility level of the variable
   */
  @Override
  public IVariableBuilder withVisibility(VisibilityLevel visibilityLevel)
  {
    API.checkParameterNotNull(visibilityLevel, "visibilityLevel");
    this.visibilityLevel = visibilityLevel;
    return this;
  }

}
