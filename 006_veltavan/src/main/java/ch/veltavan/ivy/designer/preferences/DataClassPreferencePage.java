/*
 * Project-scoped preference page that edits the default data class namespace held in
 * DataClassSettings' store. After every property change it checks the namespace format with
 * CommonFormats.DATACLASS_NAMESPACE. It shows any error on both the field and the page, and it
 * marks the page invalid while an error exists.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DataClassPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{
  private StringFieldEditor namespaceEditor;
  
  public DataClassPreferencePage()
  {
    // Grid field layout, with the page bound to project scope settings.
    super(GRID, Settings.SCOPE.PROJECT);
    setPreferenceStore(DataClassSettings.SINGLETON.getPreferenceStore());
  }
  
  @Override
  protected String getPageId()
  {
    // Same canonical name that DataClassSettings lists as its assigned page.
    return DataClassPreferencePage.class.getCanonicalName();
  }

  @Override
  protected void createFieldEditors()
  {
    namespaceEditor = new StringFieldEditor(DataClassSettings.DataClass.Key.DEFAULT_NAMESPACE.toString(),
            "Default namespace:", getFieldEditorParent());
    addField(namespaceEditor);
    // A help request on the page opens the project preferences help.
    getControl().addHelpListener(e -> DesignerHelp.projectPreferences());
  }

  @Override
  protected void performDefaults()
  {
    super.performDefaults();
    // Restore Defaults always ends with this fixed literal, whatever super.performDefaults loaded
    // into the field.
    String defaultNamespace = "com.mycompany.myproject";
    namespaceEditor.setStringValue(defaultNamespace);
  }

  @Override
  public void init(IWorkbench workbench)
  {
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);
    // Cleared first, so an error from an earlier value does not stay once the value becomes valid.
    namespaceEditor.setErrorMessage(null);
    FormatCheckMessage namespaceChecker = CommonFormats.DATACLASS_NAMESPACE.getValidationMessage(namespaceEditor.getStringValue());
    if (namespaceChecker.isError())
    {
      namespaceEditor.setErrorMessage("Namespace is not valid: " + namespaceChecker);
    }

    // Page validity follows the field's error message: any non-empty message makes the page
    // invalid, and an empty or null message makes it valid again.
    if (!StringUtils.isEmpty(namespaceEditor.getErrorMessage()))
    {
      setErrorMessage(namespaceEditor.getErrorMessage());
      setValid(false);
    }
    else
    {
      setErrorMessage(null);
      setValid(true);
    }
  }
}
