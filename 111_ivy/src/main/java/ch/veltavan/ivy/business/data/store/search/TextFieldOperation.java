package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Adds single-field operations to the multi-field ones, so textField() and allFields() share
 * containsAnyWords and the rest with textFields().
 */
@PublicAPI
public interface TextFieldOperation<T> extends
        TextFieldsOperation<T>,
        FieldOperation<T> {

  /**
   * Same as {@link #containsAnyWords(String)}
   * 
   * @param words - the search pattern
   * @return filter
   * @deprecated use {@link #containsAnyWords(String)} instead
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since = "6.5", forRemoval = true)
  Filter<T> containsWordPattern(String words);

  /**
   * Takes the words as one string, unlike the varargs forms inherited from TextFieldsOperation.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsAllWordPatterns(String words);

  /** Search for a full sentence ignoring the upper and lower case
   * 
   * @param value the sentence you want to search
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> isEqualToIgnoringCase(String value);

  /**
   * Search for a word sequence, within a distance (amount of words between the first and last word of the
   * sequence)
   * 
   * @param words the search pattern
   * @param distance the distance (equal or greater than 1)
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsWordsInDistance(String words, int distance);
}
