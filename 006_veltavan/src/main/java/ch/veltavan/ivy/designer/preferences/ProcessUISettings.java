package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.designer.preferences.editor.ProcessEditorPreferencePage;
import ch.veltavan.ivy.project.IIvyProject;

/** Global process editor settings.
 *<p> Please respect the given structure to be able to find these preferences
 */
public class ProcessUISettings extends Settings
{
  /**
   * settings for process editor
   */
  public static class Editor
  {
    /**
     * Name for preference keys used
     */
    public static enum Key
    {
      /**
       * Shall grid be displayed
       */
      SHOW_GRID,;
    }

    /** Is the grid displayed ?
     * @return settings value
     */
    public static boolean isShowGridEnabled(IIvyProject ivyProject)
    {
      // Only the text "true", in any letter case, enables the grid; an unset or other value gives
      // false.
      return Boolean.parseBoolean(SINGLETON.getOverlayedPreferenceValue(ivyProject, EDITOR_PAGE, Key.SHOW_GRID));
    }
  }

  /**global settings*/
  public final static ProcessUISettings SINGLETON = new ProcessUISettings();

  /**
   * Declared after SINGLETON, so this field and assignedPages are still null while the SINGLETON
   * constructor runs; that constructor must not read them.
   */
  private final static String EDITOR_PAGE = ProcessEditorPreferencePage.PAGE_ID;
  
  /**
   * Page ids this instance answers to in Settings.fireSettingsChanged.
   */
  private final static String[] assignedPages = new String[] {EDITOR_PAGE};
  
  @Override
  public String[] getAssignedPages()
  {
    // The shared array itself is returned, so a caller writing into it changes it for every later
    // call.
    return assignedPages;
  }
}
