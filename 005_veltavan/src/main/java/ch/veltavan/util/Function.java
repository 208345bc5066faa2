package ch.veltavan.util;

/**
 * A function from one value to another.
 *
 * @param <A> type of the argument
 * @param <R> type of the result
 */
@FunctionalInterface
public interface Function<A, R>
{
  R eval(A argument);
}
