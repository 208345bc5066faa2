/*
 * Connects the permission settings of a protected start to UI models: a checkbox for anonymous
 * access, a role combo and a violation error combo. The constructor reads the element from the
 * configurator, builds the three models and registers them with the tab. bindTo then attaches them
 * to a RequestPermissionComposite. Writes to the permissions go through modify, which reads the
 * current permissions, applies a change and stores the result on the element.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.protect;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.StaticExceptionModelFactory;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class RequestPermissionModel
{

  public final UiCheckboxModel allowAnonymous;
  private final UiComboModel<String> roles;
  private final UiComboModel<IgnoreableExceptionConfig> errors;
  private final UiModelValidation<ProtectedElementValidator> validator;
  
  private IvyUiModelFactory create = new IvyUiModelFactory();

  private ProtectedStart config;
  private ProtectedStartConfigurator configurator;

  public RequestPermissionModel(ProtectedStartConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    this.config = configurator.getElement();
    // Each validation run builds a ProtectedElementValidator on the configurator, and the roles
    // and errors models each pass one of its validation methods.
    this.validator = new UiModelValidation<>(result ->
      new ProtectedElementValidator(configurator, result));
    
    // The order matters: the roles model depends on allowAnonymous, so the checkbox model must
    // exist first.
    this.allowAnonymous = createAnonymousModel();
    this.roles = createRolesModel();
    this.errors = createErrorsModel();
    
    tab.addChild(allowAnonymous)
        .addChild(roles)
        .addChild(errors);
  }

  public void bindTo(RequestPermissionComposite composite)
  {
    var binder = new IvySwtBinder();
    binder.bind(allowAnonymous).to(composite.allowAnonymous);
    binder.bind(roles).to(composite.rolesCombo);
    binder.bind(errors).to(composite.violationError);
  }
  
  /**
   * True only when all four conditions hold: the checkbox is at its default (checked), the role is
   * "Everybody", and the chosen error has no target and is not ignored. RequestTab uses this to
   * decide whether the section starts collapsed.
   */
  public boolean isDefault()
  {
     if (allowAnonymous.isDefault() 
        && ("Everybody".equals(roles.getSelection())) 
        && (errors.getSelection().getTarget() == null) && (!errors.getSelection().isIgnored()))
    {
      return true;
    } 
    return false; 
  }
  
  private UiCheckboxModel createAnonymousModel()
  {
    // The checkbox is the inverse of onlyWorkflowUsers: checking it stores onlyWorkflowUsers
    // false, which allows anonymous callers, and unchecking it stores true.
    Supplier<Boolean> get = () -> !config.getRequiredPermissions().onlyWorkflowUsers();
    Consumer<Boolean> set = allow -> modify(perms -> perms.setOnlyWorkflowUsers(!allow));
    return create.checkbox(get, set)
            .withDefaultValue(Boolean.TRUE);
  }
  
  private UiComboModel<String> createRolesModel()
  {
    Supplier<String> get = () -> configurator.getPermissions().getRole();
    Consumer<String> set = role-> modify(perms -> perms.setRole(role));
    Supplier<ValidationState> validate = () -> validator.validateWith(ProtectedElementValidator::validateRole);  
    // The role combo is enabled only while onlyWorkflowUsers is true, that is, while anonymous
    // access is off. It is refreshed whenever the anonymous checkbox changes.
    return create.combo(get, set, configurator.getProjectRoles())
            .withValidator(validate)
            .dependsOnValueOf(allowAnonymous)
            .withEnabler( () -> config.getRequiredPermissions().onlyWorkflowUsers());
  }
  
  private UiComboModel<IgnoreableExceptionConfig> createErrorsModel()
  {
    Supplier<ValidationState> validate = () -> validator.validateWith(ProtectedElementValidator::validateErrorViolation);
    return StaticExceptionModelFactory
            .create(configurator.getException())
            .withValidator(validate);
  }
  
  /**
   * The operator's return value, not the object passed in, is what gets stored, so an operator
   * must return the permissions that should be kept.
   */
  private void modify(UnaryOperator<StartAccessPermissions> modify)
  {
    StartAccessPermissions current = config.getRequiredPermissions();
    config.setRequiredPermissions(modify.apply(current));
  }
}
