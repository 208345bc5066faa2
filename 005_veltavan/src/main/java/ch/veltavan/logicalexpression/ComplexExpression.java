package ch.veltavan.logicalexpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A boolean expression with any number of arguments, joined by one logical operator. The list of
 * arguments may be changed after creation.
 */
public abstract class ComplexExpression extends BooleanExpression
{
  private List<BooleanExpression> arguments = new ArrayList<>();

  protected ComplexExpression(BooleanExpression... arguments)
  {
    this.arguments.addAll(Arrays.asList(arguments));
  }

  public void add(BooleanExpression argument)
  {
    arguments.add(argument);
  }

  /**
   * @return the live list of arguments; the same instance on every call
   */
  public List<BooleanExpression> getMyArguments()
  {
    return arguments;
  }

  /**
   * @return the last argument or <code>null</code> if there is none
   */
  public BooleanExpression getLastArgument()
  {
    if (arguments.isEmpty())
    {
      return null;
    }
    return arguments.get(arguments.size() - 1);
  }

  public void removeLastArgument()
  {
    if (!arguments.isEmpty())
    {
      arguments.remove(arguments.size() - 1);
    }
  }

  protected String toString(String operator)
  {
    return arguments.stream()
            .map(String::valueOf)
            .collect(Collectors.joining(" " + operator + " ", "(", ")"));
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    return arguments.equals(((ComplexExpression) obj).arguments);
  }

  @Override
  public int hashCode()
  {
    return getClass().hashCode() * 31 + arguments.hashCode();
  }
}
