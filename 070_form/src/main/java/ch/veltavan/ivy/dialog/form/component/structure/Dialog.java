/*
 * Describes a pop-up made of a list of child components and a list of buttons, which meet the
 * container interfaces through the overridden accessors, plus a header expression and the id of
 * the linked component. Equality and hash compare both lists element by element in order, so they
 * depend on the children's own equals and hashCode.
 */
package ch.veltavan.ivy.dialog.form.component.structure;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.ContaineredButtons;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.ComponentImpl;
import ch.veltavan.ivy.dialog.form.component.action.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Pop-up dialog with a header, its own components and a row of buttons; linked to the component
 * (a data table) whose rows it edits by that component's id or cid.
 */
public class Dialog extends ComponentImpl implements Container, ContaineredButtons {

  /**
   * Getter and setter share this list by reference, so a caller that adds to the returned list
   * changes this dialog directly.
   */
  private List<Component> components = new ArrayList<>();
  private List<Button> buttons = new ArrayList<>();
  private FormExpression header = FormExpression.EMPTY;
  /**
   * Stored as a plain string and not checked here against any existing component.
   */
  private String linkedComponent = "";

  @Override
  public List<Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Component> components) {
    this.components = components;
  }

  @Override
  public List<Button> getButtons() {
    return buttons;
  }

  @Override
  public void setButtons(List<Button> buttons) {
    this.buttons = buttons;
  }

  public FormExpression getHeader() {
    return header;
  }

  public void setHeader(FormExpression header) {
    this.header = header;
  }

  public String getLinkedComponent() {
    return linkedComponent;
  }

  public void setLinkedComponent(String linkedComponent) {
    this.linkedComponent = linkedComponent;
  }

  @Override
  public int hashCode() {
    // The list hashes reach into every child, so hashing a deep tree of components walks the whole
    // tree.
    return 31 * super.hashCode() + Objects.hash(components, buttons, header, linkedComponent);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Dialog other = (Dialog) obj;
    return Objects.equals(components, other.components) && Objects.equals(buttons, other.buttons)
            && Objects.equals(header, other.header) && Objects.equals(linkedComponent, other.linkedComponent);
  }
}
