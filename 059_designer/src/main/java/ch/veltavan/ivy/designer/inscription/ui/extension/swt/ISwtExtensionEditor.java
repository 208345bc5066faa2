package ch.veltavan.ivy.designer.inscription.ui.extension.swt;

import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;
import ch.veltavan.ui.model.UiWidgetModel;

import org.eclipse.swt.widgets.Composite;

/**
 * Implement this interface to build new SWT based widgets for the extension builder
 */
public interface ISwtExtensionEditor extends IUiFieldEditor
{

  /**
   * Called to create the SWT control of this editor.
   * 
   * @param parent the composite this editor is put inside
   * @return the SWT control that was created to be added on the screen
   */
  Composite init(Composite parent);
  
  /**
   * May return null. SwtWidgetFactory then leaves this editor out of the tab model.
   */
  UiWidgetModel<?> getModel();
}
