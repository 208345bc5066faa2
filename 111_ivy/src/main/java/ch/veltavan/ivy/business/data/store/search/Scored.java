/*
 * Pairs one search hit with an optional relevance score. It is the element type of
 * Result.getAllWithScore.
 */
package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

@PublicAPI
public class Scored<T> {

  private final T value;
  /**
   * This is null when no score was given for the hit.
   */
  private final Double score;

  public Scored(T value, Double score) {
    this.value = value;
    this.score = score;
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public T getValue() {
    return value;
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public double getScore() {
    // A null score is returned as 0.0, so call hasScore() to tell a missing score from a real
    // zero.
    return score != null ? score : 0.0;
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public boolean hasScore() {
    if (score != null) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return new StringBuilder()
      .append("Scored [score=")
      .append(score)
      .append(", result=")
      .append(value)
      .append("]")
      .toString();
  }
}
