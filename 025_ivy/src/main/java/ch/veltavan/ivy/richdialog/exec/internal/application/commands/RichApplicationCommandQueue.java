package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.ProcessStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.TaskStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.event.IRoundTripListener;
import com.solvozo.base.application.event.RoundTripEvent;
import com.solvozo.base.server.ULCSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ULC roundtrip listener that executes commands on the ULC roundtrip thread.
 *
 */
public class RichApplicationCommandQueue implements IRoundTripListener
{
  private static final Logger LOGGER = Logger.getClassLogger(RichApplicationCommandQueue.class);

  /**
   * All commands that are yet to be executed.
   */
  private List<RoundtripCommand> fCommands = new ArrayList<RoundtripCommand>();
  /**
   * The <code>RichApplication</code> to work on.
   */
  private RichApplication fApplication;

  /**
   * Creates a new <code>RichApplicationCommandQueue</code>.
   * @param application the <code>RichApplication</code> to work on.
   */
  public RichApplicationCommandQueue(RichApplication application)
  {
    fApplication = application;
  }

  /**
   * <code>RoundTripListener</code> method to be informed that a new roundtrip
   * started (thread).
   * Terminates the ULC application if the <code>RichApplication</code> is terminated <b>and</b>
   * if we are really in a roundtrip (current session is non-null).
   */
  @Override
  public void roundTripDidStart(RoundTripEvent event)
  {
    // The session check keeps ApplicationContext.terminate to calls made inside a real roundtrip.
    // The termination set by roundTripWillEnd therefore takes effect at the start of a later
    // roundtrip.
    if (fApplication.isTerminated() && (ULCSession.currentSession() != null))
    {
      LOGGER.debug("Terminating application <{0}>", fApplication.toString());
      ApplicationContext.terminate();
    }

  }

  /**
   * <code>RoundTripListener</code> method called when roundtrip is almost returning
   * to client.
   * Executes all pending <code>RoundtripCommands</code> and afterwards terminates the
   *    associated application if it has to.
   */
  @Override
  public void roundTripWillEnd(RoundTripEvent event)
  {
    //execute all commands that are in the queue
    for (RoundtripCommand cmd = getNextCommand(); cmd != null; cmd = getNextCommand())
    {
      // Each command is taken under the list lock but run outside it, so a running command can
      // call invokeLater without deadlock. Commands added while draining run in this same
      // roundtrip, because the loop only stops once the list is empty.
      LOGGER.debug("Ulc roundtrip thread executes command <{0}>", cmd);
      cmd.getCommand().run();
      // Wakes any thread blocked in invokeAndWait on this wrapper.
      synchronized (cmd)
      {
        cmd.setExecuted();
      }
    }

    //terminate the application if there is no window displayed and
    // all relevant panels are closed too.
    if (fApplication.getWindowDisplayAPI().canTerminateApplication())
    {
      // Checked only after the queue is drained, so the decision sees the state left by every
      // command run in this roundtrip.
      fApplication.terminate();
    }
  }

  /**
   * Returns the next <code>RoundtripCommand</code> to execute or <code>null</code> if
   * no more commands are pending.
   * @return <code>RoundtripCommand</code> or <code>null</code>, if no more commands pending.
   */
  private RoundtripCommand getNextCommand()
  {
    // All access to fCommands goes through this lock, since callers queue from other threads while
    // the roundtrip thread drains. remove(0) keeps first-in, first-out order.
    synchronized (fCommands)
    {
      if (!fCommands.isEmpty())
      {
        return fCommands.remove(0);
      }
    }
    // Null means the queue is empty, which ends the drain loop in roundTripWillEnd.
    return null;
  }

  /**
   * Adds the specified <code>RichApplicationCommand</code> to the queue of
   * pending commands that have to be executed in a roundtrip thread.
   * Note that the caller has no chance of getting informed when or if the
   * command is actually executed.
   * The command should be a fast and non blocking command.
   * @param cmd command to execute
   * @see invokeAndWait
   */
  public void invokeLater(RichApplicationCommand cmd)
  {
    // Unlike invokeAndWait, this goes through CommandQueueOptimizer rather than a plain append.
    // The optimizer works on the shared list, so it must run under the same lock.
    synchronized (fCommands)
    {
      CommandQueueOptimizer.optimizedAdd(fCommands, cmd);
    }
  }

  /**
   * Adds the specified <code>RichApplicationCommand</code> to the queue of
   * pending commands that have to be executed in a roundtrip thread.
   * The caller waits until the command has been executed or an error occurred.
   * @param cmd to execute
   * @see invokeLater
   */
  public void invokeAndWait(RichApplicationCommand cmd)
  {
    // This is a plain append of this exact wrapper, because the waiter blocks on this instance and
    // only wakes when this same object is marked executed.
    RoundtripCommand rtCmd = new RoundtripCommand(cmd);
    synchronized (fCommands)
    {
      fCommands.add(rtCmd);
    }

    // The command is queued before this lock is taken. If the roundtrip runs it first, isExecuted
    // is already true and the wait returns at once.
    synchronized (rtCmd)
    {
      try
      {
        // Must not be called from the roundtrip thread, since the command only runs in
        // roundTripWillEnd and the call would block forever. There is no timeout. On interruption
        // the method returns, while the command stays queued and may still run later.
        rtCmd.waitUntilExecuted();
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        LOGGER.error("Interrupted while waiting to execute an ulc roundtrip command", ex);
      }
      catch (Exception ex)
      {
        LOGGER.error("Error while waiting to execute an ulc roundtrip command", ex);
      }
    }
  }

