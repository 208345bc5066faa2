/*
 * Hosts an inscription editor in a JFace dialog and decides when its values are saved and when the
 * dialog may close. Opening goes through a shared static manager on a background thread, and open
 * and close register and release this dialog's token. OK first checks that the target can be
 * written, then validates and applies the values on the Swing event thread, and hands the close
 * back to the SWT display. A Shift- or Ctrl-click on OK skips validation. Cancel and the window's
 * close box ask for confirmation while the editor is dirty, and bounds are stored per dialog id.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.inscription.ui.InscriptionDialogManager;
import ch.veltavan.ivy.designer.inscription.ui.InscriptionRequest;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.debug.Measure;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InscriptionDialog extends AbstractInscriptionDialog
{

  private static final Logger LOGGER = Logger.getPackageLogger(InscriptionDialog.class);
  protected BasicInscriptionEditor<?> fInscrEdit;
  /**
   * Recomputed on every mouse-down on OK and read later on the Swing thread in okPressed, where
   * true bypasses validateValues.
   */
  boolean skipCheck = false;

  /**
   * Shared by all dialogs; openInscriptionDialog hands every request to it.
   */
  static InscriptionDialogManager fDialogManager = new InscriptionDialogManager();
  IProcessConfigurator configurator;

  /**
   * open registers this dialog with the token and close releases it, so each opened dialog must be
   * closed through close().
   */
  private InscriptionDialogManager.OpenToken fToken;

  private IModifyable modifiable;

  public InscriptionDialog(InscriptionDialogManager.OpenToken token, BasicInscriptionEditor<?> ie, Shell parent, IProcessConfigurator _configurator, IModifyable _modifiable)
  {
    super(parent, ie.getCaption());
    configurator = _configurator;
    LOGGER.debug("Start create inscription map dialog");
    fInscrEdit = ie;
    fToken = token;
    modifiable = _modifiable;
  }

  @Override
  public boolean close()
  {
    // The editor is told first and the token released before the shell goes away.
    fInscrEdit.wasClosed();
    fToken.release();
    return super.close();
  }

  @Override
  protected ShellListener getShellListener()
  {
    final ShellListener windowHandler = super.getShellListener();
    // Wraps the default handler so the window's close box goes through the same dirty check as
    // Cancel.
    return new ShellAdapter()
    {
      @Override
      public void shellClosed(ShellEvent e)
      {
        boolean close = closeWithVeto();
        if (close)
        {
          windowHandler.shellClosed(e);
        }
        else
        {
          // Clearing doit vetoes the native close and the shell stays open.
          e.doit = false;
        }
      }
    };
  }

  @Override
  public int open()
  {
    // Registers with the token before the shell is shown.
    fToken.open(this);
    return super.open();
  }

  protected void okPressed()
  {
    // Returns without closing, so the user can keep editing or cancel.
    if (modifiable.isImmutable() || !modifiable.canModify())
    {
      SwtCommonDialogs.openWarningDialog(getShell(), "Cannot save",
              "The underlying file is read-only;\nthe changes cannot be saved.");
      return;
    }

    try
    {
      // Called only for its ObjectLostException, which marks a deleted element; in that case the
      // dialog closes without saving.
      fInscrEdit.getZObject().getSupernode();
      // Validation and applying run on the Swing event thread; the close is posted back to the SWT
      // display because SWT widgets may only be touched on their own UI thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            boolean valid = true;
            boolean close = true;

            if (!skipCheck)
            {
              valid = fInscrEdit.validateValues();
            }
            // Invalid values defer to the user's choice; valid values are applied and the dialog
            // always closes.
            if (!valid)
            {
              close = askCloseInscriptionWithErrors();
            }
            else
            {
              fInscrEdit.applyToModel(configurator);
            }

            if (close)
            {
              Display.getDefault().asyncExec(new Runnable()
              {
                @Override
                public void run()
                {
                  InscriptionDialog.this.close();
                }
              });
            }

          }
          catch (final Throwable th)
          {
            // Any failure is logged and shown in a bug dialog on the SWT thread, and the dialog
            // stays open.
            LOGGER.error("Problem saving values", th);
            new SwtRunnable()
            {
              @Override
              public void run()
              {
                SwtCommonDialogs.openBugDialog(InscriptionDialog.this.getShell(), "Could not save the values.", th);
              }
            }.asyncExec();
          }
        }
      });
    }
    catch (ObjectLostException ex)
    {
      LOGGER.error("The zObject {0} does not have a supernode. That means it was deleted", ex,
              fInscrEdit.getZObject());
      close();
    }

  }

  /**
   * Runs on the Swing thread and blocks through syncExec until the user answers. Index 0 (Continue
   * editing) or the untouched -1 returns false; 1 applies the values anyway and returns true; 2
   * returns true without applying.
   */
  private boolean askCloseInscriptionWithErrors()
  {
    getEditor().getTabManager().updateTabBarIcons();
    final String[] options = {
        "Continue editing",
        "Save anyway",
        "Close without saving"
    };
    final AtomicInteger dialogResultInt = new AtomicInteger(-1);
    new SwtRunnable(getParentShell().getDisplay())
    {
      @Override
      public void run()
      {
        MessageDialog swtDialog = new MessageDialog(getParentShell(), "Errors in Input", null,
                "There are errors in the input. Do you want to save anyway?"
                        + System.lineSeparator()
                        + "(Errors are highlighted red, error descriptions are on the tooltips.)",
                MessageDialog.ERROR, options, SWT.DEFAULT);
        dialogResultInt.set(swtDialog.open());
      }

    }.syncExec();

    boolean close = false;
    if (dialogResultInt.get() == 1)
    {
      fInscrEdit.applyToModel(configurator);
      close = true;
    }
    else if (dialogResultInt.get() == 2)
    {
      close = true;
    }
    return close;
  }

  public BasicInscriptionEditor<?> getEditor()
  {
    return fInscrEdit;
  }

  @Override
  protected Point getInitialSize()
  {
    // Uses the saved size if a settings section exists, else 640x730, then raises each side to the
    // editor's minimum or 450x550. Example: a saved 500x400 with no editor minimum becomes
    // 500x550.
    final Point result;
    boolean hasSettings = DesignerIDEPlugin.getDefault().hasDialogSettingsSection(getDialogBoundsSettingsName());
    if (hasSettings)
    {
      result = super.getInitialSize();
    }
    else
    {
      result = new Point(640, 730);
    }
    Point minimumSize = fInscrEdit.getInitialSize();
    if (minimumSize == null)
    {
      minimumSize = new Point(450, 550);
    }
    if (result.x < minimumSize.x)
    {
      result.x = minimumSize.x;
    }
    if (result.y < minimumSize.y)
    {
      result.y = minimumSize.y;
    }
    return result;
  }

  public void setSelectedTab(int tabToSelect)
  {
    fInscrEdit.getTabManager().setSelectedTab(tabToSelect);
  }

  public int getSelectedTab()
  {
    return fInscrEdit.getTabManager().getSelectedTabIndex();
  }

  /**
   * Returns at once; the dialog is built on a new InscriptionMaskCreator thread, and the build is
   * timed.
   */
  public static void openInscriptionDialog(final Shell parent, final InscriptionRequest dialogRequest)
  {
    assert parent != null : "Parameter parent must not be null";

    Thread r = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        new Measure("full inscription start").time(() -> {
          fDialogManager.createAndOpenDialog(parent, dialogRequest);
        });
      }
    }, "InscriptionMaskCreator");
    r.start();

  }

  @Override
  protected Control createDialogAreaInternal(Composite parent)
  {
    return fInscrEdit.init(parent);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    super.createButtonsForButtonBar(parent);
    Button okButton = getButton(Dialog.OK);
    okButton.setEnabled(!modifiable.isImmutable());

    okButton.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {

        // A plain click resets the flag to false; activating OK without the mouse keeps whatever
        // the last mouse-down set.
        skipCheck = ((e.stateMask & SWT.SHIFT) > 0) || ((e.stateMask & SWT.CTRL) > 0);

      }

    });
  }

  /**
   * Programmatic OK, taking the same path as a click.
   */
  public void doOk()
  {
    okPressed();
  }

  public void doCancel()
  {
    cancelPressed();
  }

  @Override
  protected void cancelPressed()
  {
    // Cancel goes through the same dirty check as the window's close box.
    boolean shouldCancel = closeWithVeto();
    if (shouldCancel)
    {
      super.cancelPressed();
    }
  }

  /**
   * Returns true at once when nothing is dirty; otherwise returns the answer to a question
   * offering "Close anyway" or "Continue editing".
   */
  private boolean closeWithVeto()
  {
    if (!isDirty())
    {
      return true;
    }
    return SwtCommonDialogs.openQuestionDialog(
            getShell(),
            "Cancel editing",
            "There are unsaved changes in this dialog.\n\nDo you really want to close the dialog without saving?",
            "Close anyway", "Continue editing");
  }

  public boolean isDirty()
  {
    return fInscrEdit.isDirty();
  }

  @Override
  protected IDialogSettings getDialogBoundsSettings()
  {
    return DesignerIDEPlugin.getDefault().getDialogSettingsSection(getDialogBoundsSettingsName());
  }

  private String getDialogBoundsSettingsName()
  {
    // Class name plus "#" plus the token's dialog id, so each dialog id keeps its own bounds; both
    // getInitialSize and getDialogBoundsSettings use this key.
    StringBuilder dialogId = new StringBuilder(InscriptionDialog.class.getName())
            .append("#")
            .append(fToken.getInscriptionDialogId());

    return dialogId.toString();
  }
}
