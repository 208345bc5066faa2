/*
 * Exposes the process's "view allowed" permission as a checkbox model. Reads and writes go
 * straight to the process's ProcessPermissions, and the default value comes from
 * DefaultProcessPermissions for the process kind. bindTo attaches the model to the composite's
 * check button.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.permissions;

import ch.veltavan.ivy.process.config.element.process.PermissionConfigurator;
import ch.veltavan.ivy.process.model.permission.DefaultProcessPermissions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ProcessPermissionUiModel
{
  private final PermissionConfigurator configurator;
  private final ch.veltavan.ivy.process.model.Process proc;
  public final UiCheckboxModel allowed;

  /**
   * Expects the parent's configurator to be set already, and registers the checkbox model as a
   * child of the parent's tab.
   */
  public ProcessPermissionUiModel(ProcessPermissionsUiTabModel parent)
  {
    this.configurator = parent.configurator;
    this.proc = configurator.getElement();
    this.allowed = createIsAllowed();
    parent.getTab().addChild(allowed);
  }

  public ProcessPermissionUiModel bindTo(ProcessPermissionsComposite ui)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(allowed).to(ui.allowed);
    return this;
  }

  private UiCheckboxModel createIsAllowed()
  {
    Supplier<Boolean> get = () -> proc.getPermissions().isViewAllowed();
    // Every toggle replaces the process's permissions with the result of setViewAllowed applied to
    // the current ones.
    Consumer<Boolean> set = allow -> modify(perm -> perm.setViewAllowed(allow));
    return new IvyUiModelFactory()
            .checkbox(get,set)
            .withDefaultValue(DefaultProcessPermissions.viewAllowed(proc.getKind()));
  }

  /**
   * Reads the current permissions and lets the modifier produce the value to store. That return
   * value is written back with setPermissions and replaces the old permissions.
   */
  private void modify(UnaryOperator<ProcessPermissions> modifier)
  {
    var perms = proc.getPermissions();
    proc.setPermissions(modifier.apply(perms));
  }

}
