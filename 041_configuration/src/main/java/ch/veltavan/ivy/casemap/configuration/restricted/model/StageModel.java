/*
 * Describes one stage of a case map: a mandatory StageId, a trimmed name, icon and description, a
 * terminating flag, and two ordered lists holding the stage's processes and its side steps. Each
 * add method skips entries that are already equal to one in the list. Both getters return
 * read-only views, so all changes go through the add and remove methods.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class StageModel
{
  private final StageId id;
  private String name = "";
  private String icon = "";
  private String description = "";
  private boolean isTerminating;
  private final List<StageProcessModel> processes = new ArrayList<>();
  private final List<StageProcessModel> sideSteps = new ArrayList<>();

  @SuppressWarnings("unused")
  private StageModel()
  {
    // A random UUID string is used as the id so that the blank check in the public constructor
    // passes.
    this(UUID.randomUUID().toString());
  }

  @JsonCreator
  public StageModel(@JsonProperty("id") String id)
  {
    // A blank id is rejected before StageId.of is reached.
    API.checkParameterNotBlank(id, "id");
    this.id = StageId.of(id);
  }

  public StageId getId()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = StringUtils.trimToEmpty(name);
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public boolean getIsTerminating()
  {
    return this.isTerminating;
  }

  public void setIsTerminating(boolean isTerminating)
  {
    this.isTerminating = isTerminating;
  }

  public void setIcon(String icon)
  {
    this.icon = StringUtils.trimToEmpty(icon);
  }

  public void setDescription(String description)
  {
    this.description = StringUtils.trimToEmpty(description);
  }

  public void addSideStep(StageProcessModel sideStep)
  {
    API.checkParameterNotNull(sideStep, "sideStep");
    // The duplicate check uses the equals of StageProcessModel, so only an equal entry is skipped.
    if (!this.sideSteps.contains(sideStep))
    {
      this.sideSteps.add(sideStep);
    }
  }

  public void removeSideStep(StageProcessModel sideStep)
  {
    API.checkParameterNotNull(sideStep, "sideStep");
    this.sideSteps.remove(sideStep);
  }

  /**
   * The JSON property is named "sidesteps" rather than the name derived from the getter.
   */
  @JsonProperty("sidesteps")
  public List<StageProcessModel> getSideSteps()
  {
    return Collections.unmodifiableList(this.sideSteps);
  }

  public Optional<StageProcessModel> getSideStep(StageProcessId sideStepProcessId)
  {
    // Only this stage's side steps are searched. CaseMapModel.getSideStepProcess searches across
    // all stages.
    return this.sideSteps.stream().filter(sideStep -> sideStep.getId().equals(sideStepProcessId)).findAny();
  }

  public void addProcess(StageProcessModel process)
  {
    API.checkParameterNotNull(process, "process");
    if (!this.processes.contains(process))
    {
      this.processes.add(process);
    }
  }

  public void removeProcess(StageProcessModel process)
  {
    API.checkParameterNotNull(process, "process");
    this.processes.remove(process);
  }

  public List<StageProcessModel> getProcesses()
  {
    return Collections.unmodifiableList(processes);
  }

  public Stream<StageProcessModel> streamProcessesAfter(StageProcessModel startingAtProcess)
  {
    // indexOf yields -1 when the process is absent, so the start position becomes 0 and signals
    // "not found". With processes [a, b, c] and b given, indexOf is 1, the first 2 are skipped,
    // and only c is streamed.
    int startStreamPosition = processes.indexOf(startingAtProcess) + 1;
    if (startStreamPosition == 0)
    {
      throw new IllegalArgumentException("Process '" + startingAtProcess + "' not found in stage '"+this+"'.");
    }
    // The starting process itself is excluded, so the last process yields an empty stream.
    return processes.stream().skip(startStreamPosition);
  }

  public Optional<StageProcessModel> getProcess(String processId)
  {
    return getProcess(new StageProcessId(processId));
  }
  
  public Optional<StageProcessModel> getProcess(StageProcessId processId)
  {
    return processes.stream().filter(process -> process.getId().equals(processId)).findAny();
  }
  
  @JsonIgnore
  public Optional<StageProcessModel> getFirstProcess()
  {
    return this.processes.stream().findFirst();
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
    // Exact class match, so a subclass instance is never equal to a StageModel.
    if (obj.getClass() != StageModel.class)
    {
      return false;
    }

    StageModel other = (StageModel) obj;
    return new  EqualsBuilder()
      .append(this.id, other.id)
      .append(this.name, other.name)
      .append(this.icon, other.icon)
      .append(this.description, other.description)
      .append(this.isTerminating, other.isTerminating)
      .append(this.processes, other.processes)
      .append(this.sideSteps, other.sideSteps)
      .isEquals();
  }
  @Override
  public int hashCode()
  {
    // Only the id is hashed. It is final and shared by equal stages, so the hash stays stable
    // while the mutable fields and lists change.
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
