package ch.veltavan.ivy.page.engine.jsp;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.environment.EnvironmentNotAvailableException;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.log.Logger;

/**
 * Subclasses the {@link Ivy} class for use in JSP pages.
 */
@PublicAPI
public class IvyJSP extends Ivy {

  /**
   * Static fields initialize when the class loads, so cmsProxy is already set when this instance
   * field is assigned, even though it is declared below.
   */
  public final IContentManagementSystem cms = cmsProxy;

  private static final IContentManagementSystem cmsProxy =
          createProxy(IContentManagementSystem.class, IvyJSP::cms);

  @PublicAPI
  public IvyJSP()
  {
    // nothing to do
  }

  /**
   * Overrides internal {@link Ivy} version
   *
   * @return Instance of {@link JspCms} instaed of {@link ch.veltavan.ivy.cm.ContentManagementSystem}
   * @throws EnvironmentNotAvailableException if no ivy environment was found
   */
  public static IContentManagementSystem cms() throws EnvironmentNotAvailableException {
    // A new wrapper is created on every call. Its co() results get embedded macros expanded
    // against the current request.
    return new JspCms(Ivy.cms());
  }

  /**
   * Delegates to the internal {@link Ivy} version
   *
   * @return the {@link ContentManagement} of {@link Ivy}
   * @throws EnvironmentNotAvailableException if no ivy environment was found
   */
  @PublicAPI
  public static ContentManagement cm() throws EnvironmentNotAvailableException {
    return Ivy.cm();
  }

  /**
   * Macros in JSP should print an error into the page rather then overriding the page.
   * So catch the exception and print the message to the page directly.
   */
  public static String expand(String text) {
    // Every failure, including a missing request or a request that does not implement
    // IIvyScriptContextRequest, is turned into the returned text.
    try {
      IEmbeddedScriptExpander scriptExpander = EmbeddedScriptExpanderFactory.createExpander();
      IProcessModelVersionRequest request = request();
      return scriptExpander.expandEmbeddedScripts(text,
              ((IIvyScriptContextRequest) request).getContext(null),
              toEngine(request()), 50);
    } catch (Exception ex) {
      return ex.getLocalizedMessage();
    }
  }

  /**
   * Evaluates the provided IvyScript expression and returns the result. In case of an
   * exception the exception is caught, logged and null is returned.
   * An {@link IllegalStateException} is thrown when this {@link IvyJSP} object does not contain a request object.
   *
   * @param expression the IvyScript expression to evaluate
   * @return the result of the expression evaluation, null in case of an error
   */
  public static Object evaluate(String expression) {
    Object obj;
    IProcessModelVersionRequest pmvRequest = request();
    // This check sits outside the try, so a missing request is thrown to the caller instead of
    // being logged and turned into null.
    if (pmvRequest==null) {
      throw new IllegalStateException("No request is set on this IvyJSP instance");
    }
    try {
       return toEngine(pmvRequest).execute(expression, ((IIvyScriptContextRequest) pmvRequest).getContext(null));
    }
    catch (Exception ex) {
      // The HTML runtime log is resolved from request(), which the check above has already shown
      // to be non-null.
      getHtmlRuntimeLog().error("Could not evaluate the condition ''{0}''", ex, expression);
      obj = null;
    }
    return obj;
  }

  /**
   * Evaluates the provided IvyScript expression and returns the result. In case of an
   * exception or if the expression is not a boolean we log an error and return false.
   * An {@link IllegalStateException} is thrown when this {@link IvyJSP} object does not contain a request object.
   *
   * @param expression the IvyScript expression to evaluate
   * @return the result of the expression evaluation, false in case of an error
   */
  public static boolean evaluateCondition(String expression) {
    IProcessModelVersionRequest pmvRequest = request();
    // As in evaluate, a missing request throws rather than returning false.
    if (pmvRequest == null) {
      throw new IllegalStateException("No request is set on this IvyJSP instance");
    }
    Object obj = null;
    try {
       obj = toEngine(pmvRequest).execute(expression, ((IIvyScriptContextRequest) pmvRequest).getContext(null));
      // A non-Boolean result fails this cast and is logged with its actual class. A null result
      // passes the cast but fails on unboxing with a NullPointerException, so it lands in the
      // generic catch and returns false.
      return (Boolean) obj;
    } catch (ClassCastException ex) {
      getHtmlRuntimeLog().error("The condition ''{0}'' evaluates to a ''{1}'' instead of a Boolean", ex,
              expression, obj!=null?obj.getClass():"NULL");
      return false;
    } catch (Exception ex) {
      getHtmlRuntimeLog().error("Could not evaluate the condition ''{0}''", ex, expression);
      return false;
    }
  }


  private static IIvyScriptEngine toEngine(IProcessModelVersionRequest request) {
    return IvyScriptEngineMapper.from(request.project());
  }

  /**
   * Relies on request() being non-null. Callers only reach it after checking that.
   */
  private static final Logger getHtmlRuntimeLog() {
    return request().getRuntimeLog(RuntimeLogCategory.HTML);
  }

}
