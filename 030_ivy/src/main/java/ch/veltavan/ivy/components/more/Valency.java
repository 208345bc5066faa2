package ch.veltavan.ivy.components.more;

/**
 * Model for finite bounds of something, typically the valency
 * of a field, i.e. the allowed cardinality range of connected objects
 * like arcs or other nodes.
 *
 * <p> Usage example: Assume a field
 * <pre>
 *         1  2       10
 *         |  |        |
 * --------+--+--...--+-----------------
 *         min        max
 * </pre>
 * and this identifies a class of objects.
 */
public class Valency
{
  private int min;
  private int max;

  public Valency(int _min, int _max)
  {
    setMinAndMax(_min, _max);
  }

  public Valency()
  {
    // The default is unbounded above: [0..Integer.MAX_VALUE].
    this(0, Integer.MAX_VALUE);
  }

  @Override
  public String toString()
  {
    return "[" + min + ".." + max + "]";
  }

  public final int getMin()
  {
    return min;
  }

  public final int getMax()
  {
    return max;
  }

  public final void setMinAndMax(int _min, int _max)
  {
    // The values are stored as given; nothing here orders min and max.
    min = _min;
    max = _max;
  }

  /**
   * Sets this interval to the interval between those of the
   * two valencies.
   * Example: [1..4] with [3,7] is [1,7]
   */
  public final void inheritFrom(Valency v)
  {
    // The result covers both intervals. For example, [1..4] with [3..7] gives [1..7].
    setMinAndMax(Math.min(min, v.min), Math.max(max, v.max));
  }

}
