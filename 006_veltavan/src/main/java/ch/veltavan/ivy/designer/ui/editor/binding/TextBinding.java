/*
 * Binds a Text field's content to a String model value, where each modify event passes the current
 * text to the model. The field is set to read-only when the model is immutable.
 */
package ch.veltavan.ivy.designer.ui.editor.binding;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class TextBinding extends ModelUiBinding<String> implements ModifyListener
{
  private final Text text;

  public TextBinding(Text text, IModifyable modifyable, Supplier<String> modelValueSupplier, Consumer<String> uiValueConsumer)
  {
    super(modifyable, modelValueSupplier, uiValueConsumer);
    this.text = text;
    // Editability is fixed here, once, from the immutable flag.
    this.text.setEditable(!modifyable.isImmutable());
    this.text.addModifyListener(this);
  }
  
  @Override
  public void modifyText(ModifyEvent e)
  {
    dataModifiedOnUi();
  }

  @Override
  protected String getUiData()
  {
    return text.getText();
  }

  @Override
  protected void setUiData(String data)
  {
    // A null model value shows as an empty field. setText is skipped when the text is already
    // equal, which avoids a redundant modify event.
    data = StringUtils.defaultString(data);
    if (!Objects.equals(text.getText(), data))
    {
      text.setText(data);
    }
  }

  @Override
  protected void setEnabled(boolean enabled)
  {
    text.setEnabled(enabled);
  }

  public Text getControl()
  {
    return text;
  }

  @Override
  protected void setVisible(boolean visible)
  {
    text.setVisible(visible);
  }
}
