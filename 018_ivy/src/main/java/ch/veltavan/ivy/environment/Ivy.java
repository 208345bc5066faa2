package ch.veltavan.ivy.environment;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.data.cache.IDataCacheContext;
import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.request.HttpServletRequestContext;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.rest.client.IRestClientContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISecurity;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.ILogger;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * This object represents the most important context informations of your ivy application. 
 * 
 * <p>
 * Its public fields are proxies that forward every call to the environment
 * of the current thread. If the needed environment is missing, an
 * {@link EnvironmentNotAvailableException} is thrown.
 * </p>
 */
@PublicAPI
public class Ivy
{
  // public interface of object ivy
  @PublicAPI
  public final IDefaultBusinessCalendar cal = Ivy.calProxy;
  @PublicAPI
  public final IProcessModelVersionRequest request = Ivy.requestProxy;
  @PublicAPI
  public final IResponse response = Ivy.responseProxy;
  @PublicAPI
  public final IWorkflowContext wf = Ivy.wfProxy;
  @PublicAPI
  public final IWorkflowSession session = Ivy.sessionProxy;
  @PublicAPI
  public final ICase wfCase = Ivy.wfCaseProxy;
  @PublicAPI
  public final ITask wfTask = Ivy.wfTaskProxy;
  @PublicAPI
  public final ISecurity security = Ivy.securityProxy;
  @PublicAPI
  public final IContentManagementSystem cms = Ivy.cmsProxy;
  @PublicAPI
  public final ContentManagement cm = Ivy.cmProxy;
  @PublicAPI
  public final IHtmlDialogContext html = Ivy.htmlProxy;
  @PublicAPI
  public final ILogger log = Ivy.logProxy;
  @PublicAPI
  public final IExtensions extensions = Ivy.extensionsProxy;
  @PublicAPI
  public final IDataCacheContext datacache = Ivy.datacacheProxy;
  @PublicAPI
  public final IPersistenceContext persistence = Ivy.persistenceProxy;
  @PublicAPI
  public final IGlobalVariableContext var = Ivy.varProxy;
  @PublicAPI
  public final IRestClientContext rest = Ivy.restProxy;
  @PublicAPI
  public final BusinessDataRepository repo = Ivy.repoProxy;

  // internal stuff : proxy of methods for object Ivy
  private static final IDefaultBusinessCalendar calProxy = createProxy(IDefaultBusinessCalendar.class, Ivy::cal);
  /**
   * Every proxy calls its supplier on each method call, so the target is looked up afresh in the
   * current thread's environment and never cached in the field.
   */
  private static final IProcessModelVersionRequest requestProxy = createProxy(IProcessModelVersionRequest.class,
          Ivy::request);
  private static final IResponse responseProxy = createProxy(IResponse.class, Ivy::response);
  private static final IWorkflowContext wfProxy = createProxy(IWorkflowContext.class, Ivy::wf);
  /**
   * This proxy implements ISecurityContext, which createProxy's bound requires to be a subtype of
   * the ISecurity field type.
   */
  private static final ISecurity securityProxy = createProxy(ISecurityContext.class, Ivy::security);
  private static final IWorkflowSession sessionProxy = createProxy(IWorkflowSession.class, Ivy::session);
  private static final ICase wfCaseProxy = createProxy(ICase.class, Ivy::wfCase);
  private static final ITask wfTaskProxy = createProxy(ITask.class, Ivy::wfTask);
  private static final IContentManagementSystem cmsProxy = createProxy(IContentManagementSystem.class, Ivy::cms);
  private static final ContentManagement cmProxy = createProxy(ContentManagement.class, Ivy::cm);
  private static final IHtmlDialogContext htmlProxy = createProxy(IHtmlDialogContext.class, Ivy::html);
  private static final ILogger logProxy = createProxy(ILogger.class, Ivy::log);
  private static final IExtensions extensionsProxy = createProxy(IExtensions.class, Ivy::extensions);
  private static final IDataCacheContext datacacheProxy = createProxy(IDataCacheContext.class, Ivy::datacache);
  private static final IPersistenceContext persistenceProxy = createProxy(IPersistenceContext.class,
          Ivy::persistence);
  private static final IGlobalVariableContext varProxy = createProxy(IGlobalVariableContext.class, Ivy::var);
  private static final IRestClientContext restProxy = createProxy(IRestClientContext.class, Ivy::rest);
  private static final BusinessDataRepository repoProxy = createProxy(BusinessDataRepository.class, Ivy::repo);

