/*
 * Checks that a filter built by SubProcessSearchFilter keeps the tags it had when toFilter() was
 * called, even after the builder gets more tags.
 */
package ch.veltavan.ivy.process.call;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SubProcessSearchFilterTest
{
  @Test
  void tagsAddedAfterToFilterDoNotChangeBuiltFilter()
  {
    var builder = SubProcessSearchFilter.create().taggedAs("finance");
    var filter = builder.toFilter();

    builder.taggedAs("hr");

    assertEquals(Set.of("finance"), filter.getTags());
  }
}
