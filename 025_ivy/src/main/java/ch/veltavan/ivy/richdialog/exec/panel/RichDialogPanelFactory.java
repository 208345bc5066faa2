package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystemAspect;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Factory for rich dialog panels.<br>
 * This factory creates panels using a java.lang.Class object.
 */
public class RichDialogPanelFactory
{
  private static final Logger LOGGER = Logger.getClassLogger(RichDialogPanelFactory.class);

  /**
   * Create a new panel instance of the given <code>panelClass</code>.<br>
   * Outside the visual editor the (maybe overridden) panel class is instantiated.
   * @param <T>
   * @param panelClass panel class to be created
   * @return created panel
   */
  public static <T extends IRichDialogPanel> T create(Class<T> panelClass)
  {
    try
    {
      // In the visual editor the class is instantiated directly, with no override lookup and no
      // switch to the system session.
      if (RichDialogUtil.isRunningInVisualEditor())
      {
        return panelClass.newInstance();
      }
      // Otherwise the instance may be of the panel class registered for the same rich dialog id in
      // the top-level project.
      return createRedefinedPanelClass(panelClass);
    }
    catch (InstantiationException ex)
    {
      throw new IvyRuntimeException("Could not create instance of panel " + panelClass.getName(), ex);
    }
    catch (IllegalAccessException ex)
    {
      throw new IvyRuntimeException("Could not create instance of panel " + panelClass.getName(), ex);
    }
  }

  /**
   * Check if an override wrapper method must be called or the class itself must 
   * be used for method invocation. 
   * This method checks if the actual panel class differs from the expected panel class.
   * @param <T>
   * @param panel
   * @param panelClass
   * @return true: call a overriding wrapper method, false: original method must be executed
   */
  public static <T extends IRichDialogPanel> boolean isOverrideInvocation(Object panel, Class<T> panelClass)
  {
    // Compares class identity, so an instance of a subclass counts as an override. A null panel
    // throws NullPointerException.
    boolean isOverrideInvocation = panel.getClass() != panelClass;
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Invoking override? {0}. Actual class: {1}, expected class: {2}", isOverrideInvocation, panel.getClass().getSimpleName(), panelClass.getSimpleName());
      LOGGER.logCurrentExecutionStack(5, 3);
    }
    return isOverrideInvocation;
  }
  
   
  @SuppressWarnings("unchecked")
  @ExecuteAsSystem
  private static <T extends IRichDialogPanel> T createRedefinedPanelClass(Class<T> originalPanelClass) throws InstantiationException, IllegalAccessException
  {
    T instance = null;
    // The closure argument is not used by the advice, so null is passed.
    instance = (T) newRedefinedPanelInstanceAdvice(originalPanelClass, ExecuteAsSystemAspect.aspectOf(), null);
    return instance;
  }

  /**
   * Get the (maybe overriden) panel class for a given panel. This implementation assumes that the runtime environment is correctly setup
   * @param originalPanelClass basis class
   * @return user actual class if exists, otherwise the original one of <code>panelClass</code>
   */
  private static <T extends IRichDialogPanel> Class<T> getRedefinedPanelClass(Class<T> originalPanelClass)
  {
    // Without a top-level project manager the original class is returned unchanged.
    IProjectRichDialogManager rdManager = CaseScope.getTopLevelProjectManager(IProjectRichDialogManager.class, null);
    if (rdManager != null)
    {
      try
      {
        IRichDialog originalRd = rdManager.findRichDialog(originalPanelClass);
        // The assert only runs with assertions enabled. Without them, a missing dialog fails with
        // a NullPointerException, which the catch blocks below do not handle.
        assert originalRd != null : "RichDialog must exist for panel class: " + originalPanelClass;

        String rdId = originalRd.getId();
        // The second lookup is by id, not by class, so a dialog redefined under the same id yields
        // its own panel class.
        IRichDialog redefinedRd = rdManager.findRichDialog(rdId);
        return (Class<T>) redefinedRd.getPanelClass();
      }
      catch (ClassNotFoundException ex)
      {
        // log error and just use the original panel
        LOGGER.error("Could not access RichDialog override, use original panel insteas: <{0}>", ex, originalPanelClass.getName());
      }
      catch (ResourceDataModelException ex)
      {
        // log error and just use the original panel
        LOGGER.error("Could not access RichDialog override, use original panel insteas: <{0}>", ex, originalPanelClass.getName());
      }
    }
    return originalPanelClass;
  }

  @SuppressWarnings("unchecked")
  private static final IRichDialogPanel newRedefinedPanelInstance(Class originalPanelClass) throws InstantiationException, IllegalAccessException
  {
    // Instantiation exceptions propagate up to create, which wraps them in IvyRuntimeException.
    return (IRichDialogPanel) getRedefinedPanelClass(originalPanelClass).newInstance();
    
  }

  /**
   * create panel instance as system session 
   */
  private final static Object newRedefinedPanelInstanceAdvice(java.lang.Class originalPanelClass, ExecuteAsSystemAspect aspectInstance, AroundClosure ajc$aroundClosure) throws InstantiationException, IllegalAccessException
  {
    IPermissionChecker securityManager = (IPermissionChecker)SecurityManagerFactory.getSecurityManager();
    // The system session is pushed only if it is not already current, so the finally block pops
    // exactly the one context pushed here.
    if (securityManager.getCurrentExecutionContext() != securityManager.getSystemSession()) {
        securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
        try {
            return newRedefinedPanelInstance(originalPanelClass);
        }
        finally {
          securityManager.popCurrentExecutionContext();
        }
    }
    return newRedefinedPanelInstance(originalPanelClass); 
  }


}
