/*
 * Gives an element replaceable tags; predefined tags are Tags.EMPTY unless overridden.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.value.Tags;

public interface Tagable
{
  Tags getTags();

  void setTags(Tags tags);

  default Tags getPredefinedTags()
  {
    return Tags.EMPTY;
  }

}
