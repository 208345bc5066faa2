package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;

public class ScoredHit implements Comparable<ScoredHit>
{
  IIndexedSearchResult result;
  private int index;
  private float score;

  /**
   * @param result the search result containing the hit
   * @param index position of the hit in the result
   * @param score
   */
  public ScoredHit(SearchResult result, int index, float score)
  {
    this.result = result;
    this.index = index;
    this.score = score;
  }
  
  public IIndexedObject getHit() throws IndexException
  {
    // The document is fetched from the result only when requested.
    return result.getHit(index);
  }

  // Orders by descending score, then by descending index
  @Override
  public int compareTo(ScoredHit o)
  {
    // A NaN score compares neither greater nor smaller, so such hits are ordered by index alone.
    if(this.score > o.score) return -1;
    if(this.score < o.score) return 1;
    // With equal scores, the hit at index 5 sorts before the one at index 2.
    if(this.index > o.index) return -1;
    if(this.index < o.index) return 1;
    return 0;
  }
}
