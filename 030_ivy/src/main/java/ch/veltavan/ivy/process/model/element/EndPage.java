package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;

/**
 * An element feature that carries an end page template path and can be searched.
 */
public interface EndPage extends SearchableFeature
{
  /**
   * Sets the end page template path
   * @param endPageTemplatePath the end page template path
   */
  void setEndPageTemplatePath(String endPageTemplatePath);

  /**
   * Gets the end page template path
   * @return the end page template path
   */
  String getEndPageTemplatePath();
}
