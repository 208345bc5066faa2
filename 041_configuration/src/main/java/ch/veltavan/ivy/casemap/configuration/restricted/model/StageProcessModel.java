package ch.veltavan.ivy.casemap.configuration.restricted.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A process or side step of a stage: the process start it executes and the precondition that
 * decides whether it is executed. Immutable.
 */
public class StageProcessModel
{
  private final StageProcessId id;
  private final String name;
  private final ProcessReference processToExecute;
  private final ProcessPreCondition preCondition;

  /**
   * A blank id is rejected. A null name becomes "", a null precondition an empty one; a null
   * process reference stays null and means that no process is configured.
   */
  @JsonCreator
  public StageProcessModel(@JsonProperty("id") String id, @JsonProperty("name") String name,
          @JsonProperty("processToExecute") ProcessReference processToExecute,
          @JsonProperty("preCondition") ProcessPreCondition preCondition)
  {
    API.checkParameterNotBlank(id, "id");
    this.id = new StageProcessId(id);
    this.name = StringUtils.trimToEmpty(name);
    this.processToExecute = processToExecute;
    this.preCondition = preCondition == null ? new ProcessPreCondition() : preCondition;
  }

  public StageProcessId getId()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public ProcessReference getProcessToExecute()
  {
    return this.processToExecute;
  }

  public ProcessPreCondition getPreCondition()
  {
    return this.preCondition;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    if (obj.getClass() != StageProcessModel.class)
    {
      return false;
    }

    StageProcessModel other = (StageProcessModel) obj;
    return new EqualsBuilder()
      .append(this.id, other.id)
      .append(this.name, other.name)
      .append(this.processToExecute, other.processToExecute)
      .append(this.preCondition, other.preCondition)
      .isEquals();
  }

  /**
   * Hashes the id only, which equal processes always share.
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.id)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }
}
