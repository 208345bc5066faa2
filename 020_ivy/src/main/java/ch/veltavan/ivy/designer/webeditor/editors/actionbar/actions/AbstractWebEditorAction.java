/*
 * Base for the web editor's action bar actions. It holds the WebEditor the action works on and
 * enables the action only while one is set.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.osgi.framework.Bundle;

public abstract class AbstractWebEditorAction extends Action {

  private WebEditor fWebEditor;

  public AbstractWebEditorAction(String actionMsg, int style) {
    super(actionMsg, style);
  }
  
  public void setWebEditor(WebEditor webEditor) {
    fWebEditor = webEditor;
  }
  
  public WebEditor getWebEditor() {
    return fWebEditor;
  }
  
  /**
   * Resolves the image path inside this plug-in's bundle; if no image is found there, null is
   * returned instead of an empty Optional.
   */
  protected ImageDescriptor createImageDescriptor(String imagePath) {
    Bundle bundle = Platform.getBundle("ch.veltavan.ivy.designer.webeditor");
    return ResourceLocator.imageDescriptorFromBundle(bundle.getSymbolicName(), imagePath).orElse(null);
  }
  
  public void updateState() {
    setEnabled(getWebEditor() != null);
  }
}
