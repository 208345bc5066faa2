// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.jst.jsf.common.ui.internal.utils.StyleCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A dialog field with a combo box (items can be chosen or text typed): required mark, label and
 * combo. Choosing an item or pressing Enter applies the value; leaving the combo applies a typed one.
 */
public class StyleComboDialogField extends DialogFieldBase implements ISupportTextValue, SelectionListener
{
  private final int style;
  private String text = "";
  private boolean pending;
  private StyleCombo combo;

  public StyleComboDialogField(int style)
  {
    this.style = style;
  }

  @Override
  public Control[] doFillIntoGrid(FormToolkit toolkit, Composite parent, int nColumns)
  {
    assertEnoughColumns(nColumns);
    Control requiredLabel = getRequiredLabelControl(toolkit, parent);
    requiredLabel.setLayoutData(new GridData());
    Control label = getLabelControl(toolkit, parent);
    label.setLayoutData(new GridData());
    StyleCombo comboControl = getComboControl(parent);
    comboControl.setLayoutData(gridDataForCombo(nColumns - 2));
    return new Control[] {requiredLabel, label, comboControl};
  }

  private StyleCombo getComboControl(Composite parent)
  {
    if (!isOkToUse(combo))
    {
      assertCompositeNotNull(parent);
      combo = new StyleCombo(parent, style);
      combo.setText(text);
      combo.setToolTipText(getToolTip());
      combo.setEnabled(isEnabled());
      combo.addSelectionListener(this);
      combo.addModifyListener(event ->
      {
        text = combo.getText();
        pending = true;
        dialogFieldChanged();
      });
      combo.addFocusListener(new FocusAdapter()
      {
        @Override
        public void focusLost(FocusEvent event)
        {
          applyPending();
        }
      });
    }
    return combo;
  }

  private void applyPending()
  {
    if (pending)
    {
      pending = false;
      dialogFieldApplied();
    }
  }

  /** an item was chosen */
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    pending = true;
    applyPending();
  }

  /** Enter was pressed */
  @Override
  public void widgetDefaultSelected(SelectionEvent e)
  {
    pending = true;
    applyPending();
  }

  protected static GridData gridDataForCombo(int span)
  {
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = Math.max(span, 1);
    data.grabExcessHorizontalSpace = true;
    return data;
  }

  @Override
  public int getNumberOfControls()
  {
    return 3;
  }

  @Override
  public void handleGrabHorizontal()
  {
    if (isOkToUse(combo))
    {
      LayoutUtil.setGrabHorizontal(combo, true);
    }
  }

  @Override
  public boolean setFocus()
  {
    return isOkToUse(combo) && combo.setFocus();
  }

  @Override
  protected void updateEnableState()
  {
    super.updateEnableState();
    if (isOkToUse(combo))
    {
      combo.setEnabled(isEnabled());
    }
  }

  @Override
  public String getText()
  {
    return text;
  }

  @Override
  public void setTextWithoutUpdate(String value)
  {
    pending = false;
    text = value == null ? "" : value;
    if (isOkToUse(combo))
    {
      combo.removeSelectionListener(this);
      combo.setText(text);
      combo.addSelectionListener(this);
    }
    pending = false;
  }
}
