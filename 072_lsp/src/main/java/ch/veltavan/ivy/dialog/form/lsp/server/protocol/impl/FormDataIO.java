/*
 * Moves form data between the selected form resource and the editor's JSON. `supplyData` writes
 * the full form model and sends it with the read-only flag, the preview URL and the dialog
 * namespace. `supplySaveData` parses the editor's JSON into a new model, sets it on the resource,
 * and then either saves the resource or returns its updated content.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormEditorData;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

public class FormDataIO
{
  public static FormEditorData supplyData(FormSelection selection)
  {
    Optional<JsonForm> optionalForm = selection.rdm();
    if (optionalForm.isEmpty())
    {
      // Without a form resource the editor receives UNDEFINED, and no further lookups are made.
      return FormEditorData.UNDEFINED;
    }

    JsonForm form = optionalForm.get();
    ObjectNode data = DialogFormIO.writeFullJson(form.getFormModel());

    return new FormEditorData(selection.context(), Map.of(),
            selection.rdm().map(IResourceDataModel::isImmutable).orElse(Boolean.FALSE),
            data,
            previewUrl(form),
            optionalForm.get().getUserDialog().getNamespace());
  }

  public static EditorFileContent supplySaveData(FormSelection selection, JsonNode data, boolean directSave)
  {
    Optional<JsonForm> optionalForm = selection.rdm();
    if (optionalForm.isEmpty())
    {
      return EditorFileContent.EMPTY;
    }

    JsonForm form = optionalForm.get();
    try
    {
      // The JSON is turned into a string and parsed again; on a parse error the existing model
      // stays unchanged and an unchecked error is thrown.
      Form formData = DialogFormIO.read(data.toString()).form();
      form.setFormModel(formData);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to parse form json", ex);
    }

    // A direct save writes the resource and returns EMPTY. Otherwise nothing is saved and the
    // updated content is returned.
    if (directSave)
    {
      form.save();
      return EditorFileContent.EMPTY;
    }
    return EditorFileContent.of(form);
  }

  private static String previewUrl(JsonForm form)
  {
    IUserDialog userDialog = form.getUserDialog();
    // The dialog's preview URL is resolved against the engine's external URI so that it is
    // absolute for the editor.
    return EngineUriResolver.instance().external().resolve(userDialog.previewUrl()).toString();
  }
}
