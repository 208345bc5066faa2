/*
 * Supplies an extension's indices and an optional template, null when absent.
 */
package ch.veltavan.ivy.searchengine.index;

import java.util.List;

public interface IndexProvider
{
  List<Index> all();

  default IndexTemplate template()
  {
    return null;
  }
}
