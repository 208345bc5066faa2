package ch.veltavan.util;

import java.util.List;

/**
 * Transforms a list with the help of a parameter, e.g. adds to a list what it finds in the
 * parameter.
 *
 * @param <T> type of the elements of the given list
 * @param <P> type of the parameter
 * @param <R> type of the elements of the resulting list
 */
public interface IListTransformation2<T, P, R>
{
  List<R> execute(List<T> list, P parameter);
}
