/*
 * Backs one parameter table for a REST client call that holds both path (URI template) and query
 * parameters. Reading merges the call's stored template and query mappings with template names
 * taken from the URI. If an OpenAPI resource is present, it enriches rows and adds missing spec
 * parameters, then drops rows with no type and no value. Reading always returns at least one row.
 * Writing splits the non-blank rows back into template and query mappings by their type. Add is
 * enabled only while the OpenAPI checkbox is unchecked, and remove only for a selected row without
 * a value type.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import static ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestBodyUiModel.toOpenApiTip;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable.Parameter;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable.Parameter.Type;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParams;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.event.SelectionChangeEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RestParameterUiModel extends UiScriptableTableModel<Parameter> {

  public final UiActionModel add;
  public final UiActionModel remove;

  public RestParameterUiModel(RestClientCall restCall, Supplier<Set<String>> uriTemplates,
      Supplier<Optional<RestResource>> resource, IvyScriptInscriptionModel scriptModel, UiCheckboxModel openApiMode) {
    this(() -> getParams(restCall, uriTemplates, resource),
         params -> setParams(params, restCall), scriptModel, openApiMode);
  }

  /**
   * Path rows always precede query rows. Path order is: stored template mappings, then URI
   * template names not stored, then spec path parameters not yet present. Query order is: stored
   * query mappings, then spec query parameters not yet present.
   */
  private static List<Parameter> getParams(RestClientCall model,
      Supplier<Set<String>> uriTemplates, Supplier<Optional<RestResource>> resource) {
    List<Parameter> params = new ArrayList<>();
    Optional<RestResource> spec = resource.get();
    List<Parameter> path = getTemplateParams(uriTemplates, model.getTarget().getTemplateParams());
    spec.ifPresent(res -> enrich(path, res.pathParams(), RestParameterTable.Parameter.Type.PATH));
    params.addAll(path);
    List<Parameter> query = model.getTarget().getQueryParams().asList().stream()
        .map(config -> Parameter.query(config.getLeftSide(), config.getRightSide()))
        .collect(Collectors.toList());
    if (spec.isPresent()) {
      enrich(query, spec.get().queryParams(), RestParameterTable.Parameter.Type.QUERY);
    }
    params.addAll(query);

    // Reduction applies only when a spec exists. A row survives if it has a value type or a
    // non-blank value. For example, a stored query "q" with a blank value that matches no spec
    // entry disappears on read.
    if (spec.isPresent()) {
      params = reduce(params);
    }
    // Without a spec, or after reduction, the list may be empty. The placeholder row added here is
    // skipped again by setParams through isEmpty.
    if (params.isEmpty()) {
      params.add(new Parameter()); // always show at least 1 Parameter Row
    }
    return params;
  }

  /**
   * Lookup is by name only, within a list holding a single type. The first matching row is
   * enriched; otherwise a new row of the given type, with the default from paraDefaultValue, is
   * appended and then enriched.
   */
  private static void enrich(List<Parameter> params, RestParams specParams, Type type) {
    specParams.forEach(spec -> {
      Parameter uiParam = params.stream()
          .filter(para -> para.name.equals(spec.name()))
          .findFirst().orElseGet(() -> {
            Parameter newPara = new Parameter(type, spec.name(), paraDefaultValue(spec));
            params.add(newPara);
            return newPara;
          });
      enrichFromSpec(uiParam, spec);
    });
  }

  /** remove completely "empty" Entries that have no valid data */
  private static List<Parameter> reduce(List<Parameter> params) {
    return params.stream()
        .filter(p -> !p.getValueType().isEmpty() || !StringUtils.isBlank(p.value))
        .collect(Collectors.toList());
  }

  /**
   * Stored mappings come first and keep their values, duplicates included. Example: stored {id},
   * with URI templates {id, version}, gives id (stored value) followed by version with "".
   */
  private static List<Parameter> getTemplateParams(Supplier<Set<String>> uriTemplates,
      Mappings templateParams) {
    List<Parameter> params = new ArrayList<>();
    Set<String> templateNames = new HashSet<>();
    for (Mapping configTemplate : templateParams) {
      params.add(Parameter.path(configTemplate.getLeftSide(), configTemplate.getRightSide()));
      templateNames.add(configTemplate.getLeftSide());
    }
    for (String uriTemplate : uriTemplates.get()) {
      if (!templateNames.contains(uriTemplate)) {
        params.add(Parameter.path(uriTemplate, ""));
      }
    }
    return params;
  }

  private static void enrichFromSpec(Parameter param, RestParameter spec) {
    param.setDoc(toOpenApiTip(spec))
      .setValueType(spec.type())
      .setRequired(spec.required());
  }

  /**
   * Null rows, blank rows and rows typed neither QUERY nor PATH are dropped. Both the template and
   * the query mappings are replaced as a whole.
   */
  private static void setParams(List<Parameter> params, RestClientCall model) {
    List<Mapping> query = new ArrayList<>();
    List<Mapping> template = new ArrayList<>();
    for (Parameter param : params) {
      if (param == null) {
        continue;
      }
      if (param.isEmpty()) {// is a blank new row
        continue;
      }
      Mapping mapping = new Mapping(param.name, param.value);
      if (param.type == Parameter.Type.QUERY) {
        query.add(mapping);
      } else if (param.type == Parameter.Type.PATH) {
        template.add(mapping);
      }
    }
    model.setTarget(model.getTarget()
        .setTemplateParams(new Mappings(template))
        .setQueryParams(new Mappings(query)));
  }

  private RestParameterUiModel(Supplier<List<Parameter>> supplier,
      Consumer<List<Parameter>> consumer, IvyScriptInscriptionModel scriptModel,
      UiCheckboxModel openApiMode) {
    super(supplier, consumer, scriptModel);
    // Depending on openApiMode lets the enabler be re-checked when the checkbox changes.
    add = new UiActionModel(() -> {})
        .dependsOnValueOf(openApiMode)
        .withEnabler(openApiMode::isUnchecked);
    // Rows that carry a value type from the spec cannot be removed. Nothing is removable without a
    // selection.
    remove = new UiActionModel(() -> {})
        .withEnabler(() -> {
          RestParameterTable.Parameter param = getSelection();
          if (param == null) {
            return false;
          }
          return param.getValueType().isEmpty();
        });
    // The remove enabler reads the current selection, so it is refreshed on every selection
    // change.
    addUiModelListener(evt -> {
      if (evt instanceof SelectionChangeEvent) {
        remove.updateFromModel();
      }
    });
    dependsOnValueOf(openApiMode);
  }

  /**
   * A required parameter starts as the script for an empty string literal, so it holds a non-blank
   * value. An optional one starts blank and, without a value type, is dropped by reduce.
   */
  private static String paraDefaultValue(RestParameter para) {
    if (para.required()) {
      return "\"\""; // empty string script
    }
    return "";
  }

}
