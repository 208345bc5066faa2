/*
 * A workspace preference page with one checkbox bound to the auto-import preference key. The page
 * reads and writes the plugin preference store that MavenPreferences exposes.
 */
package ch.veltavan.ivy.designer.preferences.maven;

import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MavenPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{

  public MavenPreferencePage()
  {
    // GRID lays out the field editors in a grid on the field editor parent.
    super(GRID);
    // The store is set before any controls exist. When the page is not a property page,
    // FieldEditorOverlayPage.getPreferenceStore returns this store directly; otherwise the overlay
    // store wraps it.
    setPreferenceStore(MavenPreferences.getPreferenceStore());
  }

  @Override
  protected String getPageId()
  {
    // This value equals the PREFERENCE_PAGE_ID string in MavenPreferences, which
    // openPreferenceDialog uses to select this page.
    return MavenPreferencePage.class.getName();
  }

  @Override
  protected void createFieldEditors()
  {
    Composite parent = getFieldEditorParent();

    BooleanFieldEditor autoProjectDependencyImport = new BooleanFieldEditor(
            MavenPreferences.ENABLE_AUTO_IMPORT_OF_REQUIRED_IVY_PROJECTS,
            "Enable automatic imports of required Axon Ivy projects", parent);
    // Passing the parent records it in the overlay page, so enabling or disabling uses this
    // composite.
    addField(autoProjectDependencyImport, parent);
  }

  @Override
  public void init(IWorkbench workbench)
  {
  }
}
