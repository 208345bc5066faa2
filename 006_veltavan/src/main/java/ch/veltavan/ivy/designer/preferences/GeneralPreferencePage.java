/*
 * Builds the workbench's general Designer preference page from JFace field editors that read and
 * write the plugin's preference store. createFieldEditors adds, in order, the update-check
 * checkbox with a blank spacer row, the editor-closing choice, and the perspective choice with its
 * automatic-switching checkbox. Radio choices store the name of a constant from the nested enums.
 * The public key constants and enums let other code read back the stored settings.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencePage extends FieldEditorOverlayPage
          implements IWorkbenchPreferencePage
{
  /**
   * Preference key for the CloseEditorPolicy choice; the stored value is a constant name such as
   * "CLOSE_ALL".
   */
  public static final String KEY_CLOSE_EDITOR_ON_EXIT_POLICY = "ch.veltavan.ivy.exit.closeEditorPolicy";
  public static final String KEY_SWITCH_PERSPECTIVE_ON_EXIT_POLICY = "ch.veltavan.ivy.exit.switchPerspectivePolicy";
  public static final String KEY_SWITCH_ENABLE_AUTOMATIC_PERSPECTIVE_SWITCHING = "ch.veltavan.ivy.exit.automaticPerspectiveSwitchingPolicy";
  public static final String KEY_SWITCH_ENABLE_AUTOMATIC_UPDATE_CHECKING = "ch.veltavan.ivy.exit.automaticUpdateCheckingPolicy";

  /**
   * Each constant carries the perspective id to switch to; DO_NOT_SWITCH carries null, so
   * getPerspectiveKey returns null for it.
   */
  public enum SwitchPerspectivePolicy
  {
    SWITCH_TO_PROCESS("ch.veltavan.ivy.designer.process.ui.processPerspective"),
    DO_NOT_SWITCH(null);
    
    private final String fPerspectiveKey;

    SwitchPerspectivePolicy(String perspectiveKey)
    {
      this.fPerspectiveKey = perspectiveKey;
    }
    
    public String getPerspectiveKey()
    {
      return fPerspectiveKey;
    }
  }

  public enum CloseEditorPolicy
  {
    CLOSE_ALL, DO_NOT_CLOSE;
  }

  public GeneralPreferencePage()
  {
    // GRID lays each field editor out as label and control columns, and the spacer label below
    // relies on that grid.
    super(GRID);
    setPreferenceStore(DesignerIDEPlugin.getDefault().getPreferenceStore());
  }

  @Override
  public void createFieldEditors()
  {
    // The call order here sets the top-to-bottom order of the controls on the page.
    createUpdateCheckbox();
    createEditorCloseBehavior();
    createPerspectiveSwitchBehavior();
  }

  private void createUpdateCheckbox()
  {
    // The checkbox label text comes from the nested UpdateLabel holder rather than an inline
    // literal.
    var automaticUpdateChecking = 
            new BooleanFieldEditor(KEY_SWITCH_ENABLE_AUTOMATIC_UPDATE_CHECKING, new UpdateLabel().text(), getFieldEditorParent());
    automaticUpdateChecking.getDescriptionControl(getFieldEditorParent())
      .setToolTipText("When enabled the designer automatically checks for new updates on startup.");
    addField(automaticUpdateChecking);
    
    // add empty row for beauty
    Label spacerLabel = new Label(getFieldEditorParent(), SWT.NONE);
    spacerLabel.setText(" ");
    var spanningGrid = new GridData();
    // The blank label spans two grid columns, which opens a visual gap before the radio groups.
    spanningGrid.horizontalSpan = 2;
    spacerLabel.setLayoutData(spanningGrid);
  }

  private void createEditorCloseBehavior()
  {
    addField(
            new RadioGroupFieldEditor(KEY_CLOSE_EDITOR_ON_EXIT_POLICY, "What should ivy do with open editors when exiting?", 1, new String[][] { 
            { "Close all open editors", CloseEditorPolicy.CLOSE_ALL.toString() },
            { "Do not close any editors", CloseEditorPolicy.DO_NOT_CLOSE.toString() } }, getFieldEditorParent(), true));
  }

  private void createPerspectiveSwitchBehavior()
  {
    addField(
            new RadioGroupFieldEditor(KEY_SWITCH_PERSPECTIVE_ON_EXIT_POLICY, "What perspective should ivy switch to by default at exit time?", 1, new String[][] {
            { "Process Model Perspective", SwitchPerspectivePolicy.SWITCH_TO_PROCESS.toString() },
            { "Do not switch", SwitchPerspectivePolicy.DO_NOT_SWITCH.toString() } }, getFieldEditorParent(), true));
    
    var automaticPerspectiveSwitching = 
            new BooleanFieldEditor(KEY_SWITCH_ENABLE_AUTOMATIC_PERSPECTIVE_SWITCHING, "Enable automatic perspective switching", getFieldEditorParent());
    automaticPerspectiveSwitching.getDescriptionControl(getFieldEditorParent())
      .setToolTipText("When enabled the designer switches the perspective when starting the engine and opening artefacts.");
    addField(automaticPerspectiveSwitching);
  }

  /**
   * Required by IWorkbenchPreferencePage; this page needs nothing from the workbench because its
   * store is set in the constructor.
   */
  public void init(IWorkbench workbench)
  {
    // nothing to do
  }

  @Override
  protected String getPageId()
  {
    // Fixed id returned to the overlay base class; it is a constant, so changing it detaches the
    // page from anything registered under the old id.
    return "ch.veltavan.ivy.designer.process.ui.preferences.GeneralPreferencePage";
  }
  
  private static final class UpdateLabel
  {
    private final String label = "Check for updates automatically";

    public String text()
    {
      return label;
    }
  }
}
