package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.PublicAPI;

/**
 * Available element types for an selected element.
 */
@PublicAPI
public interface TypeSelector
{
  /**
   * Selects the given start elements. Elements can be found by their position in this process.
   * @return BpmElementType for choosing a specific start element for a selected process.
   */
  @PublicAPI
  BpmElementType start();

  /**
   * Selects the given end elements. Elements can be found by their position in this process. 
   * @return BpmElementType for choosing a specific end element for a selected process.
   */
  @PublicAPI
  BpmElementType end();

  /**
   * Selects the given task elements. Elements can be found by their position in this process. 
   * @return BpmElementType for choosing a specific task element for a selected process.
   */
  @PublicAPI
  BpmElementType task();

  /**
   * Selects the given UiElements. Elements can be found by their position in this process. 
   * @return same as {@link #htmlDialog()}
   * @see #htmlDialog()
   */
  @PublicAPI
  BpmElementType ui();

  /**
   * Selects the given HTML-Dialogs. Dialogs can be found by their position in this process. 
   * @return BpmElementType for choosing an HTML-Dialog for a selected process.
   */
  @PublicAPI
  BpmElementType htmlDialog();

  /**
   * Selects the given WebPage-Dialogs. Dialogs can be found by their position in this process. 
   * @return BpmElementType for choosing a webpage-Dialog for a selected process.
   */
  @PublicAPI
  BpmElementType webPage();

  /**
   * Selects this elements subStartElement 
   * @return a selectable subStartElements for choosing a subStartElement in the current process.
   */
  @PublicAPI
  BpmElementType subStart();
}
