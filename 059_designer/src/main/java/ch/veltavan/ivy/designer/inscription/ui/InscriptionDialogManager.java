/*
 * Opens at most one inscription dialog per process element key and gives each open dialog a small
 * integer id. createAndOpenDialog asks getOpenToken for the key's token, which is created on first
 * use with the lowest free id. The token's doCreate lets only the first caller move from CLOSE to
 * CREATING, and later callers just bring the existing dialog to the front. The dialog is built and
 * shown on the SWT thread through synchronous runs, then filled from the model on the calling
 * thread. Releasing a token frees its id and removes its key, so the next request for that element
 * starts over with a fresh token.
 */
package ch.veltavan.ivy.designer.inscription.ui;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.masks.InscriptionDialog;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.debug.Measure;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Manages the opening of inscription dialogs.
 */
public class InscriptionDialogManager {
  /**
   * Life cycle of a token: CLOSE on creation, CREATING after a successful doCreate and OPEN after
   * open; no code here moves a token back to CLOSE, and a released token is dropped from the map
   * instead.
   */
  enum State {
    CLOSE,
    OPEN,
    CREATING
  }

  private static final Logger LOGGER = Logger.getPackageLogger(InscriptionDialogManager.class);

  /**
   * Tracks the opening state and the dialog of one process element.<br>
   * fKey holds the element key the token is registered with.
   */
  public class OpenToken {
    private final String fKey;
    private State fCurrentState;
    /**
     * Index taken from usedInscriptonDialogIds when the token was created; it never changes and is
     * cleared from the bit set on release.
     */
    private int fInscriptionDialogId;
    /**
     * Stays null until open is called, so a caller that finds the token still in CREATING gets
     * null from getInscriptionDialog.
     */
    private InscriptionDialog fInscriptionDialog;

    public OpenToken(String key, int inscriptionDialogId) {
      this.fCurrentState = State.CLOSE;
      this.fKey = key;
      this.fInscriptionDialogId = inscriptionDialogId;
      LOGGER.debug("OpenToken.create({0})", fKey);
    }

    /**
     * As an inner class method this reaches the enclosing manager: releaseOpenToken frees the id
     * and unregisters the key, then the dialog reference is dropped; a later getOpenToken for the
     * same key builds a new token, possibly with a different id.
     */
    public synchronized void release() {
      LOGGER.debug("OpenToken.release({0})", fKey);
      releaseOpenToken(this);
      fInscriptionDialog = null;
    }

    /**
     * The check and the change happen under the token's lock, so of two threads racing for the
     * same key only one gets true and goes on to build the dialog; a token in CREATING or OPEN
     * returns false.
     */
    public synchronized boolean doCreate() {
      if (fCurrentState == State.CLOSE) {
        this.fCurrentState = State.CREATING;
        return true;
      }
      return false;
    }

    /**
     * Marks the token OPEN and stores the dialog that bringDialogToFront later activates for
     * repeated requests.
     */
    public synchronized void open(InscriptionDialog inscriptionDialog) {
      this.fCurrentState = State.OPEN;
      this.fInscriptionDialog = inscriptionDialog;
    }

    public synchronized InscriptionDialog getInscriptionDialog() {
      return fInscriptionDialog;
    }

    public int getInscriptionDialogId() {
      return fInscriptionDialogId;
    }
  }

  /**
   * The dialog ids that are currently in use.
   */
  private BitSet usedInscriptonDialogIds = new BitSet();
  /**
   * The open tokens associated with the element key.
   */

  private Map<String, OpenToken> states = new HashMap<>();

  /**
   * Returns the registered OpenToken of the given key. If none is registered
   * a new one with a free dialog id is created and registered.
   * 
   * @param key
   *          element key including the project
   * @return the OpenToken of the key
   */
  private synchronized OpenToken getOpenToken(String key) {
    // Lookup, id allocation and registration all run under the manager's lock, so two callers for
    // the same key get the same token and no id is handed out twice.
    OpenToken openToken = states.get(key);
    LOGGER.debug("InscriptionDialogManager.validateOpening({0} state:{1}, manager:{2}, states:{3})", key,
            openToken == null ? null : openToken.fCurrentState, this, states);
    if (openToken == null) {
      LOGGER.debug("InscriptionDialogManager.validateOpening({0} afterstate:open) -> true", key);
      // nextClearBit(0) picks the lowest free id: with ids 0, 1 and 2 in use and 1 released, the
      // next new token gets 1 and the one after it gets 3.
      int nextId = usedInscriptonDialogIds.nextClearBit(0);
      usedInscriptonDialogIds.set(nextId);
      openToken = new OpenToken(key, nextId);
      states.put(key, openToken);
    }

    LOGGER.debug("InscriptionDialogManager.validateOpening({0}) -> false", key);
    return openToken;
  }

  /**
   * Frees the dialog id of the token and removes it from the registered tokens.
   * 
   * @param token
   */
  private synchronized void releaseOpenToken(OpenToken token) {
    // The id and the key are freed together; the token's own state is left as it was.
    usedInscriptonDialogIds.clear(token.getInscriptionDialogId());
    states.remove(token.fKey);
  }

