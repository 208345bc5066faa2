/*
 * Read and replace a typed child list; collectCids recurses through it.
 */
package ch.veltavan.ivy.dialog.form;

import java.util.List;

public interface Containered<C extends Form.Component> {

  public List<C> getComponents();

  public void setComponents(List<C> components);

}
