package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.EnumSet;
import java.util.List;

/**
 * Interface used to present the User Dialog Creation Wizards.
 */
public interface IUserDialogCreator
{
  /**
   * Identifier of the JSF User Dialog wizard.
   */
  static final String NEW_USER_DIALOG_WIZARD_JSF_ID = "ch.veltavan.ivy.designer.dialog.ui.wizard.NewUserDialogWizardJSF";

  /**
   * Identifier of the JSF Offline User Dialog wizard.
   */
  static final String NEW_USER_DIALOG_WIZARD_JSF_OFFLINE_ID = "ch.veltavan.ivy.designer.dialog.ui.wizard.NewUserDialogWizardJSFOffline";

  /**
   * Will register a Listener which is notified on successful user dialog creation.
   * @param listener notification listener
   */
  void addCreationListener(IUserDialogCreateListener listener);

  /**
   * Defines the process which will be the calling process of the user Dialog.
   * @param process - The calling process 
   */
  void setCallingProcess(IProcess process);

  /**
   * Defines which resources will be opened finally when the dialog is finished
   * @param resourcesToOpen - The resources allowed to open
   */
  void selectResourcesToOpenFinally(EnumSet<DialogResource> resourcesToOpen);

  /**
   * Defines which view technologies can be selected inside the wizard
   * @param selectableViewTechnologies - The view technologies which can be selected.
   */
  void selectableViewTechnologies(List<String> selectableViewTechnologies);

  /**
   * Notified with the creation parameters after a dialog was created.
   */
  public interface IUserDialogCreateListener
  {
    void dialogCreated(DialogCreationParameters creationParameters);
  }

  /**
   * Parts of a created dialog that can be opened when the wizard finishes; see
   * selectResourcesToOpenFinally.
   */
  public enum DialogResource
  {
    INTERFACE,
    VIEW,
    LOGIC,
    DATA
  }
}
