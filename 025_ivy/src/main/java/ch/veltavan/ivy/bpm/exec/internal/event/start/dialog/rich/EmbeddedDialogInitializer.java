/*
 * Initializes a rich dialog panel that is embedded in a parent panel. Subclasses call setup first,
 * which stores the parent panel, the embedded field name and the user context configuration. They
 * then call setRichDialogUserContext and callStartMethod on the embedded panel. The user context
 * is either standalone or chained to the parent panel's context, and it is stored as a panel
 * attribute. Start method failures and macro expansion failures are logged to the request's rich
 * dialog runtime log instead of being thrown.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

/**
 * This class performs the proper initialization of embedded dialogs.
 * This includes the execution of the start method and the setup of the
 * RD user context.
 */
class EmbeddedDialogInitializer {

  /**
   * These are filled by injection: getRuntimeLog needs processRequest, and macro expansion needs
   * the script engine and the executor's context.
   */
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private IIvyScriptEngine ivyScriptEngine;
  @Inject
  private IApplication application;
  @Inject
  protected BpmIvyScriptExecutor ivyScriptExecutor;

  protected IRichDialogPanel parentPanel;
  protected String embeddedPanelFieldName;

  /**
   * setRichDialogUserContext reads this and also writes the expanded context name back into it, so
   * setup must run before that call.
   */
  private RichDialogUserContextConfiguration embeddedUserContextConfiguration;

  protected final void setup(
          IRichDialogPanel parentPanel, String embeddedPanelFieldName,
          RichDialogUserContextConfiguration embeddedUserContextConfiguration) {
    this.parentPanel = parentPanel;
    this.embeddedPanelFieldName = embeddedPanelFieldName;
    this.embeddedUserContextConfiguration = embeddedUserContextConfiguration;
  }

  /**
   * Both reflective failures are logged and swallowed, so the caller carries on even when the
   * start method is missing or throws.
   */
  protected final void callStartMethod(IRichDialogPanel embeddedRdPanel, IRdMethodDesc startMethod, Tuple inputArgs) {
    try {
      embeddedRdPanel.getPanelAPI().callStartMethod(startMethod, inputArgs);
    } catch (InvocationTargetException ex) {
      String msg = "Invocation of start method <{0}> on panel <{1}> failed.";
      getRuntimeLog().error(msg, ex, startMethod, embeddedRdPanel.getClass());
    } catch (NoSuchMethodException ex) {
      String msg = "Start method <{0}> on panel <{1}> not found.";
      getRuntimeLog().error(msg, ex, startMethod, embeddedRdPanel.getClass());
    }
  }

  protected final void setRichDialogUserContext(IRichDialogPanel embeddedRdPanel) {
    assert embeddedRdPanel != null : "Parameter embeddedRdPanel must not be null.";

    // A null context name skips macro expansion. If expansion fails, the error is logged and no
    // expanded name is set, but the user context is still created below.
    String contextName = embeddedUserContextConfiguration.getContextName();
    try {
      if (contextName != null) {
        contextName = MacroExpanderFactory.getInstance().expandMacros(contextName, ivyScriptExecutor.getContext(),
                ivyScriptEngine);
        embeddedUserContextConfiguration.setExpandedContextName(contextName);
      }
    } catch (MacroException ex) {
      getRuntimeLog().error("Can not parse Rich Dialog User Context. Expression ''{0}''", ex, contextName);
    }

    RichDialogUserContext richDialogContext;
    // EMBEDDED links the new context to the parent panel's context under the embedded field name,
    // so parentPanel from setup must be non-null. STANDALONE does not touch the parent.
    switch (embeddedUserContextConfiguration.getMode()) {

      case STANDALONE:
        richDialogContext = RichDialogUserContext.create(application, embeddedRdPanel, embeddedUserContextConfiguration);
        break;

      case EMBEDDED:
        RichDialogUserContext parentContext = parentPanel.getPanelAPI().getUserContext();
        richDialogContext = RichDialogUserContext.create(application, embeddedRdPanel,
                embeddedUserContextConfiguration, parentContext, embeddedPanelFieldName);
        break;

      // Any other mode throws an IllegalStateException, unlike the logged failures above.
      default:
        throw new IllegalStateException("Rich Dialog User Context Mode "
                + embeddedUserContextConfiguration.getMode() + " unknown.");
    }
    // The context reaches the panel only through this attribute key.
    // UnconfiguredEmbeddedDialogInitializer sets it before calling the start method.
    embeddedRdPanel.getPanelAPI()
            .setAttribute("richdialog.runtimedata.RichDialogUserContext", richDialogContext);
  }

  /**
   * Returns the logger for process request.
   */
  protected final Logger getRuntimeLog() {
    // The log is resolved on each call from the injected request, so it works without setup having
    // run.
    return processRequest.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
  }

}
