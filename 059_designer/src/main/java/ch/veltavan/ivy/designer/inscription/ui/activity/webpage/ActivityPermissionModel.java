/*
 * Holds the combo models for the responsible role and the violation error of a protected activity.
 * The constructor creates both from the configurator, registers them with the given tab, and
 * validates each with a ProtectedElementValidator. bindTo later connects the combos to the widgets
 * of a RequestPermissionComposite. Role changes are written by replacing the element's required
 * permissions.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.StaticExceptionModelFactory;
import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.webpage.ProtectedActivityConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedActivity;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The permission model for {@link ProtectedActivity}.
 */
public class ActivityPermissionModel
{
  private final UiComboModel<String> roles;
  private final UiComboModel<IgnoreableExceptionConfig> errors;

  private IvyUiModelFactory create = new IvyUiModelFactory();
  /**
   * Builds a new ProtectedElementValidator for each validation context; both combos share it.
   */
  private final UiModelValidation<ProtectedElementValidator> validator;
  private ProtectedActivity config;
  private ProtectedActivityConfigurator configurator;

  public ActivityPermissionModel(ProtectedActivityConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    // The element is fetched once, and modify writes the permissions through this reference.
    config = configurator.getElement();

    validator = new UiModelValidation<>(ctx -> new ProtectedElementValidator(configurator, ctx));
    roles = createRolesModel();
    errors = createErrorsModel();

    tab
      .addChild(roles)
      .addChild(errors);
  }

  public void bindTo(RequestPermissionComposite composite)
  {
    // Each call creates its own binder, which links the roles combo and the violation error widget
    // of the given composite.
    var binder = new IvySwtBinder();
    binder.bind(roles).to(composite.rolesCombo);
    binder.bind(errors).to(composite.violationError);
  }

  /**
   * Can be used to decide if an expander around this composite should be expanded.
   * @return is the current configuration the default?
   */
  public boolean isDefault()
  {
    // Returns true only when the role is "Everybody" and the error selection has no target and is
    // not ignored. For example, role "Admin" gives false, and WebPageTab then expands the
    // Responsible section.
    if ("Everybody".equals(roles.getSelection()) &&
        errors.getSelection().getTarget() == null && !errors.getSelection().isIgnored())
    {
      return true;
    }
    return false;
  }

  private UiComboModel<String> createRolesModel()
  {
    // The role is read from the configurator's permissions, but writes go through modify on the
    // element's required permissions.
    Supplier<String> getter = () -> configurator.getPermissions().getRole();
    Consumer<String> setter = role -> modify(perms -> perms.setRole(role));
    Supplier<ValidationState> validate = () -> validator.validateWith(ProtectedElementValidator::validateRole);

    // The offered choices are the project roles that the configurator supplies.
    return (UiComboModel<String>) create.combo(getter, setter, configurator.getProjectRoles())
      .withValidator(validate);
  }

  private UiComboModel<IgnoreableExceptionConfig> createErrorsModel()
  {
    Supplier<ValidationState> validate = () -> validator
      .validateWith(ProtectedElementValidator::validateErrorViolation);

    // The choices and the binding come from StaticExceptionModelFactory, built from the
    // configurator's exception. Only the validator is added here.
    return (UiComboModel<IgnoreableExceptionConfig>) StaticExceptionModelFactory
      .create(configurator.getException())
      .withValidator(validate);
  }

  /**
   * Applies the operator to the current permissions and stores its result. This way,
   * AccessPermissions setters that return a new value still take effect.
   */
  private void modify(UnaryOperator<AccessPermissions> modify)
  {
    var current = config.getRequiredPermissions();
    config.setRequiredPermissions(modify.apply(current));
  }
}
