package ch.veltavan.ivy.designer.ui.wizard.restricted;

/**
 * Interface provides methods to customize a wizard page
 */
public interface IWizardSupport
{
  /**
   * Override this with the desired title
   * @param defaultTitle
   */
  public String getWizardPageTitle(String defaultTitle);

  /**
   * Override this with the desired wizard page message
   * @param defaultTitle
   */
  public String getWizardPageOkMessage(String defaultTitle);

  /**
   * Override this to get informed when the finish button is pressed.
   */
  public boolean wizardFinishInvoked();

  /**
   * Override this to get informed when the cancel button is pressed.
   */
  public boolean wizardCancelInvoked();
}
