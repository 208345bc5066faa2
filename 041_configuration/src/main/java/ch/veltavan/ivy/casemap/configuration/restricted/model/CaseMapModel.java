/*
 * Holds the in-memory form of a case map: an identity made of a UUID and a validated id, a trimmed
 * name and description, and an ordered list of stages that carry their own processes and side
 * steps. Instances come from the no-argument or filename constructors, or from JSON through the
 * converter's fromJson, and toJson goes back through the same converter. Stage order is
 * meaningful, because the first stage and the stage following another are both read by list
 * position.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.model.value.CaseMapId;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.json.CaseMapModelToJsonFileConverter;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CaseMapModel
{
  private final UUID uuid;

  private final CaseMapId id;
  
  private String name = "";
  private String description = "";
  /**
   * Kept in insertion order and free of equal duplicates, because addStage is the only method
   * shown that adds to it.
   */
  private final List<StageModel> stages = new ArrayList<>();
  
  public static CaseMapModel createEmpty()
  {
    return new CaseMapModel();
  }
  
  public static CaseMapModel fromJson(String json)
  {
    return CaseMapModelToJsonFileConverter.fromJson(json);
  }

  public CaseMapModel()
  {
    this(null, null);
  }

  public CaseMapModel(CaseMapFilename fileName)
  {
    // The UUID is left null so the main constructor generates one, and the spaced simple name is
    // also passed as the id candidate before CaseMapId.createValid processes it.
    this(null, addWhiteSpacesOnUpperCase(fileName.getSimpleName()));
    this.name = addWhiteSpacesOnUpperCase(fileName.getSimpleName());
  }

  private static String addWhiteSpacesOnUpperCase(String simpleName)
  {
    // Splits at camel-case boundaries and joins with spaces, so "OrderProcess" gives "Order
    // Process".
    return StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(simpleName), " ");
  }

  @JsonCreator
  public CaseMapModel(@JsonProperty("uuid") UUID uuid, @JsonProperty("id") String id)
  {
    // Each missing field falls back independently: a null UUID becomes a random one, and a blank
    // id becomes "id_" plus that UUID. This lets JSON without these properties still produce a
    // complete identity.
    if (uuid == null)
    {
      uuid = generateNewUUID();
    }
    this.uuid = uuid;
    if (StringUtils.isBlank(id))
    {
      id = "id_" + uuid.toString();
    }
    this.id = CaseMapId.createValid(id);
  }
  
  public String toJson()
  {
    return CaseMapModelToJsonFileConverter.toJson(this);
  }
  
  public static UUID generateNewUUID()
  {
    return UUID.randomUUID();
  }
  
  public CaseMapId getId()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    // trimToEmpty turns null into "", so getName never returns null.
    this.name = StringUtils.trimToEmpty(name);
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = StringUtils.trimToEmpty(description);
  }

  public void addStage(StageModel stage)
  {
    API.checkParameterNotNull(stage, "stage");
    // The check uses the full equals of StageModel, so a stage with the same id but a different
    // name is still added.
    if (!this.stages.contains(stage))
    {
      this.stages.add(stage);
    }
  }

  public void removeStage(StageModel stage)
  {
    API.checkParameterNotNull(stage, "stage");
    this.stages.remove(stage);
  }
  
  public List<StageModel> getStages()
  {
    // Read-only view of the live list, so later addStage or removeStage calls show through it.
    return Collections.unmodifiableList(this.stages);
  }
  
  /**
   * 
   * @return first StageModel of the case map, or an empty Optional if empty case map.
   */
  @JsonIgnore
  public Optional<StageModel> getFirstStage()
  {
    return stages.stream().findFirst();
  }
  
  public UUID getUuid()
  {
    return this.uuid;
  }

  public Optional<StageModel> getStage(StageId stageId)
  {
    API.checkParameterNotNull(stageId, "stageId");
    return stages.stream().filter(stage -> stageId.equals(stage.getId())).findAny();
  }
  
  public Optional<StageModel> getNextStageAfter(StageModel stage)
  {
    API.checkParameterNotNull(stage, "stage");
    
    var pos = stages.indexOf(stage);
    
    // Returns empty when the stage is missing (pos -1) or is the last one. With 3 stages and pos
    // 2, pos+1 is 3, which is not below 3, so the result is empty.
    if (pos >= 0 && (pos+1)<stages.size())
    {
      return Optional.of(stages.get(pos+1));
    }
    
    return Optional.empty();
  }

  public boolean hasSideStepProcess(String sideStepId)
  {
    return getSideStepProcess(new StageProcessId(sideStepId)).isPresent();
  }
  
  public Optional<StageProcessModel> getSideStepProcess(String sideStepId)
  {
    return getSideStepProcess(new StageProcessId(sideStepId));
  }
  
  public Optional<StageProcessModel> getSideStepProcess(StageProcessId sideStepId)
  {
    // Searches the side steps of every stage, not only one stage.
    return stages.stream()
              .flatMap(stage -> stage.getSideSteps().stream())
              .filter(sideStep -> Objects.equals(sideStep.getId(), sideStepId))
              .findAny();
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
    // Exact class match, so an instance of a subclass is never equal to a CaseMapModel.
    if (obj.getClass() != CaseMapModel.class)
    {
      return false;
    }

    CaseMapModel other = (CaseMapModel) obj;
    return new  EqualsBuilder()
      .append(this.uuid, other.uuid)
      .append(this.id, other.id)
      .append(this.name, other.name)
      .append(this.description, other.description)
      .append(this.stages, other.stages)
      .isEquals();
  }
  @Override
  public int hashCode()
  {
    // Only the UUID is hashed. Objects that are equal share a UUID, so this stays consistent with
    // equals, and the hash does not change when the name or stages are edited.
    return new HashCodeBuilder()
      .append(this.uuid)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }
}
