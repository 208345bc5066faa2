package ch.veltavan.ivy.process.model.diagram.color;

/**
 * Inspect and update the colors of a diagram
 */
public interface ColorService {

  /**
   * Update colors of this Diagram
   * @param update - new colors
   */
  void set(ColorVars update);

  /**
   * The current {@link ColorVars colors} of this Diagram
   * @return {@link ColorVars}
   */
  ColorVars get();
  
  /**
   * Colors with their references to the colored diagram artefacts.
   * 
   * @return {@link ColorVars} to navigate through the color/artefact reference
   */
  ColorVars getReferenced();
  
}
