package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.businesscase.impl.StageIdImpl;

/**
 * A stage identifier whose value is kept trimmed. A blank id counts as valid.
 */
@PublicAPI
public interface StageId
{
  /**
   * The blank id. StageIdImpl.isValid accepts blank ids, so this one passes checkValid.
   */
  StageId EMPTY = StageId.of("");

  @PublicAPI
  static StageId of(String value)
  {
    // The value is trimmed and null becomes empty, so " a " and "a" give equal ids.
    return StageIdImpl.of(value);
  }

  /**
   * Tests if this stage id is syntactical valid.
   * @return true if the id is valid
   */
  @PublicAPI
  boolean isValid();

  /**
   * Checks if this stage id is valid.
   * @throws IllegalArgumentException if the id is illegal
   * @see #isValid()
   */
  @PublicAPI
  void checkValid();

  /**
   * The id string that is internally used as raw value
   *
   * @return the raw value
   */
  @PublicAPI
  String value();

  /**
   * The raw id string that is internally used to save this stage id
   * @return the raw value
   *
   * @deprecated use {@link #value()} instead
   */
  @PublicAPI
  @Deprecated(since = "14.0.0", forRemoval = true)
  default String getRaw()
  {
    return this.value();
  }
}
