/*
 * Edits an attribute as free text in a PromptInputText that createInput creates inside the input
 * area. The other methods forward to that widget, so they need initControl first. While the widget
 * shows its prompt, getValue reports an empty string instead, so the prompt never reaches the
 * attribute.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.swt.widget.PromptInputText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A basic class for InputText part containing only one input text editor
 */
public class InputTextEditor extends AbstractAttributeEditorPart
{

  private PromptInputText fInputText;

  public InputTextEditor(AbstractCompositeEditor editor, String attrName)
  {
    super(editor, attrName);
  }

  @Override
  protected void createInput(Composite parent)
  {
    fInputText = new PromptInputText(parent, SWT.NONE);
    fInputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
  }

  @Override
  public void insert(String text)
  {
    fInputText.insert(text);
  }

  @Override
  public boolean setFocus()
  {
    return fInputText.setFocus();
  }

  @Override
  public void setValue(String value)
  {
    fInputText.setText(value);
  }

  @Override
  public void setEditable(boolean editable)
  {
    fInputText.setEditable(editable);

    if (!editable) {
      // no caret when readonly
      fInputText.setCaret(null);
    }

  }

  @Override
  public String getPromptText()
  {
    return fInputText.getPromptText();
  }

  @Override
  public void setPromptText(String promptText)
  {
    fInputText.setPromptText(promptText);
  }

  @Override
  public void selectAll()
  {
    fInputText.selectAll();
  }

  @Override
  public String getValue()
  {
    String text = fInputText.getText();
    // A visible prompt counts as no value, even though getText has already been read above.
    if (fInputText.isShowingPromptText()) {
        return StringUtils.EMPTY;
    }
    return text;
  }

  /**
   * This gives subclasses direct access to the widget, for example to disable it, and it is null
   * until createInput has run.
   */
  public PromptInputText getPromptInputText() {
      return fInputText;
  }

  @Override
  public boolean isEditable()
  {
    // Both conditions must hold, so a disabled widget, as StartMethodTextEditor sets it, reports
    // not editable even when getEditable is true.
    return  fInputText.isEnabled() && fInputText.getEditable();
  }

  @Override
  public Display getDisplay() {
      return null;
  }
}
