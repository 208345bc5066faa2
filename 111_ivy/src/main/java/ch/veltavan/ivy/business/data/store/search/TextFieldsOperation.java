package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Shared by single-field and multi-field selections; each search returns a Filter, so further
 * conditions chain with and() or or().
 */
@PublicAPI
public interface TextFieldsOperation<T> {

  /**
   * Search for the words you provided. All objects that match a single word will be returned.
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsAnyWords(String words);

  /**
   * Same as {@link #containsAnyWords(String)}
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> containsAnyWords(String... words) {
    // All varargs overloads only join and delegate, so an implementation handles the single-string
    // form and both paths behave alike.
    return containsAnyWords(toWords(words));
  }

  /**
   * Search for the words you provided. All objects that match any word will be returned.
   * A fuzzy search returns values at a certain distance.
   *
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsAnyWordsFuzzy(String words);

  /**
   * Same as {@link #containsAnyWordsFuzzy(String)}
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> containsAnyWordsFuzzy(String... words) {
    return containsAnyWordsFuzzy(toWords(words));
  }

  /**
   * Search for the words you provided. Matches only when all words are found.
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsAllWords(String words);

  /**
   * Same as {@link #containsAllWords(String)}
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> containsAllWords(String... words) {
    return containsAllWords(toWords(words));
  }

  /**
   * Search for the words you provided. Matches only when all words are found.
   * A fuzzy search returns values at a certain distance.
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsAllWordsFuzzy(String words);

  /**
   * Same as {@link #containsAllWordsFuzzy(String)}
   * 
   * @param words the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  default Filter<T> containsAllWordsFuzzy(String... words) {
    return containsAllWordsFuzzy(toWords(words));
  }

  /**
   * Search for the phrase you provided. Matches only when a phrase that represents the exact phrase is found.
   * 
   * @param phrase the search pattern
   * @return filter
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> containsPhrase(String phrase);

  /**
   * Joins the words with single spaces, so ("red", "car") becomes "red car", the same as the
   * single argument "red car". An empty array gives an empty string, a null element gives the text
   * null, and a null array throws NullPointerException.
   */
  static String toWords(String... words) {
    return Arrays.stream(words).collect(Collectors.joining(" "));
  }
}
