/*
 * Holds one form file's parsed model and its JSON format version, and reads and writes them
 * through DialogFormIO. load replaces both fields from the stream. write serializes the current
 * form as pretty-printed UTF-8 JSON and then records FormVersion.LATEST, so after a save
 * getJsonVersion reports the latest version rather than the one that was read. The owning dialog
 * is looked up through the form file's parent folder.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class DefaultJsonForm extends AbstractSavableResourceDataModel implements JsonForm
{
  /**
   * Set by load. It stays null until a load has run.
   */
  private Form form;
  /**
   * This is the version read by the last load, or LATEST after a successful write.
   */
  private JsonVersion version;

  protected DefaultJsonForm(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
  }

  @Override
  public Form getFormModel()
  {
    return form;
  }

  @Override
  public void setFormModel(Form form)
  {
    // The model is only marked changed when the new form differs by equals, so setting an equal
    // form leaves it unchanged.
    if (!this.form.equals(form))
    {
      this.form = form;
      setChanged(this);
    }
  }

  @Override
  public IUserDialog getUserDialog()
  {
    // look up the dialog by its ID
    var mgr = IProjectUserDialogManager.of(project());
    return mgr.findUserDialog(userDialogId());
  }

  private String userDialogId()
  {
    // The folder containing the form file determines the dialog ID.
    FolderResource parent = resource().parent();
    return UserDialogNameUtil.getUserDialogId(parent);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    var loaded = DialogFormIO.read(in);
    form = loaded.form();
    version = loaded.version();
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // The whole JSON text is built in memory first and then copied to the output.
    try (var is = new ByteArrayInputStream(DialogFormIO.writeJson(form).toPrettyString().getBytes(StandardCharsets.UTF_8)))
    {
      is.transferTo(out);
    }
    // This is only reached after the copy succeeds. If transferTo throws, the previous version is
    // kept.
    version = FormVersion.LATEST;
  }

  @Override
  public String toString()
  {
    // With no form loaded, the title part is empty and the result is "Dialog form ".
    return "Dialog form " + Optional.ofNullable(form).map(f -> f.getConfig().getTitle()).orElse("");
  }

  public JsonVersion getJsonVersion()
  {
    return version;
  }
}
