package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.PublicAPI;

/**
 * Available selectors for an element, can either be by name or field id.
 */
@PublicAPI
public interface ElementSelector
{
  /**
   * Selects the element with the given name.
   * @param name The name of the element is the name that is displayed in the Designer.
   * @return BpmElement representing a specific element with the given name.
   */
  @PublicAPI
  BpmElement name(String name);

  /**
   * Selects an element by its name.
   * @return StringSelector for choosing an element by its name
   */
  @PublicAPI
  StringSelector<BpmElement> name();

  /**
   * Selects the element with the given field id.
   * @param fieldId using the BpmElementIds.
   * @return BpmElement representing a specific element with the given field id.
   */
  @PublicAPI
  BpmElement fieldId(String fieldId);
}
