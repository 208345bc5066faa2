/*
 * Wraps each rich-dialog lifecycle step in a command from RichApplicationCommandQueue and hands it
 * to the application's invokeLater, so the step runs later instead of inside the caller. The steps
 * cover display load and unload events, start method calls, storing and restoring UI state,
 * opening panels, finishing dialogs, firing events, and showing or disposing windows. Every
 * scheduler first logs at debug level, using the passed logger or the class logger when that is
 * null. Except for scheduleOpenPanelCommand, the schedulers fetch the running application from
 * ApplicationContext and cast it to RichApplication. The open-panel scheduler uses the application
 * it is given.
 */
package ch.veltavan.ivy.richdialog.util;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.application.commands.RichApplicationCommandQueue;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCComponent;

/**
 *  Utility methods to schedule commands in the command queue of the {@link RichApplication}.
 *
 */
public class RichApplicationUtil {
  /**
   * Fallback that ensureLogger returns when a caller passes a null logger.
   */
  private static final Logger LOGGER = Logger.getClassLogger(RichApplicationUtil.class);

  /**
   * Puts the command to dispatch load and unload events on any rich dialog
   * panel embedded in an UI component tree into the applications command
   * queue.
   *
   * @param logger
   * @param display may be <code>null</code>
   * @param panel a {@link IRichDialogPanel} usually this is the main panel
   * of a dialog but it search recursively for all panels in the rich dialog
   * component tree
   * @param eventType LOAD or UNLOAD
   */
  public static void scheduleDisplayEventCommands(Logger logger, IPanelDisplay display, IRichDialogPanel panel, IWidgetEventAction.Spec eventType)
  {
    // A null panel schedules nothing.
    if (panel == null) {
      return;
    }
    // One command is queued per panel in the list RichDialogUtil returns for the "bottomup"
    // traversal, so the queue order follows the order of that list.
    for (IRichDialogPanel embeddedPanel : RichDialogUtil.getEmbeddedRichDialogPanels(panel, "bottomup", true)) {
      DisplayEvent event = null;
      if (eventType == IWidgetEventAction.Spec.LOAD) {
        event = DisplayEvent.createLoad(display, embeddedPanel);
      }
      else if (eventType == IWidgetEventAction.Spec.UNLOAD) {
        event = DisplayEvent.createUnload(display, embeddedPanel);
      }
      // Any event type other than LOAD or UNLOAD leaves the event null, so that panel gets no
      // command and no log entry.
      if (event != null) {
        ensureLogger(logger).debug("Scheduling ''dispatch display event {0}'' for panel <{1}>", new Object[]{event.getEventType(), new WidgetPath((ULCComponent)embeddedPanel)});
        RichApplicationCommand command = RichApplicationCommandQueue.createDispatchDisplayEventCommand(event);

        ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
      }
    }
  }

  /**
   * Puts the command to dispatch the panel in a display load event on the
   * given panel into the applications command queue.<br/>
   *
   * @param logger
   * @param display may be <code>null</code>
   * @param panel a {@link IRichDialogPanel} usually this is the main panel
   * of a dialog
   */
  public static void schedulePanelInDisplayLoadCommand(Logger logger, IPanelDisplay display, IRichDialogPanel panel)
  {
    // Unlike scheduleDisplayEventCommands, this queues a single panel-in-display load command for
    // the given panel only, without walking embedded panels; a null panel does nothing.
    if (panel != null) {
      DisplayEvent event = DisplayEvent.createLoad(display, panel);

      ensureLogger(logger).debug("Scheduling ''dispatch display event {0}'' for panel <{1}>", new Object[]{event.getEventType(), new WidgetPath(RichDialogUtil.getUlcComponent(panel))});

      RichApplicationCommand command = RichApplicationCommandQueue.createDispatchPanelInDisplayLoadEventCommand(event);

      ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
    }
  }

