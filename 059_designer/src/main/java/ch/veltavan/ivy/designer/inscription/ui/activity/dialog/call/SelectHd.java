package ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;

import java.util.List;
import java.util.function.Consumer;

/**
 * Configures how the {@link CallTab} should handle the selection of a new user dialog.
 * Use {@link CallTabUiModel#selectDialog(UserDialogStart)} to set the new dialog.
 */
public class SelectHd
{
  /**
   * The process that contains the element. It serves as the calling process of the creation wizard
   * and the dialog browser, and gives the project for attribute selection.
   */
  public final IProcess process;

  /**
   * Receives every chosen UserDialogStart. The Call tab passes CallTabUiModel.selectDialog here.
   */
  public final Consumer<UserDialogStart> dialogSelectionHandler;
  /**
   * Registered with both the creation wizard and the selection dialog, so it is notified when a
   * dialog is created.
   */
  public final IUserDialogCreator.IUserDialogCreateListener dialogCreationParticipant;
  /**
   * Limits both the browser's filter and the creation wizard to these view technologies.
   */
  public final List<String> selectableViewTechs;

  /**
   * Creates a new Handler.
   *
   * @param configurator - used to gather useful information
   * @param dialogSelectionHandler - sets the target dialog
   * @param dialogCreationParticipant - maps the parameters of a created user dialog
   */
  public SelectHd(CallConfigurator configurator,
          Consumer<UserDialogStart> dialogSelectionHandler,
          IUserDialogCreator.IUserDialogCreateListener dialogCreationParticipant)
  {
    // The configurator's element must be a BaseElement, otherwise the cast throws.
    // configurator.viewTechs is shared, not copied.
    this(
            ProcessNavigationUtil.getProcess(((BaseElement) configurator.getElement()).getRootProcess()),
            dialogSelectionHandler,
            dialogCreationParticipant,
            configurator.viewTechs);
  }

  private SelectHd(IProcess process,
          Consumer<UserDialogStart> dialogSelectionHandler,
          IUserDialogCreator.IUserDialogCreateListener dialogCreationParticipant,
          List<String> selectableViewTechs)
  {
    this.process = process;
    this.dialogSelectionHandler = dialogSelectionHandler;
    this.dialogCreationParticipant = dialogCreationParticipant;
    this.selectableViewTechs = selectableViewTechs;
  }
}