  public void createAndOpenDialog(final Shell parent, final InscriptionRequest inscriptionRequest) {
    // Both asserts run only with assertions enabled; the method blocks while creation and showing
    // run synchronously on the SWT thread, so it is meant for a background thread.
    assert !Thread.currentThread().equals(Display.getDefault().getThread()) : "must not be SWT thread";
    assert !SwingUtilities.isEventDispatchThread() : "must not be Swing thread";

    OpenToken token = getOpenToken(inscriptionRequest.getElementKey());
    // false means another request already holds this key, either still creating or open;
    // bringDialogToFront skips the null dialog of a token that is still being created.
    if (!token.doCreate()) {
      bringDialogToFront(token.getInscriptionDialog());
      return;
    }

    try {
      // Swing tooltips are disabled while the dialog is being created
      ToolTipManager.sharedInstance().setEnabled(false);

      // Creation, showing and model loading run in this order, each timed under its own label, so
      // the editor is filled from the model only once the dialog is on screen.
      InscriptionDialog inscriptionDialog = new Measure("insc-create")
              .time(() -> createInscriptionDialog(parent, inscriptionRequest, token));
      new Measure("insc-show").time(() -> showInscriptionDialog(inscriptionDialog));
      new Measure("insc-model-load").time(() -> updateFromModel(inscriptionDialog));
    } catch (Throwable t) {
      // Any failure, errors included, frees the token so the element can be opened again instead
      // of staying stuck in CREATING.
      token.release();
      handleCouldNotOpenError(parent, t, inscriptionRequest);
    } finally {
      // Runs on success and failure alike, so tooltips are re-enabled whatever happened above.
      ToolTipManager.sharedInstance().setEnabled(true);
    }
  }

  /**
   * Activation is queued asynchronously on the SWT thread, so the caller does not wait; a null
   * dialog is ignored.
   */
  private void bringDialogToFront(final InscriptionDialog inscriptionDialog) {
    if (inscriptionDialog != null) {
      new SwtRunnable() {
        @Override
        public void run() {
          inscriptionDialog.getShell().forceActive();
        }
      }.asyncExec();
    }
  }

  private InscriptionDialog createInscriptionDialog(final Shell parent, final InscriptionRequest request,
          final OpenToken token)
          throws Exception {
    // The editor is built on the calling thread before any SWT work; only the dialog itself is
    // created inside syncExec.
    BasicInscriptionEditor<?> editor = new Measure("create editor").time(() -> request.createEditor());
    // A one-element array lets the anonymous runnable hand the created dialog back, since it
    // cannot assign a local variable of the enclosing method.
    InscriptionDialog[] dialogInstance = new InscriptionDialog[1];
    var swtRunnable = new SwtRunnable() {
      @Override
      public void run() {
        Shell shell = parent;
        // With no parent given, the shell of the active workbench window becomes the parent.
        if (shell == null) {
          shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }

        dialogInstance[0] = new InscriptionDialog(
                token, editor, shell,
                request.getIvyProject().getProjectProcessManager().getProcessConfigurator(),
                request.getModificationMode());
        new Measure("init SWT instance")
                .time(() -> {
                  dialogInstance[0].create();
                });
        // The tab index comes from the request; the two-argument InscriptionRequest constructor
        // passes -1.
        editor.getTabManager().setSelectedTab(request.getTabToSelect());
        String helpUrl = editor.getHelpUrl();
        // F1 help is wired to the shell only when the editor supplies a non-blank URL.
        if (StringUtils.isNotBlank(helpUrl)) {
          dialogInstance[0].getShell().addHelpListener(e -> DesignerHelp.openUrl(helpUrl));
        }
      }
    };
    new Measure("open inscription dialog")
            .time(() -> {
              swtRunnable.syncExec();
            });

    // syncExec has finished by now, so the array holds the dialog built on the SWT thread.
    return dialogInstance[0];
  }

  private void updateFromModel(InscriptionDialog inscriptionDialog) {
    inscriptionDialog.getEditor().updateFromModel();
  }

  private void showInscriptionDialog(final InscriptionDialog inscriptionDialog) {
    SwtRunnable.execSync(() -> {
      // With blocking off, open returns once the shell is shown instead of running a modal event
      // loop, so the synchronous run does not hold the caller until the dialog closes.
      inscriptionDialog.setBlockOnOpen(false);
      inscriptionDialog.open();
    });
  }

  private void handleCouldNotOpenError(final Shell parent, final Throwable t,
          final InscriptionRequest inscriptionRequest) {
    // The error is logged at once, while the error dialog is queued for the SWT thread because
    // this method runs on the background thread.
    LOGGER.error("Failed to open the inscription mask.", t);
    new SwtRunnable() {
      @Override
      public void run() {
        // The message depends on the request: an element whose process is missing or not stored as
        // a resource gets the old-version hint, any other element gets the running-build hint.
        if (inscriptionRequest.isHistoryProcessFile()) {
          SwtCommonDialogs.openErrorDialog(parent,
                  "Failed to open the inscription mask.\n"
                          + "This may happen if you try to open an inscription of an old process version and\n"
                          + "the old process data does no longer match with the current environment.",
                  t);
        } else {
          SwtCommonDialogs.openErrorDialog(parent,
                  "Failed to open the inscription mask.\n"
                          + "This may happen if a build is currently running.\n"
                          + "Please wait until the build has finished and then try again",
                  t);
        }
      }

    }.asyncExec();
  }

}
