package ch.veltavan.ivy.designer.preferences;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for the file of a key or trust store. The browse dialog offers the usual store
 * file types first; an empty value is allowed, as a store file is optional.
 */
public class StoreFileFieldEditor extends FileFieldEditor
{
  private static final String[] STORE_FILE_EXTENSIONS = {"*.jks;*.p12;*.pfx;*.keystore;*.truststore", "*.*"};

  public StoreFileFieldEditor(String name, String labelText, boolean enforceAbsolute, Composite parent)
  {
    super(name, labelText, enforceAbsolute, parent);
    setFileExtensions(STORE_FILE_EXTENSIONS);
    setEmptyStringAllowed(true);
  }
}
