/*
 * Checks that the search result model reports each child it adds, even when a sibling branch
 * already holds a child with the same data. The tree is built, the pending events are flushed, and
 * only then is a listener attached. That way only the later additions are recorded.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SearchResultModelTest
{
  @Test
  void nodeBelowEquallyNamedDirectoryOfOtherProjectIsReported()
  {
    SearchResultModel model = new SearchResultModel();
    // The tree is root with first and second, and second holds dir.
    SearchResultItem first = model.addChildIfMissing(model.getRoot(), new SimpleSearchResultItem("first", null));
    SearchResultItem second = model.addChildIfMissing(model.getRoot(), new SimpleSearchResultItem("second", null));
    SearchResultItem existingDir = model.addChildIfMissing(second, new SimpleSearchResultItem("dir", null));
    // Flushes the events of the setup before the listener exists, so the list below gets only the
    // later additions.
    model.fireCollectedEvents();
    List<Object> added = new ArrayList<>();
    model.addListener(new SearchResultModel.SearchResultModelListener()
    {
      @Override
      public void childAdded(SearchResultItem item)
      {
        added.add(item.getData());
      }

      @Override
      public void highlighted(SearchResultItem item)
      {
      }

      @Override
      public void cleared()
      {
      }
    });

    // first has no dir yet, so this is a new node even though second already has an equal dir.
    model.addChildIfMissing(first, new SimpleSearchResultItem("dir", null));
    model.addChildIfMissing(existingDir, new SimpleSearchResultItem("match", null));
    model.fireCollectedEvents();

    // Both additions are reported, in the order they were made.
    assertEquals(List.of("dir", "match"), added);
  }
}
