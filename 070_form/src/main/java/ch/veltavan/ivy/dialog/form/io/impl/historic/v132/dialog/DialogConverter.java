/*
 * Adds a Cancel button and a Save button to the config of each Dialog element. Both buttons are
 * built as Button objects with cids drawn from the cids of the whole root. They are put into a
 * temporary Form, serialised with DialogFormIO.writeJson, and their JSON objects are then copied
 * into the dialog's buttons array.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.dialog;

import static ch.veltavan.ivy.dialog.form.FormExpression.expr;

import ch.veltavan.ivy.dialog.form.ComponentCidHelper;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.action.Button.ButtonStyle;
import ch.veltavan.ivy.dialog.form.component.action.Button.ButtonType;
import ch.veltavan.ivy.dialog.form.component.action.Button.ButtonVariant;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Set;

public class DialogConverter implements JsonConverter {

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("13.2.0");
  }

  @Override
  public void convert(JsonNode root)
  {
    var dialogElements = new JsonFormSearch(root).type("Dialog").findElements();
    dialogElements.stream().forEach(e -> addEditCancelButton(e, root));
  }

  private void addEditCancelButton(JsonNode node, JsonNode root) {
    if (node.get("config") instanceof ObjectNode cfg) {
      // The cid set is gathered from the whole root and not just this dialog, so new cids are
      // checked against every component in the form.
      Set<String> allCids = ComponentCidHelper.getAllCids(root);
      String cancelCid = ComponentCidHelper.createNextCid(allCids, "button");
      String saveCid = ComponentCidHelper.createNextCid(allCids, "button");
      Button cancel = new Button();
      cancel.setCid(cancelCid);
      cancel.setName(expr("Cancel"));
      cancel.setAction(expr("cancelEdit"));
      cancel.setVariant(ButtonVariant.SECONDARY);
      cancel.setStyle(ButtonStyle.FLAT);
      cancel.setType(ButtonType.DIALOGCANCEL);
      Button save = new Button();
      save.setName(expr("Save"));
      save.setAction(expr("saveEdit"));
      save.setCid(saveCid);
      save.setIcon("si si-check-1");
      save.setType(ButtonType.DIALOGSAVE);
      // The Form only exists so that the standard writer produces the button JSON; its components
      // array keeps the order given here, cancel first and save second.
      Form form = new Form();
      form.setComponents(List.of(cancel, save));
      JsonNode json = DialogFormIO.writeJson(form);
      ArrayNode componentsArray = (ArrayNode) json.get("components");
      // Gets the existing buttons array or creates an empty one if the property is absent. The two
      // new buttons are appended after any buttons already present, cancel before save.
      ArrayNode buttons = cfg.withArray("buttons");
      buttons.add(componentsArray.get(0));
      buttons.add(componentsArray.get(1));
    }
  }

}
