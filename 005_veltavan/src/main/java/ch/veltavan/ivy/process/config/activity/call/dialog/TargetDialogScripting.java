/*
 * Supplies, for a dialog-calling process element, the input and result tuple variables of the user
 * dialog start method it targets, each as a list holding one variable or none. Both suppliers read
 * the element's current target dialog each time they are called and resolve it through a
 * per-instance cache. The dialog lookup in the project and the start-method search therefore run
 * once per distinct target. A target whose dialog or start method cannot be found yields an empty
 * list.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.UdMethodDescUtil;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class TargetDialogScripting
{

  private final AbstractProxyElementConfigurator<? extends DialogCaller> parent;
  /**
   * Empty Optionals are stored too, so a target that could not be resolved is not searched again
   * under the same key.
   */
  private final Map<UserDialogStart, Optional<StartMethod>> methodCache = new HashMap<>();

  public TargetDialogScripting(AbstractProxyElementConfigurator<? extends DialogCaller> parent)
  {
    this.parent = parent;
  }
  
  public Supplier<List<Variable>> getParamSupplier()
  {
    // The lambda is evaluated at each get, so it reflects the target dialog set at that moment,
    // not when the supplier was created.
    return () -> asList(getDialogParamVariable());
  }
  
  private Optional<Variable> getDialogParamVariable()
  {
    return getTargetDialogMethod()
            .map(startMethod ->
            {
              return UdMethodDescUtil.getInputTupleVariable(parent.getIvyScriptClassRepository(),
                      startMethod.dialog, startMethod.method);
            });
  }

  public Supplier<List<Variable>> getResultSupplier()
  {
    return () -> asList(getDialogResultVariable());
  }

  private Optional<Variable> getDialogResultVariable()
  {
    return getTargetDialogMethod()
            .map(startMethod ->
            {
              return UdMethodDescUtil.getResultTupleVariable(parent.getIvyScriptClassRepository(), 
                      startMethod.dialog, startMethod.method);
            });
  }

  /**
   * Turns a missing variable into an empty list rather than a list holding null.
   */
  private static List<Variable> asList(Optional<Variable> variable)
  {
    return variable
            .map(Collections::singletonList)
            .orElse(Collections.emptyList());
  }
  
  private Optional<StartMethod> getTargetDialogMethod()
  {
    UserDialogStart targetDialog = parent.processElement.getTargetDialog();
    // A changed target becomes a new key; entries for earlier targets stay in the map.
    return methodCache.computeIfAbsent(targetDialog, this::findTargetDialogMethod);
  }

  private Optional<StartMethod> findTargetDialogMethod(UserDialogStart targetDialog)
  {
    return DialogTargetFinder
            .findUserDialog(targetDialog.getId(), parent.project)
            .flatMap(dialog ->
            {
              // Start methods are matched on call signature ignoring the return type; if several
              // match, findAny may return any of them.
              return dialog.getStartMethods().stream()
                      .filter(startMethod -> targetDialog.getStartMethod()
                              .equalsIgnoreReturn(startMethod.getCallSignature()))
                      .map(startMethod -> new StartMethod(dialog, startMethod))
                      .findAny();
            });
  }

  /**
   * Carries the resolved dialog together with its matching start method, since UdMethodDescUtil
   * needs both.
   */
  private final static class StartMethod
  {
    private final IUserDialog dialog;
    private final IUdMethodDesc method;

    private StartMethod(IUserDialog dialog, IUdMethodDesc method)
    {
      this.dialog = dialog;
      this.method = method;
    }

    @Override
    public int hashCode()
    {
      // Hashes the same two fields that equals compares, keeping the two consistent.
      return Objects.hash(dialog, method);
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      StartMethod other = (StartMethod) obj;
      if (Objects.equals(this.dialog, other.dialog)
              && Objects.equals(this.method, other.method))
      {
        return true;
      }
      return false;
    }

  }
}
