package ch.veltavan.util;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public class Pair<L, R>
{
  private final L left;
  private final R right;

  public Pair(L left, R right)
  {
    this.left = left;
    this.right = right;
  }

  public L getLeft()
  {
    return left;
  }

  public R getRight()
  {
    return right;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof Pair<?, ?> other))
    {
      return false;
    }
    return Objects.equals(left, other.left) && Objects.equals(right, other.right);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(left, right);
  }

  @Override
  public String toString()
  {
    return "(" + left + ", " + right + ")";
  }
}
