package ch.veltavan.ivy.security.context.compare;

import java.util.function.Supplier;

/**
 * Solves an {@link Issue} by changing the target security context so that it matches the source.
 */
public class Solver
{
  /**
   * What the solver does to the target.
   */
  public enum Type
  {
    CREATE,
    UPDATE,
    DELETE
  }

  /**
   * The outcome of solving an issue.
   *
   * @param message why the issue could not be solved; null if it was solved
   */
  public record Result(String message)
  {
    public static final Result OK = new Result(null);
  }

  private final Type type;
  private final Supplier<Result> action;

  /**
   * @param type what the solver does
   * @param action changes the target and tells whether that worked
   */
  public Solver(Type type, Supplier<Result> action)
  {
    this.type = type;
    this.action = action;
  }

  /**
   * @param type what the solver does
   * @param action changes the target
   */
  public Solver(Type type, Runnable action)
  {
    this(type, () -> {
      action.run();
      return Result.OK;
    });
  }

  public Type type()
  {
    return type;
  }

  /**
   * @return the outcome of the change
   */
  public Result solve()
  {
    return action.get();
  }
}
