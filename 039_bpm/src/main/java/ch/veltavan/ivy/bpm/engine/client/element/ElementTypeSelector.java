package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.PublicAPI;

/**
 * Available selectors for an element, can either be by name, field id or type.
 */
@PublicAPI
public interface ElementTypeSelector extends ElementSelector
{
  /**
   * Select an element of a specified type in a process.
   * @return TypeSelector for choosing a specific element type of a selected process.
   */
  @PublicAPI
  TypeSelector type();
}
