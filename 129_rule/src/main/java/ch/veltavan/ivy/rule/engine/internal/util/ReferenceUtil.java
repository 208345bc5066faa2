package ch.veltavan.ivy.rule.engine.internal.util;

import java.lang.ref.Reference;
import java.util.List;

/**
 * Helpers for lists of weak references.
 */
public class ReferenceUtil
{
  /**
   * Removes the references whose referent was garbage collected.
   */
  public static void removeGarbageCollectedRefs(List<? extends Reference<?>> refs)
  {
    refs.removeIf(ref -> ref.get() == null);
  }
}
