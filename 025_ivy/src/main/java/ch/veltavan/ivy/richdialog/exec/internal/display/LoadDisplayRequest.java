/*
 * Describes one load of a rich dialog into a display: the dialog, its task, the target display
 * configuration, constructor arguments, the start method signature and arguments, and the panel's
 * display info. execute hands the request to the current IRichApplication's load method. Any
 * exception from load is logged to the task's runtime log instead of escaping. During execute,
 * getPanel creates the panel once and caches it, and setResult is accepted; both end when execute
 * returns, so each execute starts with no result and a fresh panel. expandMacros and
 * evaluateScripts update the display info and configuration in place.
 */
package ch.veltavan.ivy.richdialog.exec.internal.display;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.exec.application.DisplayConfigurationFactory;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.LoadResult;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.PanelDisplayInfo;
import ch.veltavan.ivy.richdialog.exec.panel.PanelInstantiationException;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;

public class LoadDisplayRequest
{
  private static final Logger LOGGER = Logger.getClassLogger(LoadDisplayRequest.class);

  private DisplayConfiguration fDisplayConfig;
  private PanelDisplayInfo fPanelDisplayInfo;
  
  private String fStartMethodSignature = null;
  private Tuple fStartMethodArgs = null;
  private IRichDialog fRichDialog = null;
  private Map<String, Object> fInitArgsRequired = null;
  private Map<String, Object> fInitArgsOptional = null;
  private IRichDialogPanel fPanelInstance = null;
  /**
   * Shared read-only empty map used in place of missing constructor and optional arguments, so
   * panel creation never receives a null map.
   */
  private static final Map<String, Object> NO_ARGS = Collections.unmodifiableMap(new Hashtable<String, Object>(0));

  private LoadResult fResult = null;
  private boolean fIsExecuting = false;

  private ITask fTask;
  private IWindowTypeManager fWindowTypeManager;
  
  /**
   * Only the rich dialog is required; each other missing value gets a default: a factory-made
   * display configuration, empty argument maps, the default start signature and an empty tuple.
   * The task is stored as given, though execute's error logging and getWindowTypeManager
   * dereference it.
   */
  private LoadDisplayRequest(IRichDialog richDialog,
      ITask task,
      DisplayConfiguration displayConfig, 
      Map<String, Object> constructorArgs, 
      String startMethodSignature, 
      Tuple startMethodArgs)
  {
    if (richDialog==null)
    {
      throw new IllegalArgumentException("RichDialog is null, cannot create LoadDisplayRequest");
    }
    fRichDialog = richDialog;
    fTask = task;

    fDisplayConfig = (displayConfig != null) ? displayConfig : (DisplayConfiguration)DisplayConfigurationFactory.createDefault();

    // inject (optional) constructor arguments
    fInitArgsRequired = (constructorArgs != null) ? constructorArgs : NO_ARGS;
    fInitArgsOptional = NO_ARGS;

    // inject start method incl. args, or defaults
    fStartMethodSignature = (startMethodSignature != null) ? 
        startMethodSignature : RichDialogConstants.RD_DEFAULT_START.getSignatureWithReturn();
      
    fStartMethodArgs = (startMethodArgs != null) ? 
        startMethodArgs : Tuple.createEmpty();
        
    // panel display info
    fPanelDisplayInfo = new PanelDisplayInfo();
  }

  /**
   * @param richDialog
   *          the rich dialog to load
   * @param task 
   * @param displayConfig
   *          the display to load into
   * @param constructorArgs
   *          (optional) constructor arguments
   * @param startMethodSignature
   *          start method with args, e.g. start(String), or start()
   * @param startMethodArgs
   *          can be null if no parameters are given
   */
  public static LoadDisplayRequest createRequest(IRichDialog richDialog,
      ITask task,
      DisplayConfiguration displayConfig, 
      Map<String, Object> constructorArgs, 
      String startMethodSignature, 
      Tuple startMethodArgs)
  {
    return new LoadDisplayRequest(
        richDialog, task, displayConfig, 
        constructorArgs, startMethodSignature, startMethodArgs);
  }

