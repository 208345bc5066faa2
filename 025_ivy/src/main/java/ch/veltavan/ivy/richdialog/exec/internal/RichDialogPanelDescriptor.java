/*
 * Describes how to build a rich dialog's panel from the dialog's string properties, and builds it.
 * Comma-separated property lists of init-argument names and class names become maps and class
 * arrays. createPanel uses the required types to pick the panel constructor and the required-value
 * map to fill its arguments in declared order. It then attaches a panel API to the root panel and
 * every child panel, fills null widget fields, sets up an optional user context and finally calls
 * initPanel. The lazily built caches are plain instance fields with no synchronization.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextMode;
import ch.veltavan.ivy.richdialog.exec.internal.panel.RichDialogPanelImpl;
import ch.veltavan.ivy.richdialog.exec.internal.panel.RichDialogPanelUtil;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogConstructorContext;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public final class RichDialogPanelDescriptor implements IRichDialogPanelDescriptor
{
  private final static Logger LOGGER = Logger.getClassLogger(RichDialogPanelDescriptor.class);
    
  private static final String PARAM_PREFERRED_DISPLAY = "prefdisplay";
  
  /**
   * Each of these keys names a comma-separated list; a names list and its types list are paired by
   * position.
   */
  protected static final String PARAM_INITARGS_REQUIRED_NAMES = "initargs.required.names";
  
  protected static final String PARAM_INITARGS_REQUIRED_TYPES = "initargs.required.types";
  
  protected static final String PARAM_INITARGS_REQUIRED_NOTNULL = "initargs.required.notNull";
  
  protected static final String PARAM_INITARGS_OPTIONAL_NAMES = "initargs.optional.names";
  
  protected static final String PARAM_INITARGS_OPTIONAL_TYPES = "initargs.optional.types";
  
  /**
   * Built on the first getRequiredArgs call and reused afterwards; null until then.
   */
  private Map<String,Class<?>> fRequiredArgs;
  
  private Map<String,Class<?>> fOptionalArgs;
  
  /**
   * Built on the first getRequiredArgsNotNull call and reused afterwards.
   */
  private List<String> fNotNull;
  
  private IRichDialog fRichDialog;
  
  private ClassLoader fClassLoader;
  
  public RichDialogPanelDescriptor(IRichDialog richDialog)
  {
    fRichDialog = richDialog;
    // Type names from the properties are resolved against the loader of the dialog implementation
    // object.
    fClassLoader = richDialog.getClass().getClassLoader();
  }

  public IRichDialog getRichDialog()
  {
    return fRichDialog;
  }
  
  public String getPreferredDisplay()
  {
    return readProperty(PARAM_PREFERRED_DISPLAY);
  }

  public Map<String,Class<?>> getRequiredArgs()
  {
    // The names are paired with the types by index; for example, names "a, b" and types
    // "java.lang.String,java.lang.Integer" give {a=String, b=Integer}. A duplicate name keeps the
    // later type, and the HashMap loses declaration order, which is why createPanel works from the
    // arrays.
    if (fRequiredArgs == null)
    {
      String[] names = getRequiredArgsNames();
      Class<?>[] types = getRequiredArgsTypes();
      // Checked only when assertions are enabled; otherwise a shorter types array raises
      // ArrayIndexOutOfBoundsException in the loop, and extra types are ignored.
      assert names.length == types.length : "RequiredNames.length != RequiredTypes.length";
      
      fRequiredArgs = new HashMap<String,Class<?>>(names.length);
      for (int i = 0; i < names.length; i++)
      {
        fRequiredArgs.put(names[i], types[i]);
      }
    }
    return fRequiredArgs;
  }
    
  public String[] getRequiredArgsNames()
  {
    return getStrings(PARAM_INITARGS_REQUIRED_NAMES);
  }
  
  public Class<?>[] getRequiredArgsTypes()
  {
    // Not cached: every call loads the classes again, and a name that cannot be loaded ends in an
    // unchecked RuntimeException wrapping ClassNotFoundException.
    String[] classNames = getStrings(PARAM_INITARGS_REQUIRED_TYPES);
    Class<?>[] classes = new Class[classNames.length];
    for (int i = 0; i < classNames.length; i++)
    {
      try
      {
        classes[i] = RichDialogPanelUtil.loadClass(classNames[i], getClassLoader());
      }
      catch (ClassNotFoundException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return classes;
  }

  public List<String> getRequiredArgsNotNull()
  {
    if (fNotNull == null)
    {
      String[] notnull = getStrings(PARAM_INITARGS_REQUIRED_NOTNULL);
      // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
      fNotNull = Arrays.asList(notnull);
    }
    return fNotNull;
  }

  public Map<String,Class<?>> getOptionalArgs()
  {
    if (fOptionalArgs == null)
    {
      String[] names = getStrings(PARAM_INITARGS_OPTIONAL_NAMES);
      String[] classNames = getStrings(PARAM_INITARGS_OPTIONAL_TYPES);
      // As with the required arguments, this check only runs when assertions are enabled.
      assert names.length == classNames.length : "OptionalNames.length != OptionalTypes.length";

      fOptionalArgs = new HashMap<String,Class<?>>(names.length);
      for (int i = 0; i < names.length; i++)
      {
        Class<?> c;
        try
        {
          c = RichDialogPanelUtil.loadClass(classNames[i], fClassLoader);
        }
        catch (ClassNotFoundException ex)
        {
          throw new RuntimeException(ex);
        }
        fOptionalArgs.put(names[i], c);
      }
    }
    return fOptionalArgs;
  }

  private String[] getStrings(String paramName)
  {
    String names = readProperty(paramName);
    if (names != null)
    {
      // Trimming first and then splitting on commas with surrounding whitespace turns " a , b ,c "
      // into ["a","b","c"]; trailing empty entries such as the one after "a,b," are dropped by
      // split.
      return names.trim().split("\\s*,\\s*");
    }
    // A missing property is treated as an empty list, so a dialog without init arguments gets
    // zero-length arrays.
    return new String[0];
  }

  public IRichDialogPanel createPanel(ITask task, Map<String, Object> required, Map<String, Object> optional)
      throws NoSuchMethodException, InvocationTargetException, ClassNotFoundException
  {
    try
    {
      LOGGER.debug("Creating Panel of RichDialog: " + fRichDialog.getId());
      
      Class<?>[] initTypes = getRequiredArgsTypes();

      @SuppressWarnings("unchecked")
      Class<? extends IRichDialogPanel> panelClass = (Class<? extends IRichDialogPanel>) fRichDialog.getPanelClass();
      // Requires a public constructor whose parameter types match the required types exactly and
      // in property order; otherwise NoSuchMethodException reaches the caller.
      Constructor<? extends IRichDialogPanel> cons = panelClass.getConstructor(initTypes);

      // The values come out in the order of the names array, so they line up with the constructor
      // parameters picked above.
      Object[] initArgs = getInitArgs(required);
      IRichDialogPanel panel = cons.newInstance(initArgs);
      
      List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
      panels.add(panel);
      panels.addAll(RichDialogPanelUtil.getChildPanels(panel));
      // Every panel gets its API before any widget initialization, because initUnassignedWidgets
      // reads the container through getPanelAPI().
      for (IRichDialogPanel rdPanel : panels) {
        setPanelApi(rdPanel, task);
      }
      for (IRichDialogPanel rdPanel : panels) {
        initUnassignedWidgets(rdPanel);
      }
      // The user context is set up before initPanel, and it removes its configuration entry from
      // optional, so initPanel never sees that entry.
      initRichDialogUserContext(panel, optional, task.getApplication());
      panel.initPanel(optional);
      return panel;
    }
    catch (PersistencyException ex)
    {
      logAndRethrow(ex);
    }
    catch (InstantiationException ex)
    {
      logAndRethrow(ex);
    }
    catch (IllegalAccessException ex)
    {
      logAndRethrow(ex);
    }
    catch (Error err)
    {
      logAndRethrow(err);
    }
    // Reached only for the compiler's sake, since logAndRethrow always throws.
    assert false : "This statement should never be reached";
    return null;
  }

  private void initRichDialogUserContext(IRichDialogPanel panel, Map<String, Object> optional, IApplication application)
  {
    // Removing the entry both reads the configuration and keeps it out of the map that initPanel
    // receives later.
    RichDialogUserContextConfiguration rcc = (RichDialogUserContextConfiguration)optional.remove("richdialog.runtimedata.RichDialogUserContextConfiguration");
    if (rcc == null)
    {
      return;
    }
    RichDialogUserContext richDialogContext = null;
    // In EMBEDDED mode the panel currently held by RichDialogMetaData supplies the parent context.
    // If no such panel exists, or the mode is anything else, a standalone context is created
    // below.
    if (rcc.getMode().equals(RichDialogUserContextMode.EMBEDDED))
    {
      IRichDialogPanel richDialogPanel = RichDialogMetaData.getRichDialogPanel();
      if (richDialogPanel != null)
      {
        RichDialogUserContext parentContext = richDialogPanel.getPanelAPI().getUserContext();
        richDialogContext = RichDialogUserContext.create(application, panel, rcc, parentContext, panel.getClass().getName());
      }      
    }
    if (richDialogContext == null)
    {
      richDialogContext = RichDialogUserContext.create(application, panel, rcc);
    }
    // Stored as a panel attribute under the same key text that was removed from optional.
    panel.getPanelAPI().setAttribute("richdialog.runtimedata.RichDialogUserContext", richDialogContext);
  }

  /**
   * Ensure, that the widget is initialized even if it is not initialized from constructor. 
   */
  private void initUnassignedWidgets(IRichDialogPanel rdPanel)
  {
    assert rdPanel != null : "Parameter rdPanel must not be null.";
    ULCContainer ulcPanel = rdPanel.getPanelAPI().getPanelAsUlcContainer();
    // Only fields declared directly on the container's runtime class are visited; inherited fields
    // are not. Each field is handled inside its own try, so one failure is logged and the loop
    // goes on.
    for(Field field: ulcPanel.getClass().getDeclaredFields())
    {
      // Do this hack only for subclasses of ULCComponent
      if (ULCComponent.class.isAssignableFrom(field.getType()))
      {
        try
        {
          field.setAccessible(true);
          Object object = field.get(ulcPanel);
          if (object == null)
          {
            // Try to call the getter
            String methodName = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
            // A missing getter raises NoSuchMethodException, which is caught below and logged, and
            // the field is then skipped.
            Method declaredMethod = ulcPanel.getClass().getDeclaredMethod(methodName, ArrayUtils.EMPTY_CLASS_ARRAY);
            if (declaredMethod != null)
            {
              // Invoke the getter
              declaredMethod.setAccessible(true);
              ULCComponent ulcComponent = (ULCComponent) declaredMethod.invoke(ulcPanel, ArrayUtils.EMPTY_OBJECT_ARRAY);
              // Set the correct parent (if component has no parent, yet)
              if (ulcComponent != null && ulcComponent.getParent() == null)
              {
                // setParent is looked up on ULCComponent itself and forced accessible, so the call
                // works no matter which subclass the component is.
                Method setParent = ULCComponent.class.getDeclaredMethod("setParent", ULCContainer.class);
                setParent.setAccessible(true);
                setParent.invoke(ulcComponent, ulcPanel);
              }
            }
          }
        }
        catch (Exception ex)
        {
          LOGGER.error(ex);
        }
      }
    }
  }

  /**
   * Log an error, then throw a runtime exception wrapping the
   * throwable
   */
  private void logAndRethrow(Throwable t) throws RuntimeException
  {
    LOGGER.error(t);
    throw new RuntimeException(t);
  }

  private void setPanelApi(IRichDialogPanel panel, ITask task)
  {
    // The rich dialog is looked up by its id, which is the package name of the panel class
    IProjectUserDialogManager dialogManager = UserDialogExecUtil.getUserDialogManager(task);
    if (dialogManager == null)
    {
      return;
    }
    // For example, a panel class x.y.MyPanel is looked up under the id "x.y".
    String richDialogId = panel.getClass().getPackage().getName();
    IRichDialog richDialog = (IRichDialog)dialogManager.findUserDialog(richDialogId);
    
    if (richDialog != null)
    {
      // The cast assumes that the descriptor adapter is this class, as
      // RichDialogPanelDescriptorAdapterFactory returns.
      RichDialogPanelDescriptor panelRuntime = (RichDialogPanelDescriptor)richDialog.getAdapter(IRichDialogPanelDescriptor.class);
      RichDialogPanelImpl impl = RichDialogPanelImpl.create(panel, panelRuntime, task);
      panel.setPanelAPI(impl);
      
      IValidatorManager richDialogValidator = RichDialogConstructorContext.getValidatorManager();
      panel.getPanelAPI().setValidatorManager(richDialogValidator);      
    }
  }
  
  /**
   * Builds the constructor arguments in the order of the names; a missing key and a null value are
   * treated the same. For example, names [a,b] with notNull [a] and values {b=1} throw for a,
   * while with an empty notNull list they give [null,1].
   */
  private Object[] getInitArgs(Map<?, ?> initVals)
  {
    String[] names = getRequiredArgsNames();
    Object[] initArgs = new Object[names.length];
    Collection<?> notNullArgs = getRequiredArgsNotNull();
    for (int i = 0; i < names.length; i++)
    {
      Object val = initVals.get(names[i]);
      if (val == null && notNullArgs.contains(names[i]))
      {
        throw new NullPointerException("Required NOTNULL init argument <" + names[i] + "> is null.");
      }
      initArgs[i] = val;
    }
    return initArgs;
  }

  private String readProperty(String propertyName)
  {
    return  fRichDialog.getProperty(propertyName);
  }

  private ClassLoader getClassLoader()
  {
    return fClassLoader;
  }

  @Override
  public String toString()
  {
    // Delegates to the dialog, so the descriptor shows up in logs as its dialog.
    return fRichDialog.toString();
  }
  
}
