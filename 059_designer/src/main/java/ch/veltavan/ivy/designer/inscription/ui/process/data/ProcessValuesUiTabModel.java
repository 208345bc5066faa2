/*
 * Tab model for the process data tab. It builds one child text model whose reader and writer go
 * through the process's data type, and attaches a validator backed by ProcessDataTypeValidator. It
 * sets the project's default data class name as the default text and registers the child with the
 * tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.data;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.element.process.DataTypeConfigurator;
import ch.veltavan.ivy.process.config.element.process.ProcessDataTypeValidator;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ProcessValuesUiTabModel extends UiModel<ch.veltavan.ivy.process.model.Process, DataTypeConfigurator>
{
  /**
   * Field initializers run after the super constructor returns, so model and configurator
   * inherited from UiModel are already set when createChildModel reads them.
   */
  public final ProcessDataComposite.UiModel dataClassModel = createChildModel();

  protected ProcessValuesUiTabModel(DataTypeConfigurator configurator)
  {
    super(configurator);
    tab.addChild(dataClassModel);
  }

  private ProcessDataComposite.UiModel createChildModel()
  {
    // Reads give the raw type string; writes wrap the entered text in a new QualifiedType and
    // store it on the process.
    Supplier<String> getter = () -> model.getDataType().getRawType();
    Consumer<String> setter = newType -> model.setDataType(new QualifiedType(newType));
    UiModelValidation<ProcessDataTypeValidator> modelValidation = new UiModelValidation<>(
            result -> new ProcessDataTypeValidator(configurator, result));
    // Each validation run goes through UiModelValidation, which creates a ProcessDataTypeValidator
    // for the configurator and its result.
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(validator -> validator.validate());
    var textModel = new ProcessDataComposite.UiModel(getter, setter, IIvyProject.of(IProcessModelVersion.of(configurator.project)));
    ((UiTextModel) textModel.withValidator(validate)).withDefaultText(getDefaultDataClassName());
    return textModel;
  }

  private String getDefaultDataClassName()
  {
    try
    {
      return IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProjectDataClassManager().getDefaultDataClassName();
    }
    catch (ResourceDataModelException ex)
    {
      // If the project's data class manager cannot be read, the default text falls back to an
      // empty string and tab creation continues.
      return "";
    }
  }

}
