/*
 * Visible container that holds child components together with three enum settings for arrangement:
 * layout type, grid variant and content justification. By default the type is GRID, the variant
 * GRID2 and the justification NORMAL, and the child list starts empty and mutable. The class
 * stores these values only and applies no layout itself.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.VisibleComponentImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Render components in a specified layout.
 */
public class Layout extends VisibleComponentImpl implements Form.Component, Container {

  public enum LayoutType {GRID, FLEX};
  public enum LayoutJustifyContent {NORMAL, END}
  public enum LayoutGridVariant {GRID2, GRID4, FREE}

  private LayoutType type  = LayoutType.GRID;
  /**
   * Stored independently of type, so a variant set here is kept even when type is FLEX.
   */
  private LayoutGridVariant gridVariant = LayoutGridVariant.GRID2;
  private LayoutJustifyContent justifyContent = LayoutJustifyContent.NORMAL;

  /**
   * setComponents replaces this list with the caller's own list, so changes the caller makes
   * afterwards are visible through getComponents.
   */
  private List<Form.Component> components = new ArrayList<>();

  @Override
  public List<Form.Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Form.Component> components) {
    this.components = components;
  }

  /**
   * Get type
   * @return type
   */
  public LayoutType getType() {
    return type;
  }

  /**
   * Set type
   * @param type
   */
  public void setType(LayoutType type) {
    // Accepts null and does not fall back to the GRID default, so callers reading the type must
    // handle null.
    this.type = type;
  }

  /**
   * Get gridVariant
   * @return gridVariant
   */
  public LayoutGridVariant getGridVariant() {
    return gridVariant;
  }

  /**
   * Set gridVariant
   * @param gridVariant
   */
  public void setGridVariant(LayoutGridVariant gridVariant) {
    this.gridVariant = gridVariant;
  }

  /**
   * Get justifyContent
   * @return justifyContent
   */
  public LayoutJustifyContent getJustifyContent() {
    return justifyContent;
  }

  /**
   * Set justifyContent
   * @param justifyContent
   */
  public void setJustifyContent(LayoutJustifyContent justifyContent) {
    this.justifyContent = justifyContent;
  }


}