  /**
   * Name under which the ivy object is stored in the IvyScript context, read by getIvy.
   */
  private static final String IVY = IvyScriptProcessVariables.IVY.getVariableName();
  private static final Logger LOGGER = Logger.getClassLogger(Ivy.class);
  /**
   * Must stay below the proxy fields: static initializers run in textual order, and the instance
   * fields copy the proxies, which would still be null if this came first.
   */
  private static final Ivy singleton = new Ivy();

  /**
   * Protected so subclasses are possible; getInstance still hands out the one shared instance.
   */
  protected Ivy()
  {}

  /**
   * Gives access to the fixed instance object Ivy
   * 
   * @return the singleton instance
   */
  @PublicAPI
  public static Ivy getInstance()
  {
    return singleton;
  }

  /**
   * Helper method. The public field {@link Ivy#cal} forwards its calls to this method.
   * 
   * @return the current default business calendar
   */
  @PublicAPI
  public static IDefaultBusinessCalendar cal()
  {
    // Unlike most helpers, this returns current() unchecked, so a missing calendar raises no
    // EnvironmentNotAvailableException here.
    return IDefaultBusinessCalendar.current();
  }

  /**
   * Helper method. The public field {@link Ivy#request} forwards its calls to this method.
   */
  @PublicAPI
  public static IProcessModelVersionRequest request()
  {
    // Each helper names the lowest scope whose absence makes the lookup fail; requests need
    // REQUEST scope.
    return assertEnvironmentAvailable(IProcessModelVersionRequest.current(), EnvironmentNotAvailableException.Scope.REQUEST);
  }

  /**
   * Helper method. The public field {@link Ivy#response} forwards its calls to this method.
   */
  @PublicAPI
  public static IResponse response()
  {
    return assertEnvironmentAvailable(IResponse.current(), EnvironmentNotAvailableException.Scope.RESPONSE);
  }

  /**
   * Helper method. The public field {@link Ivy#persistence} forwards its calls to this method.
   */
  @PublicAPI
  public static IPersistenceContext persistence()
  {
    // Persistence is per process model version, so that scope is reported when it is missing.
    return assertEnvironmentAvailable(IPersistenceContext.current(), EnvironmentNotAvailableException.Scope.PROCESS_MODEL_VERSION);
  }

  /**
   * Helper method. The public field {@link Ivy#var} forwards its calls to this method.
   */
  @PublicAPI
  public static IGlobalVariableContext var()
  {
    return assertEnvironmentAvailable(IGlobalVariableContext.current(), EnvironmentNotAvailableException.Scope.APPLICATION);
  }

  /**
   * Helper method. The public field {@link Ivy#rest} forwards its calls to this method.
   */
  @PublicAPI
  public static IRestClientContext rest()
  {
    return assertEnvironmentAvailable(IRestClientContext.current(), EnvironmentNotAvailableException.Scope.APPLICATION);
  }

  /**
   * Helper method. The public field {@link Ivy#repo} forwards its calls to this method.
   */
  @PublicAPI
  public static BusinessDataRepository repo()
  {
    // Returned unchecked, like cal and extensions.
    return BusinessDataRepository.current();
  }

  /**
   * Helper method. The public field {@link Ivy#html} forwards its calls to this method.
   */
  @PublicAPI
  public static IHtmlDialogContext html()
  {
    return assertEnvironmentAvailable(IHtmlDialogContext.current(), EnvironmentNotAvailableException.Scope.REQUEST);
  }

  /**
   * Helper method. The public field {@link Ivy#cms} forwards its calls to this method.
   * 
   * @return cms of the PMV
   * @throws EnvironmentNotAvailableException if this method is called outside of a PMV context
   */
  @PublicAPI
  public static IContentManagementSystem cms()
  {
    // The null check runs before the cast, so a missing manager is reported as a missing process
    // model version scope.
    return (IContentManagementSystem) assertEnvironmentAvailable(ContentManagementManager.current(), EnvironmentNotAvailableException.Scope.PROCESS_MODEL_VERSION);
  }

