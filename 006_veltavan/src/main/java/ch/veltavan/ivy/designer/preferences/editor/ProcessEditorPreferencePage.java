/*
 * Preference page that edits the process editor grid flag in the workspace store, using the same
 * key that ProcessUISettings.Editor reads back; its page id also names project-level overrides and
 * change notifications.
 */
package ch.veltavan.ivy.designer.preferences.editor;

import ch.veltavan.ivy.designer.preferences.ProcessUISettings;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProcessEditorPreferencePage
    extends FieldEditorOverlayPage
    implements IWorkbenchPreferencePage
{
  /**
   * ProcessUISettings uses this id as its editor page, so it scopes project property keys and
   * selects which settings objects fireSettingsChanged notifies.
   */
  public static final String PAGE_ID = ProcessEditorPreferencePage.class.getCanonicalName();
  
  public ProcessEditorPreferencePage()
  {
    super(GRID);    
    // Binds the page to the plugin store that Settings falls back to when no project value
    // applies.
    setPreferenceStore(ProcessUISettings.SINGLETON.getPreferenceStore());
  }
  
  @Override
  protected String getPageId()
  {
    return PAGE_ID;
  }
  
  @Override
  protected void createFieldEditors()
  {
    Label pageDescription = new Label(getFieldEditorParent(), SWT.NONE);
    pageDescription.setText("Settings for ivy process model editor.\n "); //$NON-NLS-1$
    GridData descriptionLayout = new GridData();
    // Spans two columns of the parent grid so the description fills a full row.
    descriptionLayout.horizontalSpan = 2;
    pageDescription.setLayoutData(descriptionLayout);

    // The key is the enum constant's name, so it must match what isShowGridEnabled looks up.
    BooleanFieldEditor showGrid = new BooleanFieldEditor(ProcessUISettings.Editor.Key.SHOW_GRID.toString(), "Show grid in the editor", getFieldEditorParent());
    addField(showGrid);

    getControl().addHelpListener(e -> DesignerHelp.prefProcessEditor());
  }

  @Override
  public void init(IWorkbench workbench)
  {
    // nothing to do
  }
}
