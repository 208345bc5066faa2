package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;

/**
 * Single-line label under the selector that shows the selected signature.
 */
public class LogicDetail {

  private final LogicSelector selector;
  private final CLabel label;

  /**
   * Constructor
   * 
   * @param selector Needed for access parameter data.
   */
  public LogicDetail(LogicSelector selector) {
    this.selector = selector;
    label = new CLabel(selector, SWT.LEFT | SWT.SHADOW_IN);
    label.setText("");
    GridData gdDetailsControl = new GridData();
    gdDetailsControl.horizontalAlignment = GridData.FILL;
    gdDetailsControl.verticalAlignment = SWT.BEGINNING;
    label.setLayoutData(gdDetailsControl);
  }

  /**
   * Set a new String label
   * 
   */
  public void update(String selectionValue) {
    label.setText(selectionValue);
  }

  /**
   * Set a new String label with the parameters included.
   * 
   */
  public void updateWithIncludingParameters(String selectionValue) {
    String detail = toDetail(selectionValue);
    label.setText(detail);
  }

  /**
   * include parameter data in detail container.
   * 
   * @param string selection data
   * @return the selection data with the parameters included
   */
  private String toDetail(String string) {
    // A null selection clears the label.
    if (string == null) {
      return "";
    }
    // Replaces everything between the first "(" and the last ")" with the current parameters, for
    // example "save(x)" becomes "save(String name)". Without parentheses both indices resolve to
    // 0, so the parameters are prepended.
    return StringUtils.overlay(string, selector.getParametersSection().buildParametersString(), string.indexOf("(") + 1, string.lastIndexOf(")"));
  }
}
