/*
 * Reads IvyScript preferences as enums, falling back to ACTION_INSCRIPTION_IN or NOVICE when the
 * stored text is blank or not a valid constant name. Loading the class pushes the current
 * visibility level into VisibilityManager.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.VisibilityManager;

import org.apache.commons.lang3.StringUtils;

/** 
 * Preferences for IvyScript
 */
public class IvyScriptSettings extends Settings
{
  public static class IvyScript
  {
    public static enum Key
    {
      DEFAULT_ACTION_TABLE_INSCRIPTION,
      VISIBILITY_LEVEL
    }
    
    /**
     * the type of the Ivy element inscription used by default for
     * actions in the action table.
     */
    public static DefaultActionInscription getDefaultActionTableInscription(IIvyProject ivyProject)
    {
      // Example: a stored "FOO" makes valueOf throw, and the catch returns ACTION_INSCRIPTION_IN.
      var inscription = SINGLETON.getOverlayedPreferenceValue(
              ivyProject, IVYSCRIPT_PAGE, Key.DEFAULT_ACTION_TABLE_INSCRIPTION);
      if (StringUtils.isBlank(inscription))
      {
        return DefaultActionInscription.ACTION_INSCRIPTION_IN;
      }
      try
      {
        return DefaultActionInscription.valueOf(inscription);
      }
      catch(Exception ex)
      {
        return DefaultActionInscription.ACTION_INSCRIPTION_IN;
      }
    }
    
    /**
     * The Visibility level of the designer preference
     */
	public static VisibilityLevel getVisibilityLevel() {
      // Called with a null project, so the level does not depend on any one project.
      var visibilityLevel = SINGLETON.getOverlayedPreferenceValue(
      	null, IVYSCRIPT_PAGE, Key.VISIBILITY_LEVEL);
      if (StringUtils.isBlank(visibilityLevel))
      {
        return VisibilityLevel.NOVICE;
      }
      try
      {
        return VisibilityLevel.valueOf(visibilityLevel);
      }
      catch(Exception ex)
      {
        return VisibilityLevel.NOVICE;
      }
    }
  }

  public static final IvyScriptSettings SINGLETON = new IvyScriptSettings();

  private static final String IVYSCRIPT_PAGE = IvyScriptPreferencePage.class.getCanonicalName();

  /**
   * Static initializer
   */
  static
  {
	// Runs after SINGLETON and IVYSCRIPT_PAGE are assigned, which getVisibilityLevel needs; placed
	// above those fields, it would see them still null.
	VisibilityManager.getInstance().setDefaultGuiVisibility(IvyScript.getVisibilityLevel());
  }

  private static final String[] assignedPages = new String[] { IVYSCRIPT_PAGE };

  @Override
  public String[] getAssignedPages()
  {
    return assignedPages;
  }
  
}
