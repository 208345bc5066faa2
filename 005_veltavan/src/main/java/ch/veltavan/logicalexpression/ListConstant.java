package ch.veltavan.logicalexpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A list of terms, the right side of an IN or NOT IN relation.
 *
 * @param <T> type of the list's terms
 */
public class ListConstant<T extends Term> implements Term
{
  private List<T> values;

  @SuppressWarnings("unused")
  private ListConstant()
  {
    // for deserialization
  }

  public ListConstant(List<T> values)
  {
    this.values = new ArrayList<>(values);
  }

  public List<T> getValues()
  {
    return values;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof ListConstant<?> other && Objects.equals(values, other.values);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(values);
  }

  /**
   * The values separated by commas, without surrounding parentheses: <code>1, 2, 3</code>.
   */
  @Override
  public String toString()
  {
    return values.stream().map(String::valueOf).collect(Collectors.joining(", "));
  }
}
