/*
 * Visible container that groups child components under a legend and carries collapsible and
 * collapsed flags. It starts with an empty mutable child list, an empty legend and both flags
 * false. It holds only state, with no rendering or validation.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.VisibleComponentImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Fieldset
 */
public class Fieldset  extends VisibleComponentImpl
                       implements Form.Component, Container {

  /**
   * setComponents stores the caller's list itself rather than a copy, so later changes to that
   * list show through getComponents.
   */
  private List<Form.Component> components = new ArrayList<>();
  private String legend = "";
  private boolean collapsible = false;
  /**
   * Set independently of collapsible; no setter here ties the two flags together.
   */
  private boolean collapsed = false;

  /**
   * Constructor
   */
  public Fieldset() {}

  @Override
  public List<Form.Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Form.Component> components) {
    this.components = components;
  }

  public void setLegend(String legend) {
    this.legend = legend;
  }

  /**
   * Get legend
   * @return legend
   */
  public String getLegend() {
    return legend;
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

}
