package ch.veltavan.ivy.globalvars;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.scripting.IProjectSpecificClass;
import ch.veltavan.ivy.vars.Variables;
import ch.veltavan.ivy.vars.restricted.VariablesImpl;

import java.util.Set;

/**
 * The global variable context that represents an application context that has
 * global variables defined.
 * <p>
 * A Global Variable consists of a key-value pair and are defined application wide. These values
 * are changeable at runtime. Global variables are mainly used for parameterization. The most
 * obvious use case of the Global Variable API is in conjunction with the execution code abstraction
 * (ProcessUrlUtil), where one would like to redirect to a different URL depending on the your
 * environment (e.g. dev or prod).
 *
 */
@PublicAPI
public interface IGlobalVariableContext extends Variables, IProjectSpecificClass
{
  /**
   * Retrieves a set of all global variable names that are defined.
   * <b>Caution</b>: Use this method only for internal reasons. This method should be used for
   * providing code assist. It could come, that the variables are no longer known at compile time in the future.
   * @return a set of Strings, that contain the names of all defined global variables.
   * @deprecated since 9.2
   */
  @Deprecated(since = "9.2", forRemoval = true)
  @PublicAPI
  Set<String> getVariableNames();
  
  /**
   * Retrieve the global variables context for the current application. <b>Caution:</b> for internal usage only,
   * should not used outside of the context of this application.
   * @return the global variable context for the current application. <code>null</code> if no application is set.
   */
  static IGlobalVariableContext current()
  {
    // When no application is current, null is returned rather than an exception, so callers must
    // check the result.
    IApplication app = IApplication.current();
    if (app == null)
    {
      return null;
    }
    // A new wrapper is built on each call and bound to the application current at that moment. A
    // held reference keeps pointing to that application.
    return new VariablesImpl(app);
  }
}
