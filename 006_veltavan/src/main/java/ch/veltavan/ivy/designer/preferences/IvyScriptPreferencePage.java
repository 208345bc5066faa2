/*
 * Shows two combo editors, one for the default action-table inscription and one for the IvyScript
 * visibility level. Each stores an enum constant name and shows a readable label for it.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IvyScriptPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{
  public IvyScriptPreferencePage()
  {
    super(GRID);
    setPreferenceStore(ProcessUISettings.SINGLETON.getPreferenceStore());
  }

  @Override
  public void init(IWorkbench workbench)
  {
    // nothing to do here
  }

  @Override
  protected String getPageId()
  {
    // This id equals IVYSCRIPT_PAGE in IvyScriptSettings, which links this page to the settings'
    // assigned pages.
    return IvyScriptPreferencePage.class.getCanonicalName().toString();
  }

  @Override
  protected void createFieldEditors()
  {
    DefaultActionInscription[] actionList = DefaultActionInscription.values();
    // Each row is {label, stored value}. The label is the action text, or "<empty>" for
    // ACTION_INSCRIPTION_NONE. The value is the enum name that IvyScriptSettings turns back into a
    // constant with valueOf.
    String[][] actionMatrix = new String[actionList.length][2];
    for (int i=0; i<actionList.length; i++)
    {
      actionMatrix[i][0] = actionList[i] == DefaultActionInscription.ACTION_INSCRIPTION_NONE ? "<empty>" : actionList[i].getAction();
      actionMatrix[i][1] = actionList[i].name();
    }
    var cField = new ComboFieldEditor(IvyScriptSettings.IvyScript.Key.DEFAULT_ACTION_TABLE_INSCRIPTION.toString(),
        "Default inscription for the action table:", actionMatrix, getFieldEditorParent());
    addField(cField);
    
    // Only the levels from getGuiVisibilityLevels are offered; the label comes from toString and
    // the stored value from name.
    int levelCount = VisibilityLevel.getGuiVisibilityLevels().length;
    String[][] visibilityLevels = new String[levelCount][2];
    for(int i = 0; i < levelCount; i++) {
    	VisibilityLevel level = VisibilityLevel.getGuiVisibilityLevels()[i];
    	visibilityLevels[i][0] = level.toString();
    	visibilityLevels[i][1] = level.name();
    }
    cField = new ComboFieldEditor(IvyScriptSettings.IvyScript.Key.VISIBILITY_LEVEL.toString(),
        "Visibility level:", visibilityLevels, getFieldEditorParent());
    addField(cField);
    
    getControl().addHelpListener(e -> DesignerHelp.prefIvyScript());
  }
}
