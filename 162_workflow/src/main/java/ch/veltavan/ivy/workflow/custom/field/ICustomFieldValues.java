package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Represents the possible values of a custom field
 *
 * @param <T> the Java type of the values
 */
@PublicAPI
public interface ICustomFieldValues<T>
{
  /**
   * Iterates over all possible values of this custom field
   *
   * @return all values
   */
  @PublicAPI
  Iterable<T> all();

  /**
   * Filters the values of this custom field
   *
   * @param filterLabel filter the labels for this substring.
   * @return all matching values
   */
  @PublicAPI
  Iterable<T> matching(String filterLabel);

  /**
   * Determines a label of the value.
   *
   * @param value to determine the label of
   * @return the label of the value
   */
  @PublicAPI
  String label(T value);

  /**
   * Iterates over all pairs of values and labels.
   *
   * @return all value label pairs
   */
  @PublicAPI
  List<ValueLabel<T>> labels();

  /**
   * This is one entry of labels(), pairing a possible value with the label shown for it. T matches
   * the enclosing ICustomFieldValues.
   */
  @PublicAPI
  static interface ValueLabel<T>
  {
    /**
     * The value
     *
     * @return value
     */
    T value();

    /**
     * The label representing the value
     *
     * @return label of value
     */
    String label();
  }
}
