package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCComponent;

/**
 *
 * This class encapsulates all information which is relevant for an unload operation
 * in a panel display.
 * <p>
 * Every component that can be unloaded is identified through its root id and its
 * widget path.
 *
 */
public class UnloadDisplayRequest
{
  private String fRootId;
  private WidgetPath fPath;
  private UnloadResult fResult;

  /**
   * States advance in declaration order and the ordinal checks below depend on it, so a new state
   * must be inserted at its place in the sequence.
   */
  private static enum State {INIT, NOTIFYING, NOTIFY_EXECUTED, UNLOADING, UNLOAD_EXECUTED}
  private State fState = State.INIT; // keeps track of operations executed on the request object

  /**
   * @param rootId
   * @param path path string
   */
  public UnloadDisplayRequest(String rootId, String path)
  {
    this(rootId, new WidgetPath(path));
  }

  /**
   * @param rootId
   * @param path
   */
  public UnloadDisplayRequest(String rootId, WidgetPath path)
  {
    fRootId = rootId;
    fPath = path;
    // Starts as failed, so getResult never returns null and a handler that sets nothing leaves the
    // request failed.
    fResult = UnloadResult.createFailed();
  }

  public UnloadDisplayRequest(IRichDialogPanel rdPanel)
  {
    ULCComponent panel = RichDialogUtil.getUlcComponent(rdPanel);
    // Root id and path are both taken from the panel's current place in the display tree.
    fRootId = RichDialogUtil.getRootPanelDisplay(panel).getRootId();
    fPath = new WidgetPath(panel);
    fResult = UnloadResult.createFailed();
  }

  /**
   * @return root id
   */
  public String getRootId()
  {
    return fRootId;
  }

  /**
   * @return path
   */
  public WidgetPath getComponentPath()
  {
    return fPath;
  }

  /**
   * This is the parent path of the component, so the plain panel display path.
   *
   * @return display path
   */
  public IWidgetPath getDisplayPath()
  {
    return getComponentPath().getParentPath();
  }

  /**
   * @return component name (part located at the last position in this path)
   */
  public String getComponentName()
  {
    try
    {
      // Index -1 is the last part; a path too short for it gives null instead of an exception.
      return fPath.getPart(-1);
    }
    catch (IndexOutOfBoundsException ex)
    {
      return null;
    }
  }

  /**
   * @return display id (part located at the next last position in this path)
   */
  public String getDisplayId()
  {
    try
    {
      // Needs at least two parts; a single-part path gives null.
      return fPath.getPart(-2);
    }
    catch (IndexOutOfBoundsException ex)
    {
      return null;
    }
  }

  /**
   * Executes the notify step. This method calls the application object which
   * handles the unload request.
   */
  public void executeNotify()
  {
    // Notify is refused once it has completed or any unload step has begun.
    if (fState.ordinal() >= State.NOTIFY_EXECUTED.ordinal())
    {
      throw new IllegalStateException("This request was already executed");
    }

    // While NOTIFYING, the application handler may call setResult from inside app.unload.
    fState = State.NOTIFYING;
    // The ULC application must be an IRichApplication, otherwise the cast throws
    // ClassCastException.
    IRichApplication app = (IRichApplication) ApplicationContext.getApplication();
    app.unload(this);
    fState = State.NOTIFY_EXECUTED;
  }

  /**
   * Executes the unload step. This method resets the result and calls the
   * application object which handles the unload request.
   */
  public void executeUnload()
  {
    // Unload may follow notify or start directly from INIT; only a finished unload is refused.
    if (fState.ordinal() == State.UNLOAD_EXECUTED.ordinal())
    {
      throw new IllegalStateException("This request "+this+") was already executed");
    }

    fState = State.UNLOADING;
    // Resetting to failed keeps a result set during notify from carrying over; the unload handler
    // must report success again.
    fResult = UnloadResult.createFailed();
    IRichApplication app = (IRichApplication) ApplicationContext.getApplication();
    app.unload(this);
    fState = State.UNLOAD_EXECUTED;
  }

  /**
   * Sets the result during execution of the notify or unload step. Calling
   * this method at another time will throw an exception.
   * @param result
   * @throws IllegalStateException if either notify or unload is not in progress
   */
  public void setResult(UnloadResult result) throws IllegalStateException
  {
    // Only the handler invoked from executeNotify or executeUnload can set the result.
    if (!fState.equals(State.NOTIFYING) && !fState.equals(State.UNLOADING))
    {
      throw new IllegalStateException("Can only set result while NOTIFY or UNLOAD are in progress");
    }
    // Checked only when assertions are enabled.
    assert result != null : "Result must not be null";
    fResult = result;
  }

  /**
   * Returns the result of the notify or unload invocation. Note, that calling
   * this method during the invocation will return the current result only. At
   * all other times it will return the final result.
   * @return unload result
   */
  public UnloadResult getResult()
  {
    assert fResult != null : "Result must never be null";
    return fResult;
  }

  /**
   * Returns true if the notify execution state was reached.
   * @return true if notify is or was executed
   */
  public boolean isNotifyExecuted()
  {
    if (fState.ordinal() >= State.NOTIFY_EXECUTED.ordinal())
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the unload execution state is being executed.
   * @return true if unload is in progress
   */
  public boolean isUnloadingInProgress()
  {
    if (fState == State.UNLOADING)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the unload execution state was reached.
   * @return true if unload is or was executed
   */
  public boolean isUnloadExecuted()
  {
    if (fState.ordinal() >= State.UNLOAD_EXECUTED.ordinal())
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new StringBuilder("[UnloadDisplayRequest]").append(" win=").append(fRootId)
                                                      .append(", path=").append(fPath)
                                                      .toString();
  }
}
