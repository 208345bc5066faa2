// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.ui.dialogfields;

import java.util.Arrays;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.IDialogFieldApplyListener;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.IBindingHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A dialog field followed by the button of its binding handler (its image, or "#{}" without one).
 * Everything else is the wrapped field's.
 */
public class DialogFieldWrapper implements DialogField
{
  private final DialogField field;
  private final Image image;
  private final Image disabledImage;
  private final String uri;
  private final String tagName;
  private final IPropertyPageDescriptor descriptor;
  private final IBindingHandler handler;
  private Button button;

  public DialogFieldWrapper(DialogField field, Image image, Image disabledImage, String uri, String tagName,
          IPropertyPageDescriptor descriptor, IBindingHandler handler)
  {
    this.field = field;
    this.image = image;
    this.disabledImage = disabledImage;
    this.uri = uri;
    this.tagName = tagName;
    this.descriptor = descriptor;
    this.handler = handler;
  }


  @Override
  public Control[] doFillIntoGrid(FormToolkit toolkit, Composite parent, int nColumns)
  {
    Control[] controls = field.doFillIntoGrid(toolkit, parent, nColumns - 1);
    // The button gets no selection listener in this stub, so pressing it does nothing and the
    // stored binding handler is never asked, unlike the designer's wrapper, which hands the click
    // to that handler to bind the attribute.
    button = toolkit != null ? toolkit.createButton(parent, null, SWT.PUSH) : new Button(parent, SWT.PUSH);
    updateButton();
    Control[] all = Arrays.copyOf(controls, controls.length + 1);
    all[controls.length] = button;
    return all;
  }

  private void updateButton()
  {
    if (button == null || button.isDisposed())
    {
      return;
    }
    boolean enabled = field.isEnabled();
    Image shown = enabled || disabledImage == null ? image : disabledImage;
    if (shown != null)
    {
      button.setImage(shown);
    }
    else
    {
      button.setText("#{}");
    }
    button.setEnabled(enabled);
  }

  @Override
  public int getNumberOfControls()
  {
    return field.getNumberOfControls() + 1;
  }

  @Override
  public void handleGrabHorizontal()
  {
    field.handleGrabHorizontal();
  }

  @Override
  public void setLabelText(String labelText)
  {
    field.setLabelText(labelText);
  }

  @Override
  public void setToolTip(String toolTip)
  {
    field.setToolTip(toolTip);
  }

  @Override
  public String getToolTip()
  {
    return field.getToolTip();
  }

  @Override
  public void setRequired(boolean required)
  {
    field.setRequired(required);
  }

  @Override
  public boolean isRequired()
  {
    return field.isRequired();
  }

  @Override
  public boolean setFocus()
  {
    return field.setFocus();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    field.setEnabled(enabled);
    updateButton();
  }

  @Override
  public boolean isEnabled()
  {
    return field.isEnabled();
  }

  @Override
  public void setDialogFieldApplyListener(IDialogFieldApplyListener listener)
  {
    field.setDialogFieldApplyListener(listener);
  }

  @Override
  public Object getAttachedData(Object key)
  {
    return field.getAttachedData(key);
  }

  @Override
  public void putAttachedData(Object key, Object value)
  {
    field.putAttachedData(key, value);
  }

  @Override
  public Shell getShell()
  {
    return field.getShell();
  }
}
