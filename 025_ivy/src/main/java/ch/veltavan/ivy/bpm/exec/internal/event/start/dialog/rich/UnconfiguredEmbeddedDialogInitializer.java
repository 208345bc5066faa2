package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.objects.Tuple;

/**
 * Initializes embedded dialogs with default start methods.
 */
final class UnconfiguredEmbeddedDialogInitializer
        extends EmbeddedDialogInitializer {

  private static final MethodSignature DEFAULT_START = RichDialogConstants.RD_DEFAULT_START;
  /**
   * One shared empty tuple, because the default start method is called without arguments.
   */
  private static final Tuple NO_ARGS = Tuple.createEmpty();

  private IRichDialogPanel embeddedPanel;

  /**
   * Initializes an embedded start method initializer for configuration generated dialogs.
   * @param parentPanel The panel of the parent dialog.
   * @param embeddedPanel The embedded panel.
   * @param embeddedPanelFieldName The name of the field which holds the embedded panel.
   */
  public UnconfiguredEmbeddedDialogInitializer setup(
          IRichDialogPanel parentPanel, IRichDialogPanel embeddedPanel, String embeddedPanelFieldName) {
    // These dialogs carry no user context configuration of their own, so the default embedded
    // configuration is used.
    super.setup(parentPanel, embeddedPanelFieldName,
            RichDialogUserContextConfiguration.createDefaultEmbeddedConfiguration());
    this.parentPanel = parentPanel;
    this.embeddedPanel = embeddedPanel;
    this.embeddedPanelFieldName = embeddedPanelFieldName;
    return this;
  }

  public void initialize() {
    // The panel is expected to adapt to IRichDialog; a null result fails on the next line.
    IRichDialog embeddedRichDialog = embeddedPanel.getPanelAPI().getAdapter(IRichDialog.class);
    IRdMethodDesc startMethod = embeddedRichDialog.getStartMethod(DEFAULT_START);
    if (startMethod != null) {
      // The user context is set before the start method runs, so the start method can already see
      // it.
      setRichDialogUserContext(embeddedPanel);
      callStartMethod(embeddedPanel, startMethod, NO_ARGS);
    } else {
      // If the default start method is missing, only a warning is logged; no user context is set
      // and no start method is called.
      getRuntimeLog().warn("Start method <{0}> does not seem to be defined on Rich Dialog <{1}>.",
              DEFAULT_START, embeddedRichDialog);
    }
  }

}
