/*
 * Backs the editable form-body table of a REST client call. The public constructor wires a
 * supplier that turns the call's stored body form mappings into FormEntry rows, and a consumer
 * that writes edited rows back as new form mappings. When the resolved resource's method declares
 * a RestFormPayload body, rows whose names match the spec get its documentation, value type and
 * required flag. updateEntries adds an empty-valued row for each spec entry missing from the table
 * and pushes the rows back through setRows.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import static ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestBodyUiModel.toOpenApiTip;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestFormTable.FormEntry;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestFormPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ui.model.UiActionModel;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RestFormTableUiModel extends UiScriptableTableModel<FormEntry> {

  public final UiActionModel add = new UiActionModel(() -> {});
  public final UiActionModel remove = new UiActionModel(() -> {});

  public RestFormTableUiModel(RestClientCall restCall, IvyScriptInscriptionModel scriptModel, Supplier<Optional<RestResource>> resource) {
    this(() -> getEntries(restCall, resource),
         entries -> setEntries(restCall, entries), scriptModel);
  }

  /**
   * Rows become name/value mappings in table order, with no filtering, so blank rows are stored
   * too. The whole form is replaced through setForm on the current body, and the result is set
   * back on the call.
   */
  private static void setEntries(RestClientCall restCall, List<FormEntry> entries) {
    List<Mapping> mappings = entries.stream()
      .map(entry -> new Mapping(entry.name, entry.value))
      .collect(Collectors.toList());
    restCall.setBody(restCall.getBody().setForm(new Mappings(mappings)));
  }

  /**
   * Stored mappings are read in their saved order. Spec enrichment happens only when the supplier
   * yields a resource whose method's inBody is a RestFormPayload; otherwise rows carry just name
   * and value.
   */
  private static List<FormEntry> getEntries(RestClientCall restCall, Supplier<Optional<RestResource>> resource) {
    List<FormEntry> entries = restCall.getBody().getForm().asList().stream()
        .map(mapping -> new FormEntry(mapping.getLeftSide(), mapping.getRightSide()))
        .collect(Collectors.toList());
    // The resource supplier is called on every read, so enrichment follows whatever resource it
    // resolves at that moment.
    resource.get()
        .map(res -> res.method().inBody())
        .filter(RestFormPayload.class::isInstance)
        .map(RestFormPayload.class::cast)
        .ifPresent(formSpec -> enrich(entries, formSpec));
    return entries;
  }

  /**
   * Only rows whose name findByName matches are enriched. Spec entries without a row are ignored
   * here; updateEntries is what adds them.
   */
  private static void enrich(List<FormEntry> params, RestFormPayload payload) {
    params.forEach(
        p -> payload.findByName(p.name).ifPresent(
            spec -> enrichFromSpec(p, spec)));
  }

  private static void enrichFromSpec(FormEntry param, RestParameter spec) {
    param.setDoc(toOpenApiTip(spec))
      .setValueType(spec.type())
      .setRequired(spec.required());
  }

  private RestFormTableUiModel(
      Supplier<List<FormEntry>> supplier,
      Consumer<List<FormEntry>> consumer,
      IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, scriptModel);
  }

  /**
   * Names are compared with exact, case-sensitive equals, and rows are never removed or changed.
   * Example: rows [a, b] and payload entries [b, c] give [a, b, c], where c has the value "".
   */
  public void updateEntries(RestFormPayload inPayload) {
    List<FormEntry> rows = getRows();
    inPayload.entries().forEach(specEntry -> {
      Optional<FormEntry> existing = rows.stream()
          .filter(aRow -> aRow.name.equals(specEntry.name()))
          .findAny();
      if (existing.isEmpty()) {
        rows.add(new FormEntry(specEntry.name(), ""));
      }
    });
    setRows(rows);
  }

}
