/*
 * For every Dialog element with an object config, appends a Cancel button and a Save button to
 * config.buttons, under version 13.2.0. The buttons are built as Button model objects and placed
 * in a temporary Form. That form is serialized with DialogFormIO.writeJson, and the first two
 * entries of its components array are copied, so the JSON shape of the buttons comes from the form
 * writer.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.dialog;

import ch.veltavan.ivy.dialog.form.ComponentCidHelper;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;
import java.util.Set;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

public class DialogConverter implements JsonConverter {
    @Override
    public JsonVersion version() {
        return new JsonVersion("13.2.0");
    }

    @Override
    public void convert(JsonNode root) {
        List<JsonNode> dialogElements = new JsonFormSearch(root).type("Dialog").findElements();
        dialogElements.forEach(e -> addEditCancelButton(e,root));
    }

    private void addEditCancelButton(JsonNode node, JsonNode root) {
      var configNode = node.get("config");
      if (!(configNode instanceof ObjectNode)) return;
      var cfg = (ObjectNode) configNode;
      // The cid set is gathered from the whole root separately for each dialog. The two button
      // cids are then drawn from it with the "button" prefix, cancel first and save second.
      Set<String> allCids = ComponentCidHelper.getAllCids(root);
      String cancelCid = ComponentCidHelper.createNextCid(allCids, "button");
      String saveCid = ComponentCidHelper.createNextCid(allCids, "button");

      var cancel = new Button();
      cancel.setCid(cancelCid);
      cancel.setName(FormExpression.expr("Cancel"));
      cancel.setAction(FormExpression.expr("cancelEdit"));
      cancel.setVariant(Button.ButtonVariant.SECONDARY);
      cancel.setStyle(Button.ButtonStyle.FLAT);
      cancel.setType(Button.ButtonType.DIALOGCANCEL);

      var save = new Button();
      save.setName(FormExpression.expr("Save"));
      save.setAction(FormExpression.expr("saveEdit"));
      save.setCid(saveCid);
      save.setIcon("si si-check-1");
      save.setType(Button.ButtonType.DIALOGSAVE);

      // The component order, cancel then save, is what the indices 0 and 1 below rely on when the
      // serialized entries are copied.
      var form = new Form();
      form.setComponents(List.of(cancel,save));
      var json = DialogFormIO.writeJson(form);
      ArrayNode componentsArray = (ArrayNode) json.get("components");
      // withArray creates the buttons array when it is missing. Any existing buttons stay, and the
      // two new ones are appended after them.
      ArrayNode buttons = cfg.withArray("buttons");
      buttons.add(componentsArray.get(0));
      buttons.add(componentsArray.get(1));
    }
}
