/*
 * Table model mapping the email's Attachments to editable FileEntry rows. Reading turns each
 * stored IvyScriptExpression's raw text into a row; writing turns every row back into a new
 * expression and replaces the element's attachments as a whole. The add and remove action models
 * are public so the table binder can attach them to the toolbar buttons.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach.AttachmentTable.FileEntry;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ui.model.UiActionModel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class AttachmentTableUiModel extends UiScriptableTableModel<FileEntry>
{
  public final UiActionModel add = new UiActionModel(()-> {});
  public final UiActionModel remove = new UiActionModel(()-> {});

  private AttachmentTableUiModel(Supplier<List<FileEntry>> supplier, Consumer<List<FileEntry>> consumer,
          IvyScriptInscriptionModel scriptModel)
  {
    super(supplier, consumer, scriptModel);
  }

  /**
   * Both lambdas capture the element, so every read and write goes to that same EMail.
   */
  public AttachmentTableUiModel(EMail mail, IvyScriptInscriptionModel scriptModel)
  {
    this(()-> getEntries(mail), entries -> setEntries(mail, entries), scriptModel);
  }

  /**
   * Every row is kept, blank ones included, and order is preserved; rows "a" and "" give
   * Attachments holding two expressions, the second with empty text.
   */
  private static void setEntries(EMail mail, List<FileEntry> entries)
  {
    var files = entries.stream()
            .map(FileEntry::getValue)
            .map(IvyScriptExpression::new)
            .collect(Collectors.toList());
    mail.setAttachments(new Attachments(files));
  }

  /**
   * Inverse of setEntries: one row per stored expression, using its raw text, so a save followed
   * by a load reproduces the same values.
   */
  private static List<FileEntry> getEntries(EMail mail)
  {
    return mail.getAttachments().asList()
            .stream()
            .map(IvyScriptExpression::getRawExpression)
            .map(FileEntry::new)
            .collect(Collectors.toList());
  }
}