  /**
   * The result is cleared and the executing flag raised before load, so that setResult calls made
   * during load are accepted. Exceptions from load are logged, not thrown, so callers must inspect
   * getResult to learn the outcome.
   */
  public void execute() throws IllegalArgumentException
  {
    fResult = null;
    fIsExecuting = true;

    try
    {
      IRichApplication app = (IRichApplication)ApplicationContext.getApplication();
      app.load(this);
    }
    catch (Exception ex)
    {
      // If the runtime log of the task's process model version cannot be reached, both the lookup
      // error and the original error go to the class logger.
      try
      {
        Logger runtimeLog = fTask.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.PROCESS);
        runtimeLog.fatal("Fatal error handling load display request <" + this  + ">", ex);
        LOGGER.error(ex);
      }
      catch(PersistencyException pex)
      {
        // logging to 'runtime' not possible, therefore log to normal log file...
        LOGGER.error(pex);
        LOGGER.error(ex);
      }
    }
    finally
    {
      // make sure to clear any reference
      fPanelInstance = null;
      // Runs after success and failure alike, so a later execute builds a new panel and setResult
      // is rejected until the next execute starts.
      fIsExecuting = false;
    }
  }
  
  /**
   * Executes this Request in a blocking manner.
   */
  public void executeAndWait(IRichApplication richApplication)
  {
    // The anonymous command calls execute on this very request, so result handling and panel
    // caching work as in a direct call.
    richApplication.invokeAndWait(new RichApplicationCommand()
    {
      @Override
      protected void executeCommand() throws Exception
      {
        LoadDisplayRequest.this.execute();
      }

      @Override
      public String getDescription()
      {
        return "Execute <" + LoadDisplayRequest.this.toString() + ">";
      }
    });
  }

  public String getRichDialogId()
  {
    return fRichDialog.getId();
  }
  
  /**
   * Creation errors are logged with the dialog and rethrown. On success the panel stays cached
   * until execute finishes, so repeated calls during one load get the same instance.
   */
  public IRichDialogPanel getPanel()
  {
    // cache the instance
    if (fPanelInstance == null)
    {
      try
      {
        fPanelInstance = createPanelInternal();
      }
      catch (NoSuchElementException ex)
      {
        LOGGER.error("Panel class does not exist for RichDialog <{0}>", ex, new Object[]{fRichDialog});
        throw ex;
      }
      catch (PanelInstantiationException ex)
      {
        LOGGER.error("Panel of RichDialog <{0}> could not be instantiated", ex, new Object[]{fRichDialog});
        throw ex;
      }
    }
    return fPanelInstance;
  }
  
  private IRichDialogPanel createPanelInternal() throws NoSuchElementException, PanelInstantiationException
  {
    IRichDialogPanelDescriptor descriptor = (IRichDialogPanelDescriptor)fRichDialog.getAdapter(IRichDialogPanelDescriptor.class);
    assert descriptor != null : "Could not get PanelDescriptor for RichDialog <" + fRichDialog + "> - cannot create!";

    try
    {
      IRichDialogPanel panel = null;
      IRequest request = RichDialogRequestFactory.createRichDialogCreationRequest(fRichDialog, fTask);
      // The creation request is pushed only around createPanel and popped in finally, so the
      // request stack stays balanced even when creation throws.
      MetaData.pushRequest(request);
      try	  
      {
        panel = descriptor.createPanel(fTask, fInitArgsRequired, fInitArgsOptional);
      }
      finally
      {
        MetaData.popRequest();
      }

      setPanelName(panel);
      
      panel.getPanelAPI().setDisplayInfo(fPanelDisplayInfo);
      // Makes the display configuration available on the panel under this attribute key.
      panel.getPanelAPI().setAttribute("richdialog.runtimedata.RichDialogLoadDisplayConfig", getDisplayConfig());
      
      return panel;
    }
    catch(Exception ex)
    {
      // Any failure in request creation, panel creation or panel setup becomes a
      // PanelInstantiationException carrying the dialog id.
      throw new PanelInstantiationException(fRichDialog.getId(), ex);
    }
  }

  /**
   * The panel is always named after its class, while the display info keeps an existing name.
   * Example: class OrderPanel with an empty display name sets both names to OrderPanel, but a
   * display name of Orders stays Orders.
   */
  private void setPanelName(IRichDialogPanel panel)
  {
    String panelName = panel.getClass().getSimpleName();
    panel.setName(panelName);
    if (StringUtils.isEmpty(fPanelDisplayInfo.getName()))
    {
      fPanelDisplayInfo.setName(panelName);
    }
  }
  
  /**
   * Null means no optional arguments. The map is only read when getPanel creates the panel, so it
   * must be set before that to take effect.
   */
  public void setOptionalInitArgs(Map<String, Object> initArgsOptional)
  {
    fInitArgsOptional = (initArgsOptional != null) ? initArgsOptional : NO_ARGS;
  }
  
  public DisplayConfiguration getDisplayConfig()
  {
    return fDisplayConfig;
  }
  
  public PanelDisplayInfo getPanelDisplayInfo()
  {
    return fPanelDisplayInfo;
  }

  /**
   * Null is accepted; expandMacros and evaluateScripts then skip the display info.
   */
  public void setPanelDisplayInfo(PanelDisplayInfo displayInfo)
  {
    fPanelDisplayInfo = displayInfo;
  }
  
  /**
   * Only code running inside execute, such as the application's load, can set the result; a call
   * at any other time throws.
   */
  public void setResult(LoadResult result) throws IllegalStateException
  {
    if (fIsExecuting)
    {
      fResult = result;
    }
    else
    {
      throw new IllegalStateException("Can only set result during state EXECUTING");
    }
  }

  public LoadResult getResult()
  {
    return fResult;
  }

  public ITask getTask()
  {
    return fTask;
  }

  public String getStartMethodSignature()
  {
    return fStartMethodSignature;
  }

  public Tuple getStartMethodArgs()
  {
    return fStartMethodArgs;
  }

  public void expandMacros(IStatefulMacroExpander macroExpander) throws MacroException
  {
    // Both parts are attempted even if the first fails; each failure is logged and counted, and
    // one summary MacroException follows. Example: the display info fails and the configuration
    // succeeds, so the count is 1 and the exception is thrown after the configuration has been
    // expanded.
    int errorCount = 0;
    try
    {
      if (fPanelDisplayInfo != null)
      {
        fPanelDisplayInfo.expandMacros(macroExpander);
      }
    }
    catch (MacroException ex)
    {
      LOGGER.error("Could not expand macros on panel display info", ex);
      ++errorCount;
    }
    try
    {
      fDisplayConfig.expandMacros(macroExpander);
    }
    catch (MacroException ex)
    {
      LOGGER.error("Could not expand macros in target display/target window definitions", ex);
      ++errorCount;
    }
    if (errorCount>0)
    {
      throw new MacroException("There were errors during macro expansion, see error log for more details");
    }
  }

  public void evaluateScripts(IIvyScriptContext context, IIvyScriptEngine engine) 
      throws IvyScriptRuntimeException, IvyScriptParserException
  {
    // Only the display info carries scripts here; exceptions from the engine propagate unchanged.
    if (fPanelDisplayInfo != null)
    {
      fPanelDisplayInfo.evaluateScripts(context, engine);
    }
  }

  public IWindowTypeManager getWindowTypeManager()
  {
    // The manager is looked up from the project of the task's process model version and cached. A
    // null adapter result leaves the cache empty, so the lookup repeats on the next call, and a
    // PersistencyException surfaces as RuntimeException.
    if (fWindowTypeManager==null)
    {
      IProject project;
      try
      {
        project = fTask.getProcessModelVersion().getProject();
      }
      catch (PersistencyException ex)
      {
        throw new RuntimeException(ex);
      }
      fWindowTypeManager = project.getAdapter(IWindowTypeManager.class);
    }
    return fWindowTypeManager;
  }

  @Override
  public String toString()
  {
    return "[LoadDisplayRequest: " + "Target=" + fDisplayConfig + ", RichDialog=" + fRichDialog + "]";
  }
}
