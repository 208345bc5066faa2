package ch.veltavan.ivy.migration.input;

import java.util.List;

/**
 * One answer of a {@link Quest}: the name the administrator types and the value it stands for.
 *
 * @param <T> type of the value
 */
public class Option<T>
{
  public final String name;
  public final T value;

  public Option(String name, T value)
  {
    this.name = name;
    this.value = value;
  }

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * The answers of a yes/no question.
   */
  public static final class YesOrNo
  {
    private YesOrNo()
    {
    }

    /**
     * @return yes (the default, first) and no
     */
    public static List<Option<Boolean>> get()
    {
      return List.of(new Option<>("Yes", Boolean.TRUE), new Option<>("No", Boolean.FALSE));
    }
  }
}
