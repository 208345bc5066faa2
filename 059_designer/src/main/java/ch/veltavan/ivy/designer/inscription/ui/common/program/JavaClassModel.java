/*
 * Connects the configured element's Java class to a combo model. The model reads and writes the
 * class on the configurator's element, offers the configurator's implementations as choices, and
 * checks the value with JavaBeanValidator. The constructor registers the combo with the tab, and
 * bindTo later ties it to a JavaClassComposite and gives that composite the project and wizard
 * factory its buttons need.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.program;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.designer.inscription.ui.wizard.bean.NewClassWizardPageFactoryFactory;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanValidator;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiComboModel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Ties the JavaClass of the configured element to a combo checked by
 * JavaBeanValidator::validate.
 */
public class JavaClassModel
{
  public final UiComboModel<JavaClass> javaClass;
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final UiModelValidation<JavaBeanValidator> validator;
  private final JavaBeanConfigurator configurator;

  public JavaClassModel(JavaBeanConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    // The factory builds a JavaBeanValidator over this configurator for the result object it is
    // given.
    validator = new UiModelValidation<>(result -> new JavaBeanValidator(configurator, result));

    javaClass = createJavaClass();
    tab.addChild(javaClass);
  }

  public void bindTo(JavaClassComposite composite)
  {
    var binder = new IvySwtBinder();
    binder.bind(javaClass).to(composite.javaClass);
    // Resolves the Eclipse project from the configurator's project by way of its process model
    // version.
    composite.setIvyProject(IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProject());
    ZObject zObject = configurator.getElement().getLegacyAPI().getZObject();
    // The wizard factory is built from the element's legacy ZObject.
    composite.setTypeFactory(NewClassWizardPageFactoryFactory.createNewClassWizardPageFactory(zObject));
  }

  @SuppressWarnings("unchecked")
  private UiComboModel<JavaClass> createJavaClass()
  {
    // Getter and setter go through configurator.getElement() on every call instead of holding an
    // element.
    Supplier<JavaClass> get = () -> configurator.getElement().getJavaClass();
    Consumer<JavaClass> set = newClass -> configurator.getElement().setJavaClass(newClass);
    // The implementation list is fetched once, when the model is created.
    List<JavaClass> impls = configurator.findImplementations();
    // The result of withValidator is cast back to the combo type, which is why unchecked warnings
    // are suppressed.
    return (UiComboModel<JavaClass>)
            create.combo(get, set, impls)
            .withValidator(validator.createValidatorWith(JavaBeanValidator::validate));
  }
}
