package ch.veltavan.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the tags of an {@link ITaggedObject}, which delegates to it.
 */
public class TagManager
{
  private final Set<String> tags;

  public TagManager(String... tags)
  {
    this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(tags)));
  }

  /**
   * @return the tags, in the order given; the set cannot be changed
   */
  public Set<String> getTags()
  {
    return tags;
  }

  public boolean hasTag(String tag)
  {
    return tags.contains(tag);
  }

  public boolean isTagged()
  {
    return !tags.isEmpty();
  }
}
