package ch.veltavan.ivy.process.model.memory;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.stream.Stream;

/**
 * Gives access to all {@link MemoryProcessCreator creators}.
 */
public interface MemoryProcessCreators {

  /**
   * The current fully capable {@link MemoryProcessCreator}
   * @return a {@link MemoryProcessCreator} or <code>null</code> if none was found.
   */
  static MemoryProcessCreator load() {
    // Returns the first implementation whose simple class name contains "Z", or null. The order
    // follows the extension manager's list.
    return impls()
      .filter(m -> m.getClass().getSimpleName().contains("Z"))
      .findFirst().orElse(null);
  }

  /**
   * All installed implementations.
   * @return a stream of {@link MemoryProcessCreator} or an empty stream
   */
  static Stream<MemoryProcessCreator> impls() {
    return IIvyExtensionPointManager.instance().getExtensions(MemoryProcessCreator.class).stream();
  }

  /**
   * The first installed implementation whose class name contains "Z"
   * @return a {@link MemoryProcessCreator} or <code>null</code> if none was found.
   */
  static MemoryProcessCreator creatorZ() {
    // Uses the same filter as load, so both return the same creator.
    return impls()
      .filter(m -> m.getClass().getSimpleName().contains("Z"))
      .findFirst().orElse(null);
  }
}
