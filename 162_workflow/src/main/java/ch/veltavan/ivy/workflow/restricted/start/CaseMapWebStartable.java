/*
 * Pairs the start values of a web startable with a UUID fixed at construction; equals and hashCode
 * extend the superclass versions with that UUID, so two startables with equal start values but
 * different UUIDs are unequal.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.start.ICaseMapWebStartable;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class CaseMapWebStartable extends WebStartable implements ICaseMapWebStartable
{
  private final UUID uuid;

  public CaseMapWebStartable(WebStartableValue value, UUID uuid)
  {
    super(value);
    API.checkParameterNotNull(uuid, "uuid");
    this.uuid = uuid;
  }

  @Override
  public UUID uuid()
  {
    return uuid;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    CaseMapWebStartable other = (CaseMapWebStartable) obj;
    // Equal only when both the shared start values and the case map id match.
    return new EqualsBuilder().append(uuid, other.uuid).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Mixing the UUID into the superclass hash keeps objects that equals accepts at equal hash
    // codes.
    return Objects.hash(super.hashCode(), uuid);
  }
}
