// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** Base of dialog fields: label, required mark, tool tip, enablement, attached data, apply listener. */
public abstract class DialogFieldBase implements DialogField
{
  private String labelText = "";
  private String toolTip;
  private boolean required;
  private boolean enabled = true;
  private Label label;
  private Label requiredLabel;
  private IDialogFieldApplyListener applyListener;
  private final Map<Object, Object> attachedData = new HashMap<>();

  @Override
  public void setLabelText(String labelText)
  {
    this.labelText = labelText == null ? "" : labelText;
    if (isOkToUse(label))
    {
      label.setText(this.labelText);
    }
  }

  @Override
  public void setToolTip(String toolTip)
  {
    this.toolTip = toolTip;
  }

  @Override
  public String getToolTip()
  {
    return toolTip;
  }

  @Override
  public void setRequired(boolean required)
  {
    this.required = required;
  }

  @Override
  public boolean isRequired()
  {
    return required;
  }

  @Override
  public boolean setFocus()
  {
    return false;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    if (this.enabled != enabled)
    {
      this.enabled = enabled;
      updateEnableState();
    }
  }

  @Override
  public boolean isEnabled()
  {
    return enabled;
  }

  /** makes the controls follow the enablement */
  protected void updateEnableState()
  {
    if (isOkToUse(label))
    {
      label.setEnabled(enabled);
    }
    if (isOkToUse(requiredLabel))
    {
      requiredLabel.setEnabled(enabled);
    }
  }

  @Override
  public void setDialogFieldApplyListener(IDialogFieldApplyListener listener)
  {
    this.applyListener = listener;
  }

  @Override
  public Object getAttachedData(Object key)
  {
    return attachedData.get(key);
  }

  @Override
  public void putAttachedData(Object key, Object value)
  {
    attachedData.put(key, value);
  }

  /** the value changed (hook for subclasses; nothing is told) */
  public void dialogFieldChanged()
  {
  }

  /** the value is to be applied: tells the apply listener */
  public void dialogFieldApplied()
  {
    if (applyListener != null)
    {
      applyListener.dialogFieldApplied(this);
    }
  }

  public void dialogFieldChangedAndApplied()
  {
    dialogFieldChanged();
    dialogFieldApplied();
  }

  /** the label control, made (with the toolkit when there is one) on first use */
  protected Label getLabelControl(FormToolkit toolkit, Composite parent)
  {
    if (!isOkToUse(label))
    {
      label = toolkit != null ? toolkit.createLabel(parent, labelText) : new Label(parent, SWT.LEFT);
      label.setText(labelText);
      label.setToolTipText(toolTip);
      label.setEnabled(enabled);
    }
    return label;
  }

  /** the control that marks a required field ("*"), made on first use */
  protected Label getRequiredLabelControl(FormToolkit toolkit, Composite parent)
  {
    if (!isOkToUse(requiredLabel))
    {
      String mark = required ? "*" : " ";
      requiredLabel = toolkit != null ? toolkit.createLabel(parent, mark) : new Label(parent, SWT.LEFT);
      requiredLabel.setText(mark);
      requiredLabel.setEnabled(enabled);
    }
    return requiredLabel;
  }

  @Override
  public Shell getShell()
  {
    if (isOkToUse(label))
    {
      return label.getShell();
    }
    return Display.getCurrent() == null ? null : Display.getCurrent().getActiveShell();
  }

  protected static boolean isOkToUse(Control control)
  {
    return control != null && !control.isDisposed();
  }

  protected void assertEnoughColumns(int nColumns)
  {
    if (nColumns < getNumberOfControls())
    {
      throw new IllegalArgumentException("The field needs " + getNumberOfControls() + " columns, not " + nColumns);
    }
  }

  protected static void assertCompositeNotNull(Composite composite)
  {
    Objects.requireNonNull(composite, "The parent composite must not be null");
  }
}
