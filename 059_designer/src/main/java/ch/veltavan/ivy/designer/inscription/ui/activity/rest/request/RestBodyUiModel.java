/*
 * Builds the UI models for the body part of a REST client call request and links each one to the
 * RestBody inside the RestClientCall through getter and setter lambdas. Each setter replaces the
 * whole body with model.setBody(model.getBody().setX(...)). Each model's visibility comes from the
 * HTTP method, the OpenAPI mode toggle, the method browser selection and the stored input type,
 * and dependsOnValueOf makes the model re-check it when those change. When the method browser
 * selection changes, selectInput copies the chosen operation's body description into the input
 * type, entity type, media type and form models.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestFormTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestFormTable.FormEntry;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestPayloadAccess;
import ch.veltavan.ivy.process.config.activity.call.rest.RestRequestValidator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody.InputType;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestFormPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestMethod;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiIvyScriptTreeNodeTreeTableModel;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiGroupModel;
import ch.veltavan.ui.model.UiRadioModel;
import ch.veltavan.ui.model.UiTreeColumnModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class RestBodyUiModel {

  public final UiGroupModel bodyGroup;
  
  public final UiRadioModel<RestBody.InputType> bodyInputType;
  
  public final UiComboModel<String> bodyMediaType;
  
  public final UiScriptEditorModel bodyRawMacro;
  
  public final RestFormTableUiModel bodyForm;
  
  public final UiComboModel<QualifiedType> bodyEntityType;
  
  public final UiMappingCodeModel bodyEntity;

  private final RestPayloadAccess payloadAccess;
  private final RestClientCallConfigurator configurator;
  private final RestClientCall model;
  private final UiModelValidation<RestRequestValidator> modelValidation;
  private final RestTargetUiModel target;

  /**
   * Fields are filled in a fixed order because later models pass earlier ones to dependsOnValueOf:
   * bodyInputType must exist before the media, raw, form, entity type and mapping models, and
   * bodyEntityType before bodyEntity.
   */
  public RestBodyUiModel(RestClientCallRequestUiModel request) {
    this.configurator = request.configurator;
    this.model = request.getModel();
    this.modelValidation = request.modelValidation;
    this.target = request.target;
    
    // The lambda reads the fields only when it runs, so it is safe to register it before the
    // models below exist. With no browser selection it does nothing and the stored body stays as
    // it is.
    Runnable updateBody = () -> request.target.methodBrowser.getSelection()
        .ifPresent(resource -> selectInput(resource.method()));
    request.target.methodBrowser.addUiModelListener(event -> {
      // Only value changes of the browser selection rewrite the body models. Other listener events
      // are ignored.
      if (event instanceof ValueChangeEvent) {
        updateBody.run();
      }
    });
    
    bodyGroup = createBodyGroup();

    bodyInputType = createBodyInputType();
    bodyMediaType = createBodyMediaType();
    bodyRawMacro = createBodyRawPayload();
    bodyForm = createBodyFormTable();
    // Each call reads the entity from the current body. Writes store the body returned by
    // setEntity, so the entity models always work on the latest body.
    payloadAccess = new RestPayloadAccess(
        ()-> model.getBody().getEntity(),
        (newPayload) -> model.setBody(model.getBody().setEntity(newPayload)));
    bodyEntityType = createBodyEntityType();
    bodyEntity = createBodyMapping();

    request.getTab()
    .addChild(bodyInputType)
      .addChild(bodyMediaType)
    .addChild(bodyRawMacro)
    .addChild(bodyForm)
    .addChild(bodyEntity);
  }

  private IvyUiModelFactory create() {
    return new IvyUiModelFactory();
  }

  /**
   * The group is enabled only when a client is selected, and showBodyGroup decides whether it is
   * shown.
   */
  private UiGroupModel createBodyGroup() {
    return create().group()
    .dependsOnValueOf(target.method)
    .dependsOnValueOf(target.client)
    .dependsOnValueOf(target.openApiMode)
    .dependsOnValueOf(target.methodBrowser) // method browser selection overrules
    .withVisibility(() -> showBodyGroup())
    .withEnabler(() -> target.isClientSelected());
  }
  
  /**
   * Returns false when the selected method is not in HttpMethod.inPayload(). Outside OpenAPI mode
   * every payload method shows the group. In OpenAPI mode the group is hidden only when the
   * browsed operation's body is empty. With no browser selection it stays visible, so a POST in
   * OpenAPI mode with no operation picked still shows the body.
   */
  private boolean showBodyGroup() {
    if (!HttpMethod.inPayload().contains(target.method.getSelection())) {
      return false;
    }
    if (target.openApiMode.isUnchecked()) {
      return true;
    }
    if (target.methodBrowser.getSelection()
        .map(res -> res.method().inBody().isEmpty())
        .orElse(false)) {
      return false;
    }
    return true;
  }

  /**
   * All InputType values are offered, each one passed through isFormUsed. A body with no stored
   * type defaults to ENTITY.
   */
  private UiRadioModel<InputType> createBodyInputType() {
    return create().radio(
            () -> model.getBody().getInputType(),
            (type) -> model.setBody(model.getBody().setInputType(type)),
            RestBody.InputType.values())
        .dependsOnValueOf(target.methodBrowser)
        .dependsOnValueOf(target.openApiMode)
        .withVisibilityFilter(this::isFormUsed)
        .withVisibility(this::showInputSelector)
        .withDefaultValue(InputType.ENTITY);
  }

  /**
   * Types other than FORM always pass. FORM is hidden in OpenAPI mode unless it is the stored
   * type, so an existing form body keeps its radio button.
   */
  private boolean isFormUsed(InputType in) {
    if (!in.equals(InputType.FORM)) {
      return true;
    }
    if (model.getBody().getInputType().equals(in)) {
      // stored do not hide
      return true;
    }
    return !target.openApiMode.getChecked();
  }

  /**
   * Outside OpenAPI mode the selector is always shown. In OpenAPI mode it is hidden only when FORM
   * is stored and the browsed operation's body media is multipart/form-data or
   * application/x-www-form-urlencoded.
   */
  private boolean showInputSelector() {
    if (target.openApiMode.isUnchecked()) {
      return true;
    }
    boolean isFormSelected = model.getBody().getInputType() == InputType.FORM;
    boolean isFormSpec = target.methodBrowser.getSelection()
        .map(res -> res.method().inBody().media()) // take body for media type
        .filter(media -> media.equals("multipart/form-data") || media.equals("application/x-www-form-urlencoded"))
        .isPresent();
    if (isFormSelected && isFormSpec) {
      return false;
    }
    return true;
  }

  /**
   * Offers the well-known body media types. The default is the media type of a freshly built RAW
   * body.
   */
  private UiComboModel<String> createBodyMediaType() {
    return create().combo(
        () -> model.getBody().getMediaType(),
        (mediaType) -> model.setBody(model.getBody().setMediaType(mediaType)),
        RestMediaType.getWellKnownBodyTypes())
      .withDefaultValue(new RestBody(InputType.RAW).getMediaType())
      .dependsOnValueOf(bodyInputType)
      .dependsOnValueOf(target.openApiMode)
      .withVisibility(this::isMediaTypeSelectionUsefull);
  }
  
  /**
   * Always shown for RAW bodies. For FORM and ENTITY it is shown only outside OpenAPI mode.
   */
  private boolean isMediaTypeSelectionUsefull() {
    InputType in = model.getBody().getInputType();
    if (in == InputType.RAW) {
      return true;
    }
    if (target.openApiMode.getChecked()) {
      return false;
    }
    return true;
  }

  /**
   * Edits the raw macro text. Each edit is wrapped in a new MacroExpression before it is stored in
   * the body.
   */
  private UiScriptEditorModel createBodyRawPayload() {
    return create().scriptEditor(
            () -> model.getBody().getRaw().getRawMacro(),
            (macro) -> model.setBody(model.getBody().setRaw(new MacroExpression(macro))),
            configurator.requestScriptModel)
        .dependsOnValueOf(bodyInputType)
        .withVisibility(() -> model.getBody().getInputType() == InputType.RAW);
  }

  private RestFormTableUiModel createBodyFormTable() {
    // The table gets a supplier rather than the current selection, so it reads the browser
    // selection each time it needs it.
    RestFormTableUiModel form = new RestFormTableUiModel(
        model, 
        configurator.bodyFormScriptModel,
        ()->target.methodBrowser.getSelection());
    
    form.dependsOnValueOf(bodyInputType)
    .dependsOnValueOf(target.methodBrowser)
    .dependsOnValueOf(target.openApiMode)
    .withDefaultValue(Arrays.asList(new RestFormTable.FormEntry()))
    .withVisibility(() -> model.getBody().getInputType() == InputType.FORM)
    .withValidator(modelValidation.createValidatorWith(validator -> validator.validateBodyForm()))
    .withNewRowSupplier(this::addFormRow);
    return form;
  }
  
  /**
   * When the selected row has the java.io.File type, the new row copies its name, doc and value
   * type with an empty value, so another file part with the same name is added. Otherwise OpenAPI
   * mode returns null and free mode returns a blank entry.
   */
  private FormEntry addFormRow() {
    FormEntry selection = bodyForm.getSelection();
    if (isFile(selection)) {
      return new FormEntry(selection.name, "")
          .setDoc(selection.doc)
          .setValueType(selection.getValueType().orElse(null));
    }
    if (target.openApiMode.getChecked()) {
      return null;
    }
    return new FormEntry();
  }

  /**
   * A null selection, or a row with no value type, counts as not a file.
   */
  private static boolean isFile(FormEntry selection) {
    if (selection != null &&
        selection.getValueType()
        .filter(type -> new QualifiedType(File.class.getName()).equals(type))
        .isPresent()) {
      return true;
    }
    return false;
  }

  /**
   * The type is read from and written to the payload through payloadAccess. The choice list is
   * rebuilt through getInTypes each time it is asked for.
   */
  private UiComboModel<QualifiedType> createBodyEntityType() {
    return create().combo(
            () -> payloadAccess.supplier.get().getType(),
            (newType) -> payloadAccess.modify(p -> p.setType(newType)),
            () -> getInTypes())
        .dependsOnValueOf(bodyInputType)
        .dependsOnValueOf(target.methodBrowser)
        .dependsOnValueOf(target.openApiMode)
        .withVisibility(() -> isBodyTypeSelectionUsefull());
  }
  
  /**
   * The list always starts with EMPTY. BinaryInput.SUPPORTED_IN is added when the operation body
   * is binary, and then the operation's own body type if it is non-empty and not already listed.
   * With no browser selection the list holds only EMPTY.
   */
  private List<QualifiedType> getInTypes() {
    List<QualifiedType> types = new ArrayList<>();
    types.add(QualifiedType.EMPTY);
    if (methodAcceptsBinary()) {
      types.addAll(BinaryInput.SUPPORTED_IN);
    }
    target.methodBrowser.getSelection()
      .ifPresent(resource -> {
        QualifiedType type = resource.method().inBody().type();
        if (!type.isEmpty() && !types.contains(type)) {
          types.add(type);
        }
      });
    return types;
  }
  
  /**
   * Shown only for ENTITY bodies. In OpenAPI mode it is shown only when the browsed operation
   * accepts a binary body.
   */
  private boolean isBodyTypeSelectionUsefull() {
    if (model.getBody().getInputType() != InputType.ENTITY) {
      return false;
    }
    if (target.openApiMode.isUnchecked()) {
      return true;
    }
    return methodAcceptsBinary();
  }

  /**
   * False when nothing is selected in the method browser.
   */
  private boolean methodAcceptsBinary() {
    return target.methodBrowser.getSelection()
      .map(res -> res.method().inBody())
      .filter(BinaryInput::isBinary)
      .isPresent();
  }

  /**
   * Edits the mapping of the entity payload and is shown only for ENTITY bodies. Its attribute
   * labels and tooltips are enriched from the OpenAPI body parameter.
   */
  private UiMappingCodeModel createBodyMapping() {
    UiMappingCodeModel table = create().mappingCode(
            () -> payloadAccess.get().getMapping(),
            (mapCode) -> payloadAccess.modify(p->p.setMapping(mapCode)),
            configurator.bodyEntityScriptModel);
    
    table.dependsOnValueOf(bodyInputType)
       .dependsOnValueOf(bodyEntityType)
       .withVisibility(() ->model.getBody().getInputType() == RestBody.InputType.ENTITY)
       .withValidator(modelValidation.createValidatorWith(validator -> validator.validateBodyEntity()));
      
    UiIvyScriptTreeNodeTreeTableModel inBodyMapping = table.getMappingTreeTableModel().treeTableModel;
    UiTreeColumnModel<IvyScriptInscriptionTreeNode> attributeColumn = inBodyMapping.attributeColumnModel;
    // Labels and tooltips are computed per tree node, so they follow the current browser
    // selection.
    attributeColumn.setValueSupplier(this::attributeName);
    attributeColumn.withTooltip(this::attributeTip);
    inBodyMapping.expressionColumnModel.withTooltip(this::attributeTip);
    return table;
  }

  /**
   * Marks required OpenAPI properties with a trailing star, so a required node named "city" shows
   * as "city *". Nodes without a matching property keep their plain name.
   */
  private String attributeName(IvyScriptInscriptionTreeNode node) {
    String name = node.getName();
    if (findOpenApi(node)
        .filter(RestParameter::required)
        .isPresent()) {
      return name + " *";
    }
    return name;
  }

  private String attributeTip(IvyScriptInscriptionTreeNode node) {
    return findOpenApi(node)
        .map(RestBodyUiModel::toOpenApiTip)
        .orElse(null);
  }
  
  /**
   * Builds the tip from the doc text, adding "required=true" on its own line for required
   * parameters. A parameter with empty doc that is not required gives null, so no tooltip is
   * shown. Empty doc that is required gives just "required=true".
   */
  static String toOpenApiTip(RestParameter param) {
    StringBuilder tip = new StringBuilder(param.doc());
    if (param.required()) {
      if (tip.length() != 0) {
        tip.append("\n");
      }
      tip.append("required=true");
    }
    if (tip.length() == 0) {
      return null;
    }
    return tip.toString();
  }

  /**
   * Drops the "<root>.param." prefix, so "<root>.param.address.city" becomes "address.city". If
   * the prefix is absent, substringAfter gives an empty path. The result is empty when no
   * operation is selected or the property is not found.
   */
  private Optional<RestParameter> findOpenApi(IvyScriptInscriptionTreeNode node) {
    String paramPath = StringUtils.substringAfter(node.getFilterableName(), "<root>.param.");
    return target.methodBrowser.getSelection()
        .map(res -> res.method().inBody().param())
        .map(param -> param.findProperty(paramPath))
        .filter(Objects::nonNull);
  }
  
  /**
   * The input type is set first and the entity type second, so evalInputType sees the current
   * entity type selection. A blank media type keeps the current media choice. Form entries are
   * replaced only for form payloads.
   */
  private void selectInput(RestMethod method) {
    RestPayload inPayload = method.inBody();
    bodyInputType.setSelection(evalBodyType(inPayload));
    bodyEntityType.setSelection(evalInputType(inPayload));
    if (StringUtils.isNotBlank(inPayload.media())) {
      bodyMediaType.setSelection(inPayload.media());
    }
    if (inPayload instanceof RestFormPayload) {
      bodyForm.updateEntries((RestFormPayload) inPayload);
    }
  }

  /**
   * A form payload gives FORM and any other payload gives ENTITY. RAW is never chosen here.
   */
  private static InputType evalBodyType(RestPayload payload) {
    if (payload instanceof RestFormPayload) {
      return InputType.FORM;
    }
    return InputType.ENTITY;
  }
  
  /**
   * Lets BinaryInput pick the new type from the operation's payload, the current entity type
   * selection and the java.io.File type.
   */
  private QualifiedType evalInputType(RestPayload bodyType) {
    return BinaryInput.evalNewType(bodyType, bodyEntityType.getSelection(), new QualifiedType(File.class.getName()));
  }
}
