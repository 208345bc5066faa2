/*
 * Holds the UI state of the attachment tab: a table model read from and written to the email
 * element, whose rows are checked by an AttachmentValidator built for the shared configurator. The
 * table is added as a child of the inherited tab model, so it takes part in that model's handling.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach;

import ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach.AttachmentTable.FileEntry;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.mail.AttachmentValidator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.Arrays;
import java.util.function.Supplier;

public class AttachmentTabUiModel extends UiModel<EMail, EmailConfigurator>
{
  private final UiModelValidation<AttachmentValidator> validator;
  public final AttachmentTableUiModel attachments;

  AttachmentTabUiModel(EmailConfigurator configurator)
  {
    super(configurator);
    // The factory receives the result holder, so each validation run gets a validator bound to the
    // configurator and that result.
    this.validator = new UiModelValidation<>(result -> new AttachmentValidator(configurator, result));
    this.attachments = createAttachmentTable();
    this.tab.addChild(attachments);
  }

  private AttachmentTableUiModel createAttachmentTable()
  {
    // Wrapped in a supplier, so nothing is validated while the table is built; validation runs
    // only when the table model calls it.
    Supplier<ValidationState> validate = ()-> validator.validateWith(AttachmentValidator::validate);
    var table = new AttachmentTableUiModel(configurator.processElement, configurator.scriptModel);
    table.withDefaultValue(Arrays.asList(new FileEntry())); // at least 1 attachment row
    table.withValidator(validate);
    // Added rows start with an empty string value, which FileEntry.isEmpty treats as blank.
    table.withNewRowSupplier(()-> new FileEntry());
    return table;
  }

}
