package ch.veltavan.ivy.ulc.server.validation;

/**
 * The settings a validator manager is created with: whether invalid and missing mandatory input
 * is shown by the background of the widget, and whether this is also done for disabled widgets.
 */
public final class ValidationManagerAdvisor
{
  private static final ValidationManagerAdvisor DEFAULT = new ValidationManagerAdvisor(true, false);

  private final boolean fBackgroundFeedback;
  private final boolean fShowHighLightColorWhenDisabled;

  private ValidationManagerAdvisor(boolean backgroundFeedback, boolean showHighLightColorWhenDisabled)
  {
    fBackgroundFeedback = backgroundFeedback;
    fShowHighLightColorWhenDisabled = showHighLightColorWhenDisabled;
  }

  /**
   * @return the settings of the rich dialogs: background feedback, but not for disabled widgets
   */
  public static ValidationManagerAdvisor getDefault()
  {
    return DEFAULT;
  }

  public boolean isBackgroundFeedback()
  {
    return fBackgroundFeedback;
  }

  public boolean isShowHighLightColorWhenDisabled()
  {
    return fShowHighLightColorWhenDisabled;
  }
}
