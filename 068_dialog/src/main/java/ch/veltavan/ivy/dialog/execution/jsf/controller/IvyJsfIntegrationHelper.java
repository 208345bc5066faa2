/*
 * Finds the DialogRuntime that a JSF request or EL evaluation belongs to, and creates embedded
 * runtimes for Ivy composite components. The root runtime is read from the request map or the
 * servlet request attribute stored under DIALOG_RUNTIME_KEY. When a composite component is active,
 * its embedded runtime is looked up on the root under an id built from the root's instance id and
 * the composite's id. EL lookups find the composite through the IvyCompositeComponentContext
 * stack. Other lookups check the current JSF component, then its parent, then a composite kept in
 * transient state. Creation registers the embedded runtime with DialogRuntimeManager and sets its
 * start method; unless the view is being restored, it also calls that method with parameters
 * filled from defaults.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.UdMethodDescUtil;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.jsf.component.IvyCompositeComponent;
import ch.veltavan.ivy.dialog.execution.jsf.controller.el.IvyCompositeComponentContext;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.Optional;

import javax.el.ELContext;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;

import org.eclipse.core.resources.IFolder;

/**
 * Helper for JSF-application integration
 *
 */
public class IvyJsfIntegrationHelper
{

  /**
   * Request attribute name under which the root DialogRuntime is stored; both getRootDialogRuntime
   * variants read this key.
   */
  public static final String DIALOG_RUNTIME_KEY = "ch.veltavan.dialog_runtime";
  public static final String DIALOG_INSTANCE_ID_KEY =  "ch.veltavan.dialog_instance_id";
  /**
   * Transient-state key on a component that may hold its composite component;
   * getCurrentIvyCompositeComponent reads it as its last fallback.
   */
  public static final String COMPOSITE_COMPONENT_OF_COMPONENT = "ivy.compositeComponentOfComponent";

  private IvyJsfIntegrationHelper()
  {
    // forbid initiation
  }

  /**
   * A null id returns null without asking DialogRuntimeManager; any other id is resolved by the
   * manager's lookup.
   */
  public static DialogRuntime getDialogRuntime(String instanceId)
  {
    if (instanceId == null)
    {
      return null;
    }
    return DialogRuntimeManager.getInstance().getDialogRuntime(instanceId);
  }

  /**
   * Resolves the runtime for an EL evaluation: null without a FacesContext or while an error page
   * renders, otherwise the embedded runtime of the composite named on the EL stack, or the root
   * runtime when the stack names none.
   */
  static DialogRuntime getDialogRuntime(ELContext context)
  {
    FacesContext facesContext = (FacesContext)context.getContext(FacesContext.class);
    if (facesContext == null)
    {
      return null;
    }
    // Error pages get no dialog runtime, so EL on them resolves nothing from the dialog.
    if (isRenderingErrorPage(facesContext))
    {
      return null;
    }
    DialogRuntime rootDialogRuntime = getRootDialogRuntime(facesContext);
    String ivyComponent = getCurrentIvyCompositeComponentForEl(facesContext);
    // A composite id takes priority over the root; if the root is missing the embedded lookup
    // yields null, and the root is not used as a fallback in that case.
    if(ivyComponent != null)
    {
      return getComponentDialogRuntime(rootDialogRuntime, ivyComponent);
    }
    return rootDialogRuntime;
  }

  /**
   * The request counts as an error-page render when the servlet error status code attribute is
   * present in the request map.
   */
  private static boolean isRenderingErrorPage(FacesContext facesContext)
  {
    if (facesContext.getExternalContext().getRequestMap().get("javax.servlet.error.status_code") != null)
    {
      return true;
    }
    return false;
  }

  /**
   * @return the current dialogRuntime
   */
  public static DialogRuntime getCurrentDialogRuntime()
  {
    // Uses the private FacesContext overload, which finds the composite from the current JSF
    // component, not from the EL stack.
    return getDialogRuntime(FacesContext.getCurrentInstance());
  }

  /**
   * @param ivyComponent
   * @return the embedded dialog runtime if currently rendered the composite embedded in an dialog
   */
  public static DialogRuntime getEmbeddedComponentDialogRuntime(IvyCompositeComponent ivyComponent)
  {
    // Only looks up and never creates; yields null when the request holds no root runtime.
    FacesContext facesContext = FacesContext.getCurrentInstance();
    DialogRuntime rootDialogRuntime = getRootDialogRuntime(facesContext);
    return getComponentDialogRuntime(rootDialogRuntime, ivyComponent);
  }

