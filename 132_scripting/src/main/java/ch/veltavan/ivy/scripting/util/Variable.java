/*
 * Represents a named, typed script variable with an optional description, a help context and a
 * visibility level. Equality and hash code use only name and type, while compareTo orders by name
 * alone. Instances come either from the public constructors, which use the default help context,
 * or from the Builder, which checks the name and leaves the help context null unless it is set.
 * Help text prefers the description and otherwise asks the process variable help for the
 * variable's name.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Variable implements IVariable {

  public final String name;
  public final IIvyClass<?> type;
  private String description;
  private IvyScriptProcessVariableHelp.HelpContext helpContext;
  /**
   * Only the constructor taking a VisibilityLevel changes this; variables built by the Builder
   * stay at NOVICE.
   */
  private VisibilityLevel visibilityLevel = VisibilityLevel.NOVICE;

  public Variable(String name, IIvyClass<?> type) {
    this(name, type, null, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  public Variable(String name, IIvyClass<?> type, String description) {
    this(name, type, description, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  public Variable(String name, IIvyClass<?> type, VisibilityLevel visibilityLevel, String description) {
    this(name, type, description, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    this.visibilityLevel = visibilityLevel;
  }

  private Variable(String name, IIvyClass<?> type, String description, IvyScriptProcessVariableHelp.HelpContext helpContext) {
    this.name = name;
    this.type = type;
    this.description = description;
    this.helpContext = helpContext;
  }

  public String getVariableDescription() {
    return description;
  }

  public void setVariableDescription(String description) {
    this.description = description;
  }

  public void setHelpContext(IvyScriptProcessVariableHelp.HelpContext helpContext) {
    this.helpContext = helpContext;
  }

  @Override
  public String toString() {
    // A variable x whose type has the simple name String prints as "x:String"; a null type prints
    // as "x:null".
    return name + ":" + (type == null ? "null" : type.getSimpleName());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public IIvyClass<?> getType() {
    return type;
  }

  @Override
  public VisibilityLevel getVisibilityLevel() {
    return visibilityLevel;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider delegate) {
    var helpText = description;
    // A non-null description, even an empty one, replaces the looked-up help text.
    if (helpText == null) {
      helpText = IvyScriptProcessVariableHelp.getVariableHelpText(getName(), helpContext);
    }
    var configuration = HelpTextConfiguration.javadocForVariable(getName(), getType(), helpText);
    return delegate.getHelpText(configuration);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    else if (other instanceof Variable otherVar) {
      // Description, help context and visibility level are ignored, so variables that differ only
      // in these are equal; hashCode uses the same two fields.
      return new EqualsBuilder()
              .append(this.name, otherVar.name)
              .append(this.type, otherVar.type)
              .isEquals();
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(this.name)
            .append(this.type)
            .toHashCode();
  }

  @Override
  public int compareTo(IClassMember other) {
    return this.getName().compareTo(other.getName());
  }

  public static Builder create(String name, IIvyClass<?> type) {
    return new Builder(name, type);
  }

  /**
   * Copies name, type, description and help context but not the visibility level, so the copy is
   * NOVICE.
   */
  public static Builder create(Variable template) {
    return new Builder(template.getName(), template.getType())
            .withDescription(template.getVariableDescription())
            .withHelpContext(template.helpContext);
  }

  public static final class Builder {
    private final String name;
    private final IIvyClass<?> type;
    private String description;
    private IvyScriptProcessVariableHelp.HelpContext helpContext;

    public Builder(String name, IIvyClass<?> type) {
      API.checkParameterNotEmpty(name, "name");
      this.name = name;
      this.type = type;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    /**
     * Sets the description to the default help text of the variable followed by the given
     * additional description.
     */
    public Builder withAdditionalDescription(String additionalDescription) {
      // Uses the help context set so far, so withHelpContext must come first to affect the text;
      // it replaces any earlier withDescription and appends with no separator.
      description = IvyScriptProcessVariableHelp.getVariableHelpText(name, helpContext);
      description = description + additionalDescription;
      return this;
    }

    public Builder withHelpContext(IvyScriptProcessVariableHelp.HelpContext helpContext) {
      this.helpContext = helpContext;
      return this;
    }

    public Variable toVariable() {
      // The help context is null here unless withHelpContext was called, unlike with the public
      // constructors.
      return new Variable(name, type, description, helpContext);
    }
  }
}
