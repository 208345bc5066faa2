package ch.veltavan.ivy.process.extension;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;

import javax.swing.JComponent;

/**
 * Interface over which process data can be read, changed and written from a user interface component.
 * 
 * @see ch.veltavan.ivy.scripting.objects.CompositeObject
 * 
 * @deprecated
 */
@PublicAPI
@Deprecated
public interface IIvyScriptEditor extends IUiFieldEditor
{

  /**
   * Returns the user interface component maintaining the current <code>config</code>.
   * 
   * @return the user interface component maintaining the current <code>config</code>; 
   *         the default implementation returns <code>null</code>
   * @deprecated
   */
  @PublicAPI
  @Deprecated
  public default JComponent getComponent()
  {
    // Returns null unless an implementation overrides it, so callers must cope with having no
    // component to show.
    return null;
  }
  
}
