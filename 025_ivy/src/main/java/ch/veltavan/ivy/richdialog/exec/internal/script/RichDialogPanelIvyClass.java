/*
 * Builds the IvyScript class for a rich dialog panel's Java class, adding script methods taken
 * from the dialog's configuration to the members a UlcContainerIvyClass already provides. A shared
 * member builder finds the rich dialog behind the panel class through either a project-level or a
 * global manager. It then appends one method per described interface method, the fire-event
 * methods for each fired event and one generic invokeMethod. The lookup runs as the system user;
 * if it fails, or the class is not a rich dialog panel, only the inherited members remain. Bean
 * property fields whose getter is declared on ULCComponent or one of its supertypes also receive a
 * tag.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IIvyScriptVisibilityFilter;
import ch.veltavan.ivy.scripting.types.impl.BeanPropertyField;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * IvyScript meta information for UlcContainer subclasses <br>
 * Contains fire event methods and interface methods
 * 
 * @see IIvyClass
 */
public class RichDialogPanelIvyClass<T> extends UlcContainerIvyClass<T>
{

  /**
   * One builder with a null visibility filter serves every instance; per-class data comes from the
   * ivyClass argument it receives.
   */
  private static RichDialogPanelMemberBuilder BUILDER = new RichDialogPanelMemberBuilder(null);
  private IRichDialogManager fRdManager;
  private IProjectRichDialogManager fProjectRdManager;

  /**
   * Each constructor sets exactly one of the two managers, and findRichDialog relies on this to
   * choose its lookup path.
   */
  public RichDialogPanelIvyClass(Class<T> javaClass, IIvyScriptClassRepository repository,
          IRichDialogManager richDialogManager)
  {
    super(javaClass, BUILDER, repository);
    fRdManager = richDialogManager;
  }

  public RichDialogPanelIvyClass(Class<T> javaClass, IIvyScriptClassRepository repository,
          IProjectRichDialogManager projectRichDialogManager)
  {
    super(javaClass, BUILDER, repository);
    fProjectRdManager = projectRichDialogManager;
  }

  /**
   * A project manager takes precedence and finds the dialog by class; otherwise the global manager
   * is asked, using the id derived from the class.
   */
  private IRichDialog findRichDialog(Class<?> panelClass) throws ResourceDataModelException
  {
    if (fProjectRdManager == null)
    {
      assert fRdManager != null : "Global manager must be defined, if project manager null";
      return fRdManager.findRichDialog(RichDialogUtil.getRichDialogId(panelClass));
    }
    else
    {
      return fProjectRdManager.findRichDialog(panelClass);
    }
  }

  static class RichDialogPanelMemberBuilder extends UlcContainerMemberBuilder
  {
    private static final Logger LOGGER = Logger.getPackageLogger(RichDialogPanelIvyClass.class);

    private RichDialogPanelMemberBuilder(IIvyScriptVisibilityFilter filter)
    {
      super(filter);
    }

    /**
     * The inherited special methods are added first. The rich dialog lookup and all additions then
     * run inside executeAsSystem, and any exception from it is logged and not rethrown. If adding
     * fails partway, methodList keeps whatever rich dialog methods were already appended.
     */
    @Override
    protected void addSpecialMethods(IIvyClass<?> ivyClass, final List<IIvyMethod> methodList,
            final IIvyScriptClassRepository repository)
    {
      super.addSpecialMethods(ivyClass, methodList, repository);
      assert ivyClass instanceof RichDialogPanelIvyClass : "IvyClass must be a RichDialogPanelIvyClass";
      final RichDialogPanelIvyClass<?> panelIvyClass = (RichDialogPanelIvyClass)ivyClass;
      try
      {
        SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
          @Override
          public Object call()
          {
            IRichDialog richDialog = getRichDialog(panelIvyClass);
            if (richDialog != null)
            {
              addInterfaceMethods(panelIvyClass, richDialog, methodList, repository);
              addFireEventMethods(panelIvyClass, richDialog, methodList, repository);
              addGenericInvokeMethod(panelIvyClass, methodList, repository);
            }
            return null;
          }
        });
      }
      catch (Exception ex)
      {
        LOGGER.error(ex);
      }
    }

    /**
     * Returns null without asking a manager when the class yields no rich dialog id. It also
     * returns null when the lookup throws, after logging the error.
     */
    final IRichDialog getRichDialog(RichDialogPanelIvyClass<?> panelIvyClass)
    {
      if (RichDialogUtil.getRichDialogId(panelIvyClass.getJavaClass()) == null)
      {
        return null;
      }

      try
      {
        return panelIvyClass.findRichDialog(panelIvyClass.getJavaClass());
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.error("Could not get rich dialog meta information", ex);
        return null;
      }
    }

    final void addFireEventMethods(RichDialogPanelIvyClass<?> panelIvyClass, IRichDialog richDialog,
            List<IIvyMethod> myMethods, IIvyScriptClassRepository repository)
    {
      for (IRdFiredEventDesc event : richDialog.getFiredEvents())
      {
        addFireEventMethod(panelIvyClass, myMethods, event, repository);
      }
    }

    /**
     * Always adds a parameterless fire method; an event with a declared parameter gets a second
     * overload taking an Object. For example, an event "color" with a parameter yields fireColor()
     * and fireColor(Object).
     */
    private void addFireEventMethod(RichDialogPanelIvyClass<?> panelIvyClass, List<IIvyMethod> myMethods,
            IRdFiredEventDesc event, IIvyScriptClassRepository repository)
    {
      myMethods.add(new RichDialogFireEventIvyMethod(panelIvyClass, event));
      if (event.getParameter() != null)
      {
        myMethods.add(new RichDialogFireEventIvyMethod(panelIvyClass, event, repository.getObjectClass()));
      }
    }

    final void addInterfaceMethods(RichDialogPanelIvyClass<?> panelIvyClass, IRichDialog richDialog,
            List<IIvyMethod> myMethods, IIvyScriptClassRepository repository)
    {
      for (IRdMethodDesc method : richDialog.getRichDialogDescriptor(null).getMethods())
      {
        addInterfaceMethod(panelIvyClass, myMethods, method, repository);
      }
    }

    private void addInterfaceMethod(RichDialogPanelIvyClass<?> panelIvyClass, List<IIvyMethod> myMethods,
            IRdMethodDesc method, IIvyScriptClassRepository repository)
    {
      myMethods.add(new RichDialogIvyMethod(panelIvyClass, method, repository));
    }

    final void addGenericInvokeMethod(RichDialogPanelIvyClass<?> panelIvyClass, List<IIvyMethod> myMethods,
            IIvyScriptClassRepository repository)
    {
      myMethods.add(new RichDialogGenericInvokeIvyMethod(panelIvyClass, repository));
    }

    @Override
    protected BeanPropertyField createBeanPropertyField(IIvyClass<?> ownerClass, String declaredBeanPropertyName,
            String methodPropertyName, IIvyClass<?> ivyClass, IIvyMethod method, IIvyMethod getMethod)
    {
      BeanPropertyField beanPropertyField =
              super.createBeanPropertyField(ownerClass, declaredBeanPropertyName, methodPropertyName, ivyClass, method,
                      getMethod);
      // add tag to property fields accessing methods from ULCComponent (e.g. name, size, background, ...)
      if ((getMethod instanceof IIvyJavaMethod)
              && (((IIvyJavaMethod)getMethod).getJavaMethod().getDeclaringClass().isAssignableFrom(ULCComponent.class)))
      {
        beanPropertyField.addTag("RichDialogULCComponentMethodTag");
      }
      return beanPropertyField;

    }
  }
}
