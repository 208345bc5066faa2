/*
 * Preference page for the two web editor settings whose defaults the initializer sets. It shows a
 * radio group for the default designer mode and a checkbox for the visual indicator, laid out in a
 * grid and backed by the shared store. The page id is the class's canonical name.
 */
package ch.veltavan.ivy.designer.webeditor.editors.preferences;

import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WebEditorPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{
  public WebEditorPreferencePage()
  {
    super(GRID);
    // Uses the same store the initializer fills, so values saved here override those defaults.
    setPreferenceStore(WebEditorSettings.getInstance().getPreferenceStore());
  }
  
  @Override
  public void init(IWorkbench workBench)
  {    
  }
  
  @Override
  protected String getPageId()
  {
    return getClass().getCanonicalName();
  }

  @Override
  protected void createFieldEditors()
  {  
    addField(createDesignModeConfigurationUI());
    addField(createVisualIndicatorConfigurationUI());
  }

  private FieldEditor createVisualIndicatorConfigurationUI()
  {
    return new BooleanFieldEditor("visualIndicator", 
            "Show indicator for CMS use, data binding and logic mapping", getFieldEditorParent());
  }

  private FieldEditor createDesignModeConfigurationUI()
  {
    // Builds one row per EditorMode, indexed by ordinal: column 0 holds the label shown and column
    // 1 the value stored. For example, a mode with ordinal 1 fills modes[1] with its tooltip label
    // and "1".
    String[][] modes = new String[EditorMode.values().length][2];
    for (EditorMode designMode : EditorMode.values())
    {
      int modeAsInt = designMode.ordinal();
      modes[modeAsInt][1] = String.valueOf(modeAsInt);
      modes[modeAsInt][0] = designMode.getLabelTooltip();
    }
    String title = "Default Designer Mode";
    // GRID is passed here as the column count, and the trailing true puts the buttons inside a
    // group box.
    return new RadioGroupFieldEditor("designMode", title, GRID, modes,
            getFieldEditorParent(), true);
  }
}
