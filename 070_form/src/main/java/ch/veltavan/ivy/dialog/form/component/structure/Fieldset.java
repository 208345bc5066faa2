/*
 * A visible container that groups child components under a label expression, with flags for
 * whether it can collapse and whether it starts collapsed. Being a Container, its children are
 * searched by ComponentTraverser and gathered by collectCids. Defaults are an empty mutable list,
 * the EMPTY label, and both flags false; nothing here stops collapsed from being true while
 * collapsible is false.
 */
package ch.veltavan.ivy.dialog.form.component.structure;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.VisibleComponentImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Fieldset extends VisibleComponentImpl implements Component, Container {

  private List<Component> components = new ArrayList<>();
  private FormExpression label = FormExpression.EMPTY;
  private boolean collapsible = false;
  private boolean collapsed = false;

  @Override
  public List<Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Component> components) {
    this.components = components;
  }

  public void setLabel(FormExpression label) {
    this.label = label;
  }

  public FormExpression getLabel() {
    return label;
  }

  public boolean getCollapsible() {
    return collapsible;
  }

  public void setCollapsible(boolean collapsible) {
    this.collapsible = collapsible;
  }

  public boolean getCollapsed() {
    return collapsed;
  }

  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Mixes the superclass hash with this class's fields, so objects equal under equals below also
    // share a hash.
    return prime * result + Objects.hash(collapsed, collapsible, components, label);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Superclass fields are compared first; the class check follows so a subclass instance never
    // equals a Fieldset.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    Fieldset other = (Fieldset) obj;
    // Children compare in list order, and the label compares by its expression string because
    // FormExpression is a record.
    if (collapsed == other.collapsed && collapsible == other.collapsible
            && Objects.equals(components, other.components) && Objects.equals(label, other.label))
      return true;
    return false;
  }
}
