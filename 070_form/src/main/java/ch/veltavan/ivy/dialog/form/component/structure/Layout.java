/*
 * A visible container that arranges its children, holding the list plus three layout settings: the
 * layout type, a grid variant and a justify-content mode. Being a Container, its children are
 * searched by ComponentTraverser and gathered by collectCids. Defaults are GRID, GRID2 and NORMAL
 * with an empty mutable list. Equality and hashing add the list and all three settings to the
 * superclass state.
 */
package ch.veltavan.ivy.dialog.form.component.structure;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.component.VisibleComponentImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Layout extends VisibleComponentImpl implements Component, Container {

  public static enum LayoutType {
    GRID, FLEX
  }

  public static enum LayoutJustifyContent {
    NORMAL,
    SPACE_BETWEEN,
    END
  }

  public static enum LayoutGridVariant {
    GRID1,
    GRID2,
    GRID4,
    FREE
  }

  private List<Component> components = new ArrayList<>();
  private LayoutType type = LayoutType.GRID;
  /**
   * Kept even when type is FLEX; nothing in this class ties the grid variant to the layout type.
   */
  private LayoutGridVariant gridVariant = LayoutGridVariant.GRID2;
  private LayoutJustifyContent justifyContent = LayoutJustifyContent.NORMAL;

  @Override
  public List<Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Component> components) {
    this.components = components;
  }

  public LayoutType getType() {
    return type;
  }

  public void setType(LayoutType type) {
    this.type = type;
  }

  public LayoutGridVariant getGridVariant() {
    return gridVariant;
  }

  public void setGridVariant(LayoutGridVariant gridVariant) {
    this.gridVariant = gridVariant;
  }

  public LayoutJustifyContent getJustifyContent() {
    return justifyContent;
  }

  public void setJustifyContent(LayoutJustifyContent justifyContent) {
    this.justifyContent = justifyContent;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Mixes the superclass hash with this class's fields, so objects equal under equals below also
    // share a hash.
    return prime * result + Objects.hash(components, gridVariant, justifyContent, type);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Superclass fields are compared first, then the exact class, so a subclass instance never
    // equals a Layout.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    Layout other = (Layout) obj;
    // Enum settings compare by identity; children compare in list order, so reordering them breaks
    // equality.
    if (Objects.equals(components, other.components) && gridVariant == other.gridVariant
            && justifyContent == other.justifyContent && type == other.type)
      return true;
    return false;
  }
}
