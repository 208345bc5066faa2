/*
 * Supplies the implicit variables that every page can use in EL without declaring them: twelve Ivy
 * runtime beans and twenty standard Jakarta Faces implicit objects. Each variable name is paired
 * with a JavaClassName. When get is called, that name is turned into an ElType through the
 * TypeRepository, so each ManagedBean carries a type the validator can inspect. get joins the Ivy
 * list and the Faces list into one unmodifiable list.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ManagedBean;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import jakarta.faces.application.ResourceHandler;
import jakarta.faces.component.UIComponent;
import jakarta.faces.component.UIViewRoot;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.faces.context.Flash;
import jakarta.faces.flow.Flow;

import java.util.ArrayList;
import java.util.List;

public class GlobalManagedBeansSupplier implements ElContextBuilder.ManagedBeansSupplier {

  /**
   * Ivy beans are named by fully qualified class name strings, so resolving them depends entirely
   * on what the TypeRepository can find under that name.
   */
  private static final JavaClassName IVY_JSF = JavaClassName.of("ch.veltavan.ivy.jsf.environment.IvyJsf");
  private static final JavaClassName IVY_DYNAMIC_DIALOG = JavaClassName.of("ch.veltavan.ivy.jsf.primefaces.dialog.IvyDynamicDialog");
  private static final JavaClassName IVY_FORM_DATA_TABLE_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.primefaces.table.IvyFormDataTableBean");
  private static final JavaClassName IVY_FORM_DIALOG_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.primefaces.table.IvyFormDialogBean");
  private static final JavaClassName IVY_FREYA_THEME = JavaClassName.of("ch.veltavan.ivy.jsf.primefaces.theme.IvyFreyaTheme");
  private static final JavaClassName IVY_PRIMEFACES_THEME_RESOLVER = JavaClassName.of("ch.veltavan.ivy.jsf.primefaces.theme.IvyPrimefacesThemeResolver");
  private static final JavaClassName ENGINE_UNAVAILABLE_PAGE_M_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.error.EngineUnvailablePageMBean");
  private static final JavaClassName ERROR_PAGE_M_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.error.ErrorPageMBean");
  private static final JavaClassName ADVISOR_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.info.AdvisorBean");
  private static final JavaClassName AUTO_DIALOG_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.wf.AutoDialogBean");
  private static final JavaClassName REDIRECT_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.wf.RedirectBean");
  private static final JavaClassName WORKFLOW_BEAN = JavaClassName.of("ch.veltavan.ivy.jsf.bean.wf.WorkflowBean");

  /**
   * Faces classes come from Class literals of the imported jakarta.faces types, so these names
   * follow the API the code compiles against.
   */
  private static final JavaClassName FACES_CONTEXT = JavaClassName.ofClass(FacesContext.class);
  private static final JavaClassName EXTERNAL_CONTEXT = JavaClassName.ofClass(ExternalContext.class);
  private static final JavaClassName UI_COMPONENT= JavaClassName.ofClass(UIComponent.class);
  private static final JavaClassName FLASH = JavaClassName.ofClass(Flash.class);
  private static final JavaClassName FLOW = JavaClassName.ofClass(Flow.class);
  private static final JavaClassName RESOURCE_HANDLER = JavaClassName.ofClass(ResourceHandler.class);
  private static final JavaClassName UI_VIEW_ROOT= JavaClassName.ofClass(UIViewRoot.class);

  /**
   * Used only while building each bean, to turn a class name into its ElType.
   */
  private final TypeRepository types;

  public GlobalManagedBeansSupplier(TypeRepository types) {
    this.types = types;
  }

  @Override
  public List<ManagedBean> get() {
    var mbs = new ArrayList<>(ivy());
    mbs.addAll(jsf());
    return List.copyOf(mbs);
  }

  private List<ManagedBean> ivy() {
    return List.of(
            managedBean("ivy", IVY_JSF),
            managedBean("ivyDynamicDialog", IVY_DYNAMIC_DIALOG),
            managedBean("ivyFormDataTableBean", IVY_FORM_DATA_TABLE_BEAN),
            managedBean("ivyFormDialogBean", IVY_FORM_DIALOG_BEAN),
            managedBean("ivyFreyaTheme", IVY_FREYA_THEME),
            managedBean("ivyPrimefacesThemeResolver", IVY_PRIMEFACES_THEME_RESOLVER),
            managedBean("unavailablePage", ENGINE_UNAVAILABLE_PAGE_M_BEAN),
            managedBean("errorPage", ERROR_PAGE_M_BEAN),
            managedBean("ivyAdvisor", ADVISOR_BEAN),
            managedBean("autoDialogBean", AUTO_DIALOG_BEAN),
            managedBean("redirectBean", REDIRECT_BEAN),
            managedBean("ivyWorkflowView", WORKFLOW_BEAN));
  }

  /**
   * Scope and request-data objects such as applicationScope, header or param are typed only as
   * Map, and application, request and session only as Object. EL checks on them therefore see no
   * more members than those types offer.
   */
  private List<ManagedBean> jsf() {
    return List.of(
            managedBean("facesContext", FACES_CONTEXT),
            managedBean("externalContext", EXTERNAL_CONTEXT),
            managedBean("application", JavaClassName.OBJECT),
            managedBean("applicationScope", JavaClassName.MAP),
            managedBean("cookie", JavaClassName.MAP),
            managedBean("component", UI_COMPONENT),
            managedBean("flash", FLASH),
            managedBean("flow", FLOW),
            managedBean("header", JavaClassName.MAP),
            managedBean("headerValues", JavaClassName.MAP),
            managedBean("initParam", JavaClassName.MAP),
            managedBean("param", JavaClassName.MAP),
            managedBean("paramValues", JavaClassName.MAP),
            managedBean("request", JavaClassName.OBJECT),
            managedBean("requestScope", JavaClassName.MAP),
            managedBean("resource", RESOURCE_HANDLER),
            managedBean("session", JavaClassName.OBJECT),
            managedBean("sessionScope", JavaClassName.MAP),
            managedBean("view", UI_VIEW_ROOT),
            managedBean("viewScope", JavaClassName.MAP));
  }

  /**
   * The message template goes to getOrThrow for a class the repository cannot supply. All beans
   * are built eagerly in one get call, so if getOrThrow throws for one class, get returns no list
   * at all. The third argument is true for every global bean.
   */
  private ManagedBean managedBean(String name, JavaClassName className) {
    return new ManagedBean(name, types.getOrThrow(className,
            "Cannot load class %s of a global JSF managed bean"), true);
  }

}
