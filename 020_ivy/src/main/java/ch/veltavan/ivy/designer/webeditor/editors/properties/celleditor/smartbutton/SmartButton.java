/*
 * Base for toolbar push buttons that fill a dialog field's text from a browser. register adds a
 * click listener that calls run. run asks the subclass's browse for a result, passes an OK object
 * to the submit handler or an unbind code to the unbind handler, and then returns focus to the
 * field. By default, submit writes the value as text and calls dialogFieldApplied, and unbind does
 * the same with an empty string.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.w3c.dom.Element;

public abstract class SmartButton extends ToolItem
{
  private final AbstractSmartButtonDialogField dialogField;
  private ISubmitHandler submitHandler;
  private IUnbindHandler unbindHandler;

  public SmartButton(AbstractSmartButtonDialogField dialogField, ToolBar parent)
  {
    super(parent, SWT.PUSH);
    this.dialogField = dialogField;
    this.submitHandler = this::setValue;
    this.unbindHandler = () -> setValue("");
  }

  public void setSubmitHandler(ISubmitHandler handler)
  {
    this.submitHandler = handler;
  }
  
  public void setUnbindHandler(IUnbindHandler handler)
  {
    this.unbindHandler = handler;
  }

  public void register(Element element)
  {
    addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> run(element)));
  }

  /**
   * SWT rejects ToolItem subclasses outside its own package unless checkSubclass is overridden;
   * this empty override allows them.
   */
  @Override
  protected void checkSubclass()
  {
    // allow subclass
  }

  protected String getValue()
  {
    return dialogField.getText();
  }

  protected Shell getShell()
  {
    return dialogField.getShell();
  }

  protected void run(Element element)
  {
    try
    {
      BrowserResult result = browse(element);
      // Any other code, such as cancel, leaves the field as it is.
      switch (result.code())
      {
        case Window.OK:
          submit(result.object());
          break;

        case 3: // unbind
          unbind();
          break;
      }
    }
    finally
    {
      // Runs even when browse throws, so focus returns to the text field in every outcome.
      focus();
    }
  }

  protected abstract BrowserResult browse(Element element);

  protected void unbind()
  {
    if (this.unbindHandler != null)
    {
      this.unbindHandler.unbind();
    }
  }

  protected void submit(Object value)
  {
    if (submitHandler != null)
    {
      submitHandler.submit(value);
    }
  }
  
  protected void selectAllText()
  {
    dialogField.selectAll();
  }

  private void setValue(Object value)
  {
    // A null value sets null text rather than the string "null".
    dialogField.setText(value == null ? null : String.valueOf(value));
    dialogField.dialogFieldApplied();
  }

  private void focus()
  {
    dialogField.setFocus();
  }
  
  public interface IUnbindHandler
  {
    void unbind();
  }
  
  public interface ISubmitHandler
  {
    void submit(Object value);    
  }


}
