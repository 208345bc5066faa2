package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.VisibleComponentImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel with a title that can be made collapsible
 */
public class Panel extends VisibleComponentImpl implements Form.Component, Container {

  /**
   * Returned and replaced by reference, so edits to the returned list change the panel's children
   * directly.
   */
  private List<Form.Component> components = new ArrayList<>();

  /**
   * Empty by default, so a new panel has no title until setTitle is called.
   */
  private String title = "";

  private boolean collapsible = false;
  /**
   * Both flags start false, and collapsed is stored whether or not collapsible is set.
   */
  private boolean collapsed = false;

  public Panel() {}

  @Override
  public List<Form.Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Form.Component> components) {
    this.components = components;
  }

  /**
   * Get collapsible
   * @return collapsible
   */
  public boolean getCollapsible() {
    return collapsible;
  }

  /**
   * Set collapsible
   * @param collapsible
   */
  public void setCollapsible(boolean collapsible) {
    this.collapsible = collapsible;
  }

  /**
   * Get collapsed
   * @return collapsed
   */
  public boolean getCollapsed() {
    return collapsed;
  }

  /**
   * Set collapsed
   * @param collapsed
   */
  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }

  /**
   * Get title
   * @return title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Set title
   * @param txt
   */
  public void setTitle(String txt) {
    title = txt;
  }


}
