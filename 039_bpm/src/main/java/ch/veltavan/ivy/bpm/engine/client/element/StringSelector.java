package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.PublicAPI;

/**
 * Selector to choose the name of an element.
 */
@PublicAPI
public interface StringSelector<T>
{
  /**
   * Chooses the element that matches the given name.
   * @param name is the name of the element that is displayed in the Designer process model view.
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T isEqualTo(String name);

  /**
   * Chooses the element that matches the given name.
   * @param name is the name of the element is equivalent to the name in the Designer (ignoring case).
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T isEqualToIgnoringCase(String name);

  /**
   * Chooses the element that contains the given text in its name.
   * @param text is a part of one name of a BPM element that is contained in the Designer.
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T contains(String text);

  /**
   * Chooses the element that contains the given text in its name.
   * @param text is a part of one name of a BPM element that is contained in the Designer (ignoring case).
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T containsIgnoringCase(String text);

  /**
   * Chooses the element that ends with the given text in its name.
   * @param text that ends one name of a BPM element that is contained in the Designer.
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T endsWith(String text);

  /**
   * Chooses the element that ends with the given text in its name.
   * @param text that ends the name of a BPM element that is contained in the Designer (ignoring case).
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T endsWithIgnoringCase(String text);

  /**
   * Chooses the element that starts with the given text in its name.
   * @param text that starts with the name of a BPM element that is contained in the Designer
   * @return the given BpmElement with the given name.
   */
  @PublicAPI
  T startsWith(String text);

  /**
   * Chooses the element that starts with the given text in its name.
   * @param text that starts with the name of a BPM element that is contained in the Designer (ignoring case).
   * @return BpmElement that starts with this name
   */
  @PublicAPI
  T startsWithIgnoringCase(String text);
}
