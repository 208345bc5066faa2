/*
 * Connects the header fields of a request start to UI models: start link, start list visibility,
 * name, description and category. Each model is built from a getter and setter on the RequestStart
 * element, and the script-backed ones also get the configurator's script model and a validator
 * built on RequestValidator. The constructor registers all five models with the tab in display
 * order, and bindTo later links them to the widgets of a RequestHeaderComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestValidator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.service.defaults.event.start.RequestStartEventRule;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RequestHeaderModel
{
  /**
   * Uses its own IvySwtBinder and binds each of the five models to the header widget of the same
   * name.
   */
  public void bindTo(RequestHeaderComposite swtHeader)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(startLink).to(swtHeader.startLink);
    binder.bind(showInStartList).to(swtHeader.showInStartList);
    binder.bind(name).to(swtHeader.nameEditor);
    binder.bind(description).to(swtHeader.descriptionEditor);
    binder.bind(category).to(swtHeader.category);
  }

  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final IvyScriptInscriptionModel scriptModel;
  private final RequestStart config;

  private final UiCheckboxModel showInStartList;

  /**
   * Public so the editor can make it depend on the start tab's name model.
   */
  public final UiTextModel startLink;

  private final UiScriptEditorModel name;

  private final UiScriptEditorModel description;

  private final UiScriptEditorModel category;

  private final UiModelValidation<RequestValidator> validator;
  
  public RequestHeaderModel(RequestModifierConfigurator configurator, UiTabModel tab)
  {
    // The configurator's element must be a RequestStart, otherwise this throws a ClassCastException.
    this.config = configurator.getElement();
    this.scriptModel = configurator.scriptModel;
    // Each validation run creates a RequestValidator over the configurator, and each editor picks
    // one of its methods.
    this.validator = new UiModelValidation<>(result ->
      new RequestValidator(configurator, result));
    
    startLink = createStartLinkModel();
    showInStartList = createShowInStartListModel();
    name = createNameModel();
    description = createDescriptionModel();
    category = createCategoryModel();
    
    tab.addChild(startLink)
        .addChild(showInStartList)
        .addChild(name)
        .addChild(description)
        .addChild(category);
  }

  private UiTextModel createStartLinkModel()
  {
    Supplier<String> get = () -> config.getLinkName();
    Consumer<String> set = newLink -> config.setLinkName(newLink);
    // When a value this model depends on changes, the stored link name is recomputed from the
    // current signature with the AS_LINK rule. This overwrites whatever link name was stored
    // before.
    UiTextModel text = new UiTextModel(get, set)
    {
      @Override
      protected void dependentValueChanged()
      {
        set.accept(RequestStartEventRule.AS_LINK.apply(config.getSignature()));
      }
    };
    return text;
  }
  
  private UiCheckboxModel createShowInStartListModel()
  {
    Supplier<Boolean> get = () -> config.isVisibleOnStartList();
    Consumer<Boolean> set = visible -> config.setVisibleOnStartList(visible);
    return create.checkbox(get, set).withDefaultValue(Boolean.TRUE);
  }
  
  private UiScriptEditorModel createNameModel()
  {
    // The element stores name and description as raw strings. They are wrapped in a
    // MacroExpression for the editor and unwrapped with getRawMacro on write.
    Supplier<MacroExpression> get = () -> new MacroExpression(config.getStartName());
    Consumer<MacroExpression> set = macro -> config.setStartName(macro.getRawMacro());
    Supplier<ValidationState> validate = () -> validator.validateWith(RequestValidator::validateName);
    return create.macroExpressionEditor(get, set, scriptModel)
            .withValidator(validate);
  }
  
  private UiScriptEditorModel createDescriptionModel()
  {
    Supplier<MacroExpression> get = () -> new MacroExpression(config.getStartDescription());
    Consumer<MacroExpression> set = macro -> config.setStartDescription(macro.getRawMacro());
    Supplier<ValidationState> validate = () -> validator.validateWith(RequestValidator::validateDescription);
    return create.macroExpressionEditor(get, set, scriptModel)
            .withValidator(validate);
  }
  
  private UiScriptEditorModel createCategoryModel()
  {
    // The category is edited as its raw path text and stored back as a new CategoryPath built from
    // that text.
    Supplier<String> get = () -> config.getCategoryPath().getRawPath();
    Consumer<String> set = newCategory -> config.setCategoryPath(new CategoryPath(newCategory));
    Supplier<ValidationState> validate = () -> validator.validateWith(RequestValidator::validateCategory);
    // Unlike name and description, the category uses macroEditor with plain strings instead of
    // MacroExpression values.
    return create.macroEditor(get, set, scriptModel)
            .withValidator(validate);
  }

}
