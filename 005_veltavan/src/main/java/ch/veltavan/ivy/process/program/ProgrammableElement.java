package ch.veltavan.ivy.process.program;

/**
 * Marks all elements that can be programmed with ivy processes.
 */
public interface ProgrammableElement {

  default String getName() {
    return getClass().getSimpleName();
  }

  default String getDescription() {
    return getClass().getName();
  }

  /**
   * @deprecated the mechanism will be removed.
   */
  @Deprecated(since = "13.2", forRemoval = true)
  default boolean isRunning() {
    return false;
  }
}