  /**
   * Helper method. The public field {@link Ivy#cm} forwards its calls to this method.
   * 
   * @return cm of the PMV of the current application
   */
  @PublicAPI
  public static ContentManagement cm()
  {
    // The fallbacks below are tried in order: process model version, no HTTP request, error page,
    // jar path.
    var pmvCm = ContentManagement.current();
    if (pmvCm != null)
    {
      return pmvCm;
    }

    var request = HttpServletRequestContext.current();
    if (request == null)
    {
      // Outside any HTTP request this returns a ContentManagement over null instead of throwing.
      return ContentManagement.of((ContentManagementSystem) null);
    }
    var errorPage = request.getAttribute("IVY_ERROR_PAGE");

    // While an error page is rendered, texts come from the system CMS.
    if (errorPage != null)
    {
      ContentManagementSystem systemCms = ContentManagementManager.instance().system();
      return ContentManagement.of(systemCms);
    }
    var path = request.getServletContext().getAttribute("IVY_JAR_PATH");
    if (path != null)
    {
      // The servlet context attribute must hold a Path; any other type fails with
      // ClassCastException here.
      var jarCms = ContentManagementManager.instance().jar(ISecurityContext.current(), (Path) path);
      return ContentManagement.of(jarCms);
    }
    // Reached only for an HTTP request that has neither a process model version, an error page nor
    // a jar path.
    throw new EnvironmentNotAvailableException(EnvironmentNotAvailableException.Scope.PROCESS_MODEL_VERSION);
  }

  /**
   * Helper method. The public field {@link Ivy#session} forwards its calls to this method.
   */
  @PublicAPI
  public static IWorkflowSession session()
  {
    return assertEnvironmentAvailable(IWorkflowSession.current(), EnvironmentNotAvailableException.Scope.SESSION);
  }

  /**
   * Helper method. The public field {@link Ivy#wf} forwards its calls to this method.
   */
  @PublicAPI
  public static IWorkflowContext wf()
  {
    return assertEnvironmentAvailable(IWorkflowContext.current(), EnvironmentNotAvailableException.Scope.APPLICATION);
  }

  /**
   * Helper method. The public field {@link Ivy#security} forwards its calls to this method.
   */
  @PublicAPI
  public static ISecurity security()
  {
    return assertEnvironmentAvailable(ISecurity.current(), EnvironmentNotAvailableException.Scope.APPLICATION);
  }

  /**
   * Helper method. The public field {@link Ivy#wfCase} forwards its calls to this method.
   *
   * @return the Case of the current ivy (process) thread
   * @throws EnvironmentNotAvailableException if no current case exists
   */
  @PublicAPI
  public static ICase wfCase()
  {
    return assertEnvironmentAvailable(ICase.current(), EnvironmentNotAvailableException.Scope.TASK);
  }

  /**
   * Helper method. The public field {@link Ivy#wfTask} forwards its calls to this method.
   *
   * @return the WFTask of the current ivy (process) thread
   */
  @PublicAPI
  public static ITask wfTask()
  {
    return assertEnvironmentAvailable(ITask.current(), EnvironmentNotAvailableException.Scope.TASK);
  }

  /**
   * Helper method. The public field {@link Ivy#log} forwards its calls to this method.
   * 
   * @return the logger of the current ivy process.
   */
  @PublicAPI
  public static Logger log()
  {
    // Needs a process model version; the result is that version's USER runtime log, not a class
    // logger.
    IProcessModelVersion pmv = assertEnvironmentAvailable(IProcessModelVersion.current(), EnvironmentNotAvailableException.Scope.PROCESS_MODEL_VERSION);
    return pmv.getRuntimeLog(RuntimeLogCategory.USER);
  }

  /**
   * Helper method. The public field {@link Ivy#extensions} forwards its calls to this method.
   * 
   * @return current set of extensions 
   */
  @PublicAPI
  public static IExtensions extensions()
  {
    return IExtensions.current();
  }

  /**
   * Helper method. The public field {@link Ivy#datacache} forwards its calls to this method.
   * 
   * @return current session datacache accessor
   */
  @PublicAPI
  public static IDataCacheContext datacache()
  {
    return assertEnvironmentAvailable(IDataCacheContext.current(), EnvironmentNotAvailableException.Scope.SESSION);
  }

