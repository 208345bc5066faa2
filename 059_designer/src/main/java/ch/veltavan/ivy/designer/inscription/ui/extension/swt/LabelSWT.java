/*
 * Read-only label widget for the extension builder. Its model pulls the text from the spec's
 * getText on demand, and init wraps an SWT Label in a composite sized by the spec's multiline
 * flag.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension.swt;

import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiLabelModel;
import ch.veltavan.ui.model.UiWidgetModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A read-only label widget for the extension builder
 */
public final class LabelSWT implements ISwtExtensionEditor
{
  private final UiLabelModel model;
  private final ExtensionUiBuilder.LabelBuilder widgetSpec;

  public LabelSWT(ExtensionUiBuilder.LabelBuilder widgetSpec)
  {
    this.widgetSpec = widgetSpec;
    // Supplier, not a copy: the label reflects the spec's current text.
    model = new UiLabelModel(widgetSpec::getText);
  }
  
  public String getText()
  {
    return model.getText();
  }

  /**
   * Ignored so the label stays read-only; its text comes only from the spec.
   */
  @Override
  public void setText(String text)
  {
  }

  @Override
  public Composite init(Composite parent)
  {
    var wrapper = new Composite(parent, SWT.NONE);
    // FillLayout makes the label occupy the whole wrapper, which carries the grid layout data.
    wrapper.setLayout(new FillLayout());
    var style = SWT.NONE;
    var editor = new Label(wrapper, style);
    if (widgetSpec.isMultiline())
    {
      // Multiline labels grab space in both directions; single-line ones fill only the width.
      wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    else
    {
      wrapper.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
    }
    new IvySwtBinder().bind(model).to(editor);
    // Returns the wrapper, not the Label, because the wrapper holds the layout data.
    return wrapper;
  }

  @Override
  public UiWidgetModel<?> getModel()
  {
    return model;
  }
}
