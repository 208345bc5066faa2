package ch.veltavan.ivy.designer.preferences;

public class DesignerSettings extends Settings
{
  /**
   * Shared instance whose store GeneralPreferenceInitializer seeds with its defaults.
   */
  public final static DesignerSettings SINGLETON = new DesignerSettings();
  
  private final static String SIMULATOR_PAGE = "defaultPage";
  private final static String DATE_TIME_PAGE = "defaultPage";
  private final static String[] assignedPages = {SIMULATOR_PAGE, DATE_TIME_PAGE};

  @Override
  public String[] getAssignedPages()
  {
    return assignedPages;
  }

}
