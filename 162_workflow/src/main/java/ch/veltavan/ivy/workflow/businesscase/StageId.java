package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * A stage id within a {@link IBusinessCase}.
 * </p>
 *
 */
@PublicAPI
public class StageId extends SimpleValueObject<String>
{
  /**
   * A blank {@link StageId}
   */
  public static final StageId EMPTY = StageId.of("");

  /**
   * @param id to represent
   * @return the new created stage id
   */
  @PublicAPI
  public static StageId of(String id)
  {
    return new StageId(id);
  }

  /**
   * @param id a new stage id
   * @see StageId#of(String)
   */
  @Deprecated(since = "12.0.12", forRemoval = true)
  public StageId(String id)
  {
    // The id is trimmed and null becomes "". So " review " equals "review", and StageId.of(null)
    // equals EMPTY.
    super(cleanupStageId(id));
  }

  /**
   * @return true if this stage id is formatted in a valid way
   */
  @PublicAPI
  public boolean isValid()
  {
    // A blank id counts as valid, so EMPTY passes checkValid. Any other id must match the
    // lowercase Java identifier format.
    if (StringUtils.isBlank(getValue()))
    {
      return true;
    }
    return CommonFormats.JAVA_IDENTIFIER_LOWERCASE.test(getValue());
  }

  /**
   * @throws IllegalArgumentException if any part of this stage id is not valid
   */
  @PublicAPI
  public void checkValid()
  {
    if (!isValid())
    {
      throw new IllegalArgumentException(getRaw() + " is not a valid stage id.");
    }
  }

  /**
   * <p>
   * Returns the raw stage id
   * </p>
   */
  @PublicAPI
  public String getRaw()
  {
    return super.getValue();
  }

  private static String cleanupStageId(String stageId)
  {
    return StringUtils.trimToEmpty(stageId);
  }
}
