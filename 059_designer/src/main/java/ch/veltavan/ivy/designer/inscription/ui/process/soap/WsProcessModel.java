/*
 * Links a web service process element to UI models: a text model that reads and writes the
 * process's qualified web service name and is checked by a validator, and a radio model for the
 * authentication type that defaults to NONE. The constructor creates both models and registers
 * them with the tab, and bindTo later attaches them to a WsProcessComposite's widgets.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.soap;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebserviceProcessValidator;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.WebserviceProcess.WsAuth;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiRadioModel;
import ch.veltavan.ui.model.UiTextModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class WsProcessModel
{
  private final UiTextModel name;
  private final UiRadioModel<WsAuth> auth;
  
  private final UiModelValidation<WebserviceProcessValidator> validator;

  private final IvyUiModelFactory create = new IvyUiModelFactory();

  private final WebserviceProcess process;
  
  public WsProcessModel(WebServiceProcessElementConfigurator configurator, UiTabModel tab)
  {
    this.process = configurator.processElement;
    // The validation object gets a factory that pairs each result object with a
    // WebserviceProcessValidator for this same configurator.
    this.validator = new UiModelValidation<>(result -> 
      new WebserviceProcessValidator(configurator, result));

    name = createNameModel();
    auth = createAuthModel();
  
    tab.addChild(name)
      .addChild(auth);
  }

  public void bindTo(WsProcessComposite composite)
  {
    var binder = new IvySwtBinder();
    binder.bind(name).to(composite.name);
    binder.bind(auth).to(composite.auth);
  }

  private UiTextModel createNameModel()
  {
    Supplier<String> get = () -> process.getWebserviceName().getName();
    // Each edit wraps the typed string in a new QualifiedType and stores it on the process.
    Consumer<String> set = name -> process.setWebserviceName(new QualifiedType(name));
    
    return create.text(get, set)
      .withValidator(() -> validator.validateWith(WebserviceProcessValidator::validateName));
  }

  private UiRadioModel<WsAuth> createAuthModel()
  {
    // The choices are all WsAuth constants in declaration order, and NONE is the default value.
    return create.
      radio(
        process::getAuthenticationType, process::setAuthenticationType,
        WsAuth.values())
      .withDefaultValue(WsAuth.NONE);
  }
}
