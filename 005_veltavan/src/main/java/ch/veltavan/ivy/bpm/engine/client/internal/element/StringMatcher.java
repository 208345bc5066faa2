package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.client.element.StringSelector;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a selection from a comparison of one text property (e.g. the name) of the selected
 * objects.
 * 
 * @param <S> type of the objects whose property is compared
 * @param <T> type of the selection built
 */
class StringMatcher<S, T> implements StringSelector<T> {

  private final String property;
  private final Function<S, String> value;
  private final BiFunction<String, Predicate<S>, T> selection;

  /**
   * @param selection builds the selection from its description and its filter
   */
  StringMatcher(String property, Function<S, String> value, BiFunction<String, Predicate<S>, T> selection) {
    this.property = property;
    this.value = value;
    this.selection = selection;
  }

  @Override
  public T isEqualTo(String name) {
    return select("equal to", name, StringUtils::equals);
  }

  @Override
  public T isEqualToIgnoringCase(String name) {
    return select("equal ignoring case to", name, StringUtils::equalsIgnoreCase);
  }

  @Override
  public T contains(String text) {
    return select("containing", text, StringUtils::contains);
  }

  @Override
  public T containsIgnoringCase(String text) {
    return select("containing ignoring case", text, StringUtils::containsIgnoreCase);
  }

  @Override
  public T endsWith(String text) {
    return select("ending with", text, StringUtils::endsWith);
  }

  @Override
  public T endsWithIgnoringCase(String text) {
    return select("ending ignoring case with", text, StringUtils::endsWithIgnoreCase);
  }

  @Override
  public T startsWith(String text) {
    return select("starting with", text, StringUtils::startsWith);
  }

  @Override
  public T startsWithIgnoringCase(String text) {
    return select("starting ignoring case with", text, StringUtils::startsWithIgnoreCase);
  }

  private T select(String comparison, String text, BiFunction<String, String, Boolean> compare) {
    String description = property + " " + comparison + " '" + text + "'";
    return selection.apply(description, object -> compare.apply(value.apply(object), text));
  }
}