  /**
   * @param ivyComponent
   * @return the newly created embedded dialog runtime of the composite
   */
  public static DialogRuntime createEmbeddedComponentDialogRuntime(IvyCompositeComponent ivyComponent)
  {
    // The request must already hold a root runtime, because creation reads its instance id,
    // process model version and project.
    FacesContext facesContext = FacesContext.getCurrentInstance();
    DialogRuntime rootDialogRuntime = getRootDialogRuntime(facesContext);
    return createComponentDialogRuntime(rootDialogRuntime, ivyComponent);
  }

  /**
   * Without an Ivy composite around the current component, the root runtime is returned; with one,
   * the result is that composite's embedded runtime, which may be null.
   */
  private static DialogRuntime getDialogRuntime(FacesContext facesContext)
  {
    if (facesContext == null)
    {
      return null;
    }
    DialogRuntime rootDialogRuntime = getRootDialogRuntime(facesContext);
    return getCurrentIvyCompositeComponent(facesContext)
        .map(ivyComponent -> getComponentDialogRuntime(rootDialogRuntime, ivyComponent))
        .orElse(rootDialogRuntime);
  }

  /**
   * @param facesContext
   * @return the root dialogRuntime
   */
  public static DialogRuntime getRootDialogRuntime(FacesContext facesContext)
  {
    if (facesContext == null)
    {
      return null;
    }
    return getRootDialogRuntime(facesContext.getExternalContext());
  }

  /**
   * @param externalContext
   * @return the root dialogRuntime
   */
  private static DialogRuntime getRootDialogRuntime(ExternalContext externalContext)
  {
    // A missing entry yields null; an entry of another type under this key makes the cast throw
    // ClassCastException.
    return (DialogRuntime)externalContext .getRequestMap().get(DIALOG_RUNTIME_KEY);
  }

  /**
   * @param request
   * @return the root dialogRuntime
   */
  public static DialogRuntime getRootDialogRuntime(ServletRequest request)
  {
    // Uses the same key as the request map lookup, for callers that only have the servlet request.
    return (DialogRuntime) request.getAttribute(DIALOG_RUNTIME_KEY);
  }

  /**
   * @param facesContext
   * @return the inner called component effects the current el
   */
  private static String getCurrentIvyCompositeComponentForEl(FacesContext facesContext)
  {
    // The caller treats a null result as meaning that no composite applies to the current EL
    // evaluation.
    return IvyCompositeComponentContext.getCurrentInstance(facesContext).getCompositeComponentFromStack();
  }

  /**
   * Retrieves the IvyCompositeComponent
   *
   * @param facesContext
   * @return the inner called component is a composite
   */
  private static Optional<IvyCompositeComponent> getCurrentIvyCompositeComponent(FacesContext facesContext)
  {
    // Checks in this order: the current component itself, then its direct parent, then the
    // component stored under COMPOSITE_COMPONENT_OF_COMPONENT together with its ancestors.
    UIComponent currentComponent = UIComponent.getCurrentComponent(facesContext);
    if (currentComponent != null)
    {
      if (currentComponent instanceof IvyCompositeComponent)
      {
        return Optional.of((IvyCompositeComponent)currentComponent);
      }
      UIComponent parentComponent = currentComponent.getParent();
      if (parentComponent instanceof IvyCompositeComponent)
      {
        return Optional.of((IvyCompositeComponent)parentComponent);
      }
      // Fallback: the composite component may be stored in the transient state of the component
      final UIComponent compositeComponent = (UIComponent)currentComponent.getTransientStateHelper()
          .getTransient(COMPOSITE_COMPONENT_OF_COMPONENT);
      return getIvyCompositeComponent(compositeComponent);
    }
    return Optional.empty();
  }

  private static Optional<IvyCompositeComponent> getIvyCompositeComponent(UIComponent component)
  {
    // Walks up the parent chain until it finds an IvyCompositeComponent or reaches a null parent.
    while (component != null)
    {
      if (component instanceof IvyCompositeComponent)
      {
        return Optional.of((IvyCompositeComponent)component);
      }
      component = component.getParent();
    }
    return Optional.empty();
  }

  /**
   * @param rootDialogRuntime
   * @param compositeComponentId
   * @return the embedded dialog runtime if currently rendered the composite embedded in an dialog
   */
  private static DialogRuntime getComponentDialogRuntime(DialogRuntime rootDialogRuntime,
          String compositeComponentId)
  {
    if (rootDialogRuntime == null)
    {
      return null;
    }
    String instanceId = getEmbeddedRuntimeDialogId(rootDialogRuntime, compositeComponentId);
    return rootDialogRuntime.getEmbeddedDialogRuntime(instanceId);
  }

