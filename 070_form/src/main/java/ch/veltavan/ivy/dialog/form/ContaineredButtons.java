/*
 * For components holding Button lists; collectCids gathers their cids too.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.component.action.Button;

import java.util.List;

public interface ContaineredButtons {

  public List<Button> getButtons();

  public void setButtons(List<Button> buttons);

}
