package ch.veltavan.util;

import java.util.Set;

/**
 * An object that carries tags (names), e.g. to mark methods that belong to an interface.
 */
public interface ITaggedObject
{
  /**
   * @return the tags of this object
   */
  Set<String> getTags();

  /**
   * @return true if this object carries the tag
   */
  boolean hasTag(String tag);

  /**
   * @return true if this object carries at least one tag
   */
  boolean isTagged();
}