  /**
   * @param rootDialogRuntime
   * @param ivyComponent
   * @return the embedded dialog runtime if currently rendered the composite embedded in an dialog
   */
  private static DialogRuntime getComponentDialogRuntime(DialogRuntime rootDialogRuntime,
          IvyCompositeComponent ivyComponent)
  {
    if (rootDialogRuntime == null)
    {
      return null;
    }
    String instanceId = getEmbeddedRuntimeDialogId(rootDialogRuntime, ivyComponent);
    return rootDialogRuntime.getEmbeddedDialogRuntime(instanceId);
  }

  /**
   * @param rootDialogRuntime
   * @param ivyComponent
   * @return the newly created embedded dialog runtime of the composite
   */
  private static DialogRuntime createComponentDialogRuntime(DialogRuntime rootDialogRuntime,
          IvyCompositeComponent ivyComponent)
  {
    // Uses the same id scheme as the lookup methods, derived from the root's instance id and the
    // composite id.
    String instanceId = getEmbeddedRuntimeDialogId(rootDialogRuntime, ivyComponent);
    DialogRuntimeManager runtimeManager = DialogRuntimeManager.getInstance();
    String dialogId = ivyComponent.getDialogId();
    IProcessModelVersion pmv = rootDialogRuntime.getPmv();
    // The embedded dialog is resolved in the root's process model version by the dialog id
    // configured on the composite.
    IUserDialog embeddedUserDialog = DialogRuntimeManager.getUserDialog(pmv, dialogId);
    DialogRuntime embeddedDialogRuntime =
            runtimeManager.createEmbeddedDialogRuntime(rootDialogRuntime, embeddedUserDialog, instanceId);
    // The start method is chosen by the name set on the composite; its signature is stored on the
    // runtime even during a view restore.
    IUdMethodDesc startMethodDescription =
            UserDialogUtil.getStartMethodDescriptionByName(embeddedUserDialog, ivyComponent.getStartMethodName());
    MethodSignature startMethodSignature = startMethodDescription.getMethodSignature();
    embeddedDialogRuntime.setStartMethod(startMethodSignature.getSignature());
    // While a view is being restored the start method is not called, so the runtime is only
    // registered and configured.
    if (!IvyViewHandler.isRestoringView(FacesContext.getCurrentInstance()))
    {
      // Start parameters begin as defaults of the method's input tuple type; the composite then
      // fills in its own values before the call.
      Tuple startParameters = getStartMethodParamTuple(rootDialogRuntime.getIvyProject(), startMethodDescription);
      ivyComponent.populateStartParameter(startParameters);
      embeddedDialogRuntime.callStartMethod(startParameters);
    }
    return embeddedDialogRuntime;
  }

  private static String getEmbeddedRuntimeDialogId(DialogRuntime rootDialogRuntime, IvyCompositeComponent ivyComponent)
  {
    return getEmbeddedRuntimeDialogId(rootDialogRuntime, ivyComponent.getCompositeComponentId());
  }

  private static String getEmbeddedRuntimeDialogId(DialogRuntime rootDialogRuntime, String ivyCompositeComponentId)
  {
    // Example: root instance id "r7" and composite id "cc1" give the embedded id "r7_cc1".
    return rootDialogRuntime.getInstanceId() + "_" + ivyCompositeComponentId;
  }

  private static Tuple getStartMethodParamTuple(IIvyProject ivyProject, IUdMethodDesc methodDesc)
  {
    // The input meta type tuple is derived through the thread-local class repository of the
    // project's IvyScript engine.
    IIvyScriptClassRepository classRepository = IProjectDataClassManager.of(ivyProject.project())
            .getIvyScriptEngine()
            .getClassRepository()
            .getThreadLocalClassRepository();
    MetaType.MetaTypeTuple tupleType = UdMethodDescUtil.getInputMetaTypeTuple(classRepository, methodDesc);
    return Tuple.createDefault(tupleType);
  }

  /**
   * @return the view resources folder of the current dialog or null if there is no current dialog
   */
  public static IFolder getCurrentDialogViewResourcesFolder()
  {
    // Null when no runtime is current, which includes the case of no FacesContext at all.
    DialogRuntime dialogRuntime = getCurrentDialogRuntime();
    if (dialogRuntime == null)
    {
      return null;
    }
    return JsfResourceUtil.getViewResourcesFolder(dialogRuntime.getDialogConfig());
  }
}
