/*
 * Editable SWT text field for the extension builder. A UiTextModel reads and writes its text
 * through an AtomicReference, and init builds a bordered Text inside a fill-layout wrapper,
 * multi-line when the spec says so.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension.swt;

import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.UiWidgetModel;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * An editable text field widget for the extension builder
 */
public final class TextEditorSWT implements ISwtExtensionEditor
{
  /**
   * Holds the field's value; starts as an empty string.
   */
  private final AtomicReference<String> text = new AtomicReference<>("");
  private final UiTextModel model;
  private final ExtensionUiBuilder.TextBuilder widgetSpec;

  public TextEditorSWT(ExtensionUiBuilder.TextBuilder widgetSpec)
  {
    this.widgetSpec = widgetSpec;
    model = new UiTextModel(text::get, text::set);
  }
  
  public String getText()
  {
    return model.getText();
  }

  @Override
  public void setText(String text)
  {
    // Null input is stored as an empty string, so the model never holds null from this path.
    model.setText(StringUtils.defaultString(text, ""));
  }

  @Override
  public Composite init(Composite parent)
  {
    var wrapper = new Composite(parent, SWT.NONE);
    wrapper.setLayout(new FillLayout());
    // Border is always set; multiline specs add SWT.MULTI, e.g. BORDER | MULTI.
    var style = SWT.BORDER;
    if (widgetSpec.isMultiline())
    {
      style |= SWT.MULTI;
    }
    var editor = new Text(wrapper, style);
    if (widgetSpec.isMultiline())
    {
      // Multiline fields grow in both directions; single-line fields fill only the width.
      wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    else
    {
      wrapper.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
    }
    new IvySwtBinder().bind(model).to(editor);
    // The wrapper, not the Text, is returned because it carries the grid layout data.
    return wrapper;
  }

  @Override
  public UiWidgetModel<?> getModel()
  {
    return model;
  }
}