  /**
   * The panel, start method signature and arguments are taken from the load request when
   * scheduling, and passed together into one call-start-method command.
   */
  public static void scheduleCallStartMethodCommand(Logger logger, LoadDisplayRequest loadReq) {
    IRichDialogPanel panel = loadReq.getPanel();
    String startMethod = loadReq.getStartMethodSignature();
    Tuple inputArgs = loadReq.getStartMethodArgs();

    ensureLogger(logger).debug("Scheduling ''call start method <{0}>'' for <{1}>", new Object[]{startMethod, new WidgetPath((ULCComponent)panel)});
    RichApplicationCommand command = RichApplicationCommandQueue.createCallStartMethodCommand(panel, startMethod, inputArgs);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  /**
   * Storing and restoring UI state are scheduled by separate methods, so a caller that needs both
   * must call them in the order it wants the commands queued.
   */
  public static void scheduleStoreUiStateCommand(Logger logger, IRichDialogPanel panel) {
    ensureLogger(logger).debug("Scheduling ''Store UI-state on <{0}>''", new Object[]{new WidgetPath(RichDialogUtil.getUlcComponent(panel))});
    RichApplicationCommand command = RichApplicationCommandQueue.createStoreUIStateCommand(panel);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  public static void scheduleRestoreUiStateCommand(Logger logger, IRichDialogPanel panel) {
    ensureLogger(logger).debug("Scheduling ''Restore UI-state on <{0}>''", new Object[]{new WidgetPath(RichDialogUtil.getUlcComponent(panel))});
    RichApplicationCommand command = RichApplicationCommandQueue.createRestoreUIStateCommand(panel);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  /**
   * The command goes to the application passed in, not to the one held by ApplicationContext, and
   * the resume data and dialog data are handed on unchanged.
   */
  public static void scheduleOpenPanelCommand(Logger logger, RichApplication application, LoadDisplayRequest loadDisplayRequest,
          RichDialogResumeData rdCallFrame, Object richDialogData) {
    ensureLogger(logger).debug("Scheduling 'open panel command' for <{0}> with caller info <{1}>", new Object[]{loadDisplayRequest.getRichDialogId(),
            rdCallFrame});
    RichApplicationCommand command = RichApplicationCommandQueue.createOpenPanelCommand(application, loadDisplayRequest,
            rdCallFrame, richDialogData);

    application.invokeLater(command);
  }

  public static void scheduleDisposeWindowCommand(Logger logger, IRichApplicationWindow window) {
    // The window is identified in the log by its root id.
    ensureLogger(logger).debug("Scheduling 'dispose window' for <{0}>", new Object[]{window.getRootId()});
    RichApplicationCommand command = RichApplicationCommandQueue.createDisposeWindowCommand(window);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  public static void scheduleFinishRichDialogCommand(Logger logger, UnloadDisplayRequest unloadRequest, IRichDialogPanel panel) {
    // The log names the panel only by its class's simple name.
    ensureLogger(logger).debug("Scheduling 'finish rich dialog' for panel <{0}>", new Object[]{panel.getClass().getSimpleName()});
    RichApplicationCommand command = RichApplicationCommandQueue.createFinishRichDialogEndCommand(unloadRequest, panel);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  /**
   * The attachment travels unchanged with the event description and the source panel into the
   * fire-event command.
   */
  public static void scheduleFireEventCommand(Logger logger, IRdFiredEventDesc eventDesc, Object attachment, IRichDialogPanel sourcePanel) {
    ensureLogger(logger).debug("Scheduling 'fire event' <{0}> with attachment <{1}> (from panel <{2}>)", new Object[]{eventDesc, attachment,
            sourcePanel});
    RichApplicationCommand command = RichApplicationCommandQueue.createFireEventCommand(eventDesc, attachment, sourcePanel);

    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  /**
   * The window and its configuration are bundled into one command, so the configuration is applied
   * when that command runs.
   */
  public static void scheduleShowWindowCommand(Logger logger, IRichApplicationWindow window,
		  WindowConfiguration windowConfig) {
	    ensureLogger(logger).debug("Applying window config {0} to window {1}", new Object[]{windowConfig, window});
	    RichApplicationCommand command = RichApplicationCommandQueue.createShowWindowCommand(window, windowConfig);

	    ((RichApplication)ApplicationContext.getApplication()).invokeLater(command);
  }

  /**
   * Returns the given logger when it is non-null and LOGGER otherwise, which lets every scheduler
   * accept a null logger.
   */
  private final static Logger ensureLogger(Logger logger) {
    return (logger != null) ? logger : LOGGER;
  }
}