  /**
   * Returns a list of descriptions of all commands that are pending to be executed.
   * @return list of command descriptions (Strings); never <code>null</code>.
   */
  public List<String> getPendingCommands()
  {
    // The descriptions are copied under the lock so the caller can use them without holding it.
    // The result is an empty list when nothing is pending.
    List<String> pendingCmds = new ArrayList<String>();
    synchronized (fCommands)
    {
      for (RoundtripCommand rtCmd : fCommands)
      {
        pendingCmds.add(rtCmd.getDescription());
      }
      return pendingCmds;
    }
  }

  @Override
  public String toString()
  {
    // Takes the queue lock, like getPendingCommands.
    return getPendingCommands().toString();
  }

  /**
   * Implements wrapper and synchronization logic for
   * executing a <code>RichApplicationCommand</code> in an ULC roundtrip.
   */
  static class RoundtripCommand
  {

    /**
     * The <code>RichApplicationCommand</code> that is to be roundtripped.
     */
    private RichApplicationCommand fCommand;
    /**
     * Is set to <code>true</code> when command has been executed.
     */
    private boolean isExecuted = false;

    public RichApplicationCommand getCommand()
    {
      return fCommand;
    }

    /**
     * Wraps the specified <code>RichApplicationCommand</code>.
     * @param cmd command to roundtrip.
     */
    public RoundtripCommand(RichApplicationCommand cmd)
    {
      fCommand = cmd;
    }

    /**
     * Causes the current thread to wait until this command has been
     * executed.
     * @throws InterruptedException if the current thread is interrupted.
     */
    public synchronized void waitUntilExecuted() throws InterruptedException
    {
      // The loop guards against spurious wakeups. isExecuted is only read and written while
      // holding this object's monitor.
      while (!isExecuted)
      {
        wait();
      }
    }

    /**
     * Indicates that command has been executed.
     */
    public synchronized void setExecuted()
    {
      isExecuted = true;
      // notifyAll, since more than one thread may wait on the same command.
      notifyAll();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      return getDescription();
    }

    /**
     * Returns the description of the wrapped command.
     * @return description of the wrapped command.
     */
    public String getDescription()
    {
      return fCommand.getDescription();
    }
  }

  public static RichApplicationCommand createDispatchDisplayEventCommand(DisplayEvent displayEvent)
  {
    return new DispatchDisplayEventCommand(displayEvent);
  }

  public static RichApplicationCommand createDispatchPanelInDisplayLoadEventCommand(DisplayEvent displayEvent)
  {
    return new DispatchPanelInDisplayLoadEventCommand(displayEvent);
  }

  public static RichApplicationCommand createOpenPanelCommand(RichApplication application,
          LoadDisplayRequest loadDisplayRequest, RichDialogResumeData rdCallFrame,
          Object richDialogData)
  {
    return new OpenPanelCommand(application, loadDisplayRequest, rdCallFrame,
            richDialogData);
  }

  public static RichApplicationCommand createFinishRichDialogEndCommand(UnloadDisplayRequest unloadRequest,
          IRichDialogPanel panel)
  {
    return new FinishRichDialogEndCommand(unloadRequest, panel);
  }

  public static RichApplicationCommand createCallStartMethodCommand(IRichDialogPanel panel,
          String startMethodSignature, Tuple args)
  {
    return new CallStartMethodCommand(panel, startMethodSignature, args);
  }

  public static RichApplicationCommand createStoreUIStateCommand(IRichDialogPanel panel)
  {
    return new StoreRichDialogUiStateCommand(panel);
  }

  public static RichApplicationCommand createRestoreUIStateCommand(IRichDialogPanel panel)
  {
    return new RestoreRichDialogUiStateCommand(panel);
  }

  public static RichApplicationCommand createDisposeWindowCommand(IRichApplicationWindow window)
  {
    return new DisposeWindowCommand(window);
  }

  public static RichApplicationCommand createFireEventCommand(IRdFiredEventDesc eventDesc, Object attachment, IRichDialogPanel sourcePanel)
  {
    return new FireRichDialogEventCommand(eventDesc, attachment, sourcePanel);
  }

  public static RichApplicationCommand createStartTaskCommand(IRichDialogPanelAPI currentPanel, TaskStartConfiguration startConfig)
  {
    return new StartTaskCommand(currentPanel, startConfig);
  }

  public static RichApplicationCommand createStartRichDialogCommand(
          IRichDialogPanel richDialogPanel, RichDialogStartConfiguration startConfiguration)
  {
    // Unlike the other factories, this one resolves the dialog and its start method right away. It
    // throws IllegalArgumentException if either is missing.
    return StartRichDialogCommand.create(richDialogPanel, startConfiguration);
  }

  public static RichApplicationCommand createStartProcessCommand(IRichDialogPanelAPI currentPanel, ProcessStartConfiguration startConfig)
  {
    return new StartProcessCommand(currentPanel, startConfig);
  }

  public static RichApplicationCommand createShowWindowCommand(IRichApplicationWindow window, WindowConfiguration windowConfig)
  {
    return new ShowWindowCommand(window, windowConfig);
  }

  public static RichApplicationCommand createDispatchSystemEventCommand(SystemEvent<?> event, Collection<IRichDialogPanel> receivers, IRichApplication application )
  {
    return new DispatchSystemEventCommand(event, receivers, application);
  }

}
