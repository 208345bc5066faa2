/*
 * Project-scoped settings for data classes. They are tied to DataClassPreferencePage by that
 * page's canonical name.
 */
package ch.veltavan.ivy.designer.preferences;

public class DataClassSettings extends Settings
{
  public static class DataClass
  {
      public enum Key
      {
        DEFAULT_NAMESPACE
      }
  }
  
  /**
   * Shared instance whose preference store DataClassPreferencePage edits.
   */
  public final static DataClassSettings SINGLETON = new DataClassSettings(SCOPE.PROJECT);
  
  private final static String DATACLASS_PAGE = DataClassPreferencePage.class.getCanonicalName();
  private final static String[] assignedPages = {DATACLASS_PAGE};

  public DataClassSettings(SCOPE _scope)
  {
    super(_scope);
  }

  @Override
  public String[] getAssignedPages()
  {
    return assignedPages;
  }

}
