/*
 * Stores per-file editor settings as Eclipse persistent resource properties, keyed by the plug-in
 * id plus a caller key. Instances are built for a DOM node or an editor input and resolve the
 * workspace resource once. Without a resource, reads return the default and writes are dropped.
 * Core exceptions are swallowed in both directions.
 */
package ch.veltavan.ivy.designer.webeditor.editors.preferences;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.ResourceUtil;
import org.w3c.dom.Node;

public class HTMLDialogPreference {

  /**
   * May be null when the node or input does not map to a workspace resource. Every accessor checks
   * this before touching it.
   */
  private final IResource resource;
  private static final String PLUGIN_ID = "ch.veltavan.ivy.designer.webeditor";

  protected HTMLDialogPreference(IResource resource) {
    this.resource = resource;

  }

  public static HTMLDialogPreference getInstance(Node srcElement) {
    IResource resource = ResourceUtil.getResource(srcElement);
    return new HTMLDialogPreference(resource);
  }

  public static HTMLDialogPreference getInstance(IEditorInput editorInput) {
    return new HTMLDialogPreference(ResourceUtil.getResource(editorInput));
  }

  /** null when the property is not stored */
  public String getProperty(String key) {
    return getProperty(key, null);
  }

  /**
   * The default is returned both when there is no resource and when nothing is stored under the
   * key.
   */
  public String getProperty(String key, String defaultValue) {
    if (resource == null) {
      return defaultValue;
    }
    return getPersistentProperty(key, defaultValue);
  }

  public void setProperty(String key, Object value) {
    if (resource != null) {
      setPersistentProperty(key, value);
    }

  }

  /**
   * A CoreException, thrown for example by a missing or closed resource, leaves storedValue null,
   * so the caller gets the default.
   */
  private String getPersistentProperty(String key, String defaultValue) {
    String storedValue = null;
    try {
      storedValue = resource.getPersistentProperty(new QualifiedName(PLUGIN_ID, key));
    }
    catch (CoreException e) {
      // ignore
    }
    return storedValue == null ? defaultValue : storedValue;
  }

  private void setPersistentProperty(String key, Object value) {
    try {
      QualifiedName keyName = new QualifiedName(PLUGIN_ID, key);
      // Values are stored as text through String.valueOf, so Boolean.TRUE reads back as the string
      // "true".
      resource.setPersistentProperty(keyName, String.valueOf(value));
    }
    catch (CoreException e) {
      // ignore
    }
  }
}
