package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.IDirtyStateChangedListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor for one content object value, shown by a section as its client. Save, updateReference and
 * listener registration do nothing unless overridden, so a read-only editor needs only ui and
 * load.
 */
public interface CovEditor
{

  /**
   * creates the the ui control of the editor
   * 
   * @return parent control for the ui
   */
  Composite ui();

  /**
   * loads a content object value into the editor
   * 
   * @param cov
   */
  void load(ContentObjectValue cov);

  /**
   * saves a content object value from the editor
   * 
   * @param cov
   */
  default void save(ContentObjectValue cov)
  {
    // implementation can override this save method
  }

  /**
   * Replaces the value the editor refers to without reloading its content.
   */
  default void updateReference(ContentObjectValue cov)
  {
    // implementation can override this method
  }
  
  /**
   * Adds a dirty state listeners which will be informed about a dirty state change on the content object.
   * @param dirtyStateListener
   */
  default void addDirtyStateChangedListener(
          IDirtyStateChangedListener dirtyStateListener)
  {
    // implementation can override this method
  }
}
