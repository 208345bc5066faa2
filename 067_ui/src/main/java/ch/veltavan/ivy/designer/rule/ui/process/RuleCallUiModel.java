/*
 * Holds the editable call settings of a rule activity and maps them onto the element's user
 * config. All reads and writes go through a RuleAccess: its getter loads a RuleModel from the user
 * config and its setter stores one back, so each namespace or data-object edit rewrites the stored
 * config. The data object and the attribute action are enabled only once the namespace differs
 * from its default. The data object is also marked as depending on the namespace. Both fields
 * validate through one shared RuleConfigValidator factory.
 */
package ch.veltavan.ivy.designer.rule.ui.process;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleFileWizard;
import ch.veltavan.ivy.designer.ui.attribute.SelectAttributeDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.rule.process.element.RuleModel;
import ch.veltavan.ivy.rule.process.element.RuleResolver;
import ch.veltavan.ivy.rule.process.element.validation.RuleAccess;
import ch.veltavan.ivy.rule.process.element.validation.RuleConfigValidator;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiComboModel;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardDialog;

public class RuleCallUiModel extends UiModel<ThirdPartyProgramInterface, ThirdPartyProgramInterfaceConfigurator>
{
  public final UiComboModel<String> namespace;
  public final UiScriptEditorModel dataObject;
  public final UiActionModel attribute;
  public final UiActionModel createRuleFile;

  private final RuleAccess rule;
  private UiModelValidation<RuleConfigValidator> modelValidation;

  public RuleCallUiModel(ThirdPartyProgramInterfaceConfigurator configurator)
  {
    super(configurator);
    // Created first because the namespace and data-object validators are built from it.
    modelValidation = new UiModelValidation<>(result -> new RuleConfigValidator(configurator, result));
    // Set up before the field models whose getters and setters go through it.
    rule = createRuleAccess();
    namespace = createNamespace();
    // Only the namespace and data-object field models are added to the tab; the two action models
    // are not.
    tab.addChild(namespace);
    createRuleFile = createRuleFileAction();
    // Built after the namespace because it depends on it and its enabler reads it.
    dataObject = createDataObject();
    tab.addChild(dataObject);
    attribute = createAttributeAction();
  }

  private UiComboModel<String> createNamespace()
  {
    // Each read loads a fresh RuleModel from the user config rather than holding a cached copy.
    Supplier<String> getter = () -> rule.get().readNamespace();
    Consumer<String> setter = ns -> rule.modify(ruleModel -> ruleModel.writeNamespace(ns));
    // The options are computed from the project's rule resolver each time the supplier is called.
    Supplier<String[]> supplier = () -> new RuleResolver(configurator.project).findAvailableRulenamespaces();
    return create()
        .combo(getter, setter, supplier)
        .withValidator(modelValidation.createValidatorWith(validator -> validator.validateNamespace()))
        .withDefaultValue("");
  }

  private UiActionModel createRuleFileAction()
  {
    return create()
        .action(this::openRuleFileWizard);
  }

  private void openRuleFileWizard()
  {
    NewIvyRuleFileWizard wizard = new NewIvyRuleFileWizard(IIvyProject.of(IProcessModelVersion.of(this.configurator.project)));
    wizard.init(null, null);
    // The dialog blocks until it is closed. The namespace options are refreshed afterwards so a
    // newly created namespace is in the list before it is selected.
    new WizardDialog(EclipseUiUtil.getShell(), wizard).open();
    namespace.updateFromModel();

    namespace.setSelection(wizard.getCreatedNamespace());
  }

  private UiScriptEditorModel createDataObject()
  {
    Supplier<IvyScriptExpression> getter = () -> rule.get().readDataObject();
    Consumer<IvyScriptExpression> setter = dataScript -> rule.modify(ruleModel -> ruleModel.writeDataObject(dataScript));
    return create()
        .scriptExpressionEditor(getter, setter, configurator.scriptModel)
        .withDefaultValue("in")
        .dependsOnValueOf(namespace)
        .withValidator(modelValidation.createValidatorWith(validator -> validator.validateDataObject()))
        .withEnabler(this::isNamespaceSelected);
  }

  private UiActionModel createAttributeAction()
  {
    return create()
        .action(() -> selectAttribute())
        .withEnabler(this::isNamespaceSelected);
  }

  private void selectAttribute()
  {
    // If the dialog yields no attribute the script is left unchanged; otherwise the chosen
    // attribute replaces the whole script.
    attributeSelectionDialog().ifPresent(attr -> dataObject.setScript(attr));
  }

  private RuleAccess createRuleAccess()
  {
    // Loading from and storing to the user config on every access keeps the element's config as
    // the single stored copy of the rule settings.
    Supplier<RuleModel> get = () -> RuleModel.load(model.getUserConfig());
    Consumer<RuleModel> set = ruleModel -> model.setUserConfig(RuleModel.store(ruleModel));
    return new RuleAccess(get, set);
  }

  private Optional<String> attributeSelectionDialog()
  {
    var vars = configurator.scriptModel.getInputVariables();
    return SelectAttributeDialog.selectVar(EclipseUiUtil.getShell(), IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProject(), vars);
  }

  private boolean isNamespaceSelected()
  {
    // Any value other than the default, including one the user typed, counts as selected.
    return !this.namespace.isDefault();
  }
}