  /**
   * Get a member from the <code>ivy</code> object that is stored in the current {@link IIvyScriptContext}
   * <p>
   * The ivy object of the current project and process is used to get the members from
   * </p>
   * 
   * @param memberName the name of the field to access on the java plain old data (POJO) that is defined on the process ivy object
   * @return the field from the <code>ivy</code> object or null if this object does not exist in the current context.
   */
  @SuppressWarnings("unchecked")
  @PublicAPI
  public static <T> T get(String memberName)
  {
    // The unchecked cast is erased, so a wrong T fails with ClassCastException where the caller
    // assigns the result, not here.
    return (T) getEnvironmentData(memberName);
  }

  /**
   * Get a member from the <code>ivy</code> object that is stored in the current {@link IIvyScriptContext}
   * <p>
   * The ivy object of the current project and process is used to get the members from
   * </p>
   * 
   * @param type the type of the field member searched within the <code>ivy</code> object
   * @return the field from the <code>ivy</code> object with the given type or null if this object does not exist in the current context.
   */
  @PublicAPI
  public static <T> T get(Class<T> type)
  {
    // Throws EnvironmentNotAvailableException when there is no current request; null means the ivy
    // object could not be read.
    Tuple ivy = getIvy();
    if (ivy == null)
    {
      return null;
    }
    // Returns the first member, in member order, that is an instance of type; null members never
    // match.
    for (int pos = 0; pos < ivy.getMemberNames().length; pos++)
    {
      Object value = ivy.get(pos);
      if (type.isInstance(value))
      {
        return type.cast(value);
      }
    }
    return null;
  }

  /**
   * Creates a proxy instance for the class <code>type</code> that forwards any method calls
   * to the real object that is returned by the supplier <code>realObjectSupplier</code>.
   * 
   * @param type the interfact that should be implemented by the returned proxy object.
   * @param realObjectSupplier the real object that all method calls should forwarded to.
   * @return the created proxy instance for the given type.
   */
  @SuppressWarnings("unchecked")
  protected static <T> T createProxy(Class<? extends T> type, final Supplier<T> realObjectSupplier)
  {
    // Loaded through Ivy's class loader and implementing only the given interface.
    return (T) Proxy.newProxyInstance(Ivy.class.getClassLoader(), new Class[] {type}, (proxy, method, args) ->
    {
      try
      {
        // An EnvironmentNotAvailableException from the supplier is not an
        // InvocationTargetException, so it passes through unchanged.
        return method.invoke(realObjectSupplier.get(), args);
      }
      catch (InvocationTargetException ex)
      {
        // Rethrowing the cause keeps the target's own exception for callers; otherwise every
        // failure would surface as an UndeclaredThrowableException.
        throw ex.getCause();
      }
    });
  }

  private static Object getEnvironmentData(String memberName)
  {
    Tuple ivy = getIvy();
    try
    {
      // Callers cannot tell an unknown member, which is logged below, from a member whose value is
      // null.
      return ivy == null ? null : ivy.get(memberName);
    }
    catch (NoSuchFieldException ex)
    {
      LOGGER.error("Field with name <{0}> is not defined on 'ivy' environment object", ex, memberName);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not access 'ivy' environment object", ex);
    }
    return null;
  }

  private static Tuple getIvy()
  {
    IRequest currentRequest = IRequest.current();
    if (currentRequest == null)
    {
      // A missing request throws instead of returning null, so get callers see the exception.
      throw new EnvironmentNotAvailableException();
    }
    try
    {
      // Any failure here, including a request that is not an IIvyScriptContextRequest, is logged
      // and yields null.
      IIvyScriptContext ivyScriptContext = ((IIvyScriptContextRequest) currentRequest).getContext(IResponse.current());
      return (Tuple) ivyScriptContext.getObjectOrNull(IVY);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not access 'ivy' environment object", ex);
      return null;
    }
  }

  private static <T> T assertEnvironmentAvailable(T value, EnvironmentNotAvailableException.Scope neededScope)
  {
    if (value == null)
    {
      throw new EnvironmentNotAvailableException(neededScope);
    }
    return value;
  }
}
