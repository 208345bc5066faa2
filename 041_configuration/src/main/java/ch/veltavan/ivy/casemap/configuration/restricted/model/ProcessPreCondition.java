/*
 * Pairs a script expression with a label as an immutable value. Constructors replace nulls with
 * empty defaults, and the set methods build a new instance instead of changing this one.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ProcessPreCondition
{
  @JsonProperty
  private final IvyScriptExpression script;
  
  @JsonProperty
  private final String label;

  public ProcessPreCondition()
  {
    this(IvyScriptExpression.EMPTY, "");
  }
  
  @JsonCreator
  public ProcessPreCondition(@JsonProperty("script") IvyScriptExpression script, @JsonProperty("label") String label)
  {
    // Normalising nulls here means neither getter ever returns null, including after JSON input
    // that lacks either property.
    this.script = script == null ? IvyScriptExpression.EMPTY : script;
    
    this.label = label == null ? "" : label;
  }
  
  public IvyScriptExpression getScript()
  {
    return script;
  }
  
  public ProcessPreCondition setScript(IvyScriptExpression newScript)
  {
    // The receiver is left unchanged, so callers must use the returned object or the change is
    // lost.
    return new ProcessPreCondition(newScript, label);
  }
  public String getLabel()
  {
    return this.label;
  }

  public ProcessPreCondition setLabel(String newLabel)
  {
    return new ProcessPreCondition(script, newLabel);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    if (ProcessPreCondition.class != obj.getClass())
    {
      return false;
    }
    ProcessPreCondition other = (ProcessPreCondition) obj;
    return new EqualsBuilder()
            .append(this.script, other.script)
            .append(this.label, other.label)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Only the script is hashed. Equal objects have equal scripts, so the result matches equals
    // even though the label is ignored.
    return new HashCodeBuilder()
              .append(script)
              .toHashCode();
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

}
