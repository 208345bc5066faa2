/*
 * Gathers the EL local variables visible at one element for ElContextBuilder. It starts at the
 * element and climbs through each ancestor, collecting var/value pairs, ui:repeat varStatus,
 * dataTable rowIndexVar, tree and treeTable nodeVar, and ui:param and c:set siblings. It then adds
 * typed variables declared in "name:type" comments that sit directly under the document element.
 * Nearer declarations are added to the list before outer ones. Results accumulate in one list
 * field, so calling get() twice on the same instance appends everything again.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.view.MethodSignature;
import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlComment;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class LocalVariableCollector implements ElContextBuilder.LocalVariablesSupplier {

  private final XmlElement currentElement;
  private final List<ElLocalVariable> localVariables = new ArrayList<>();
  private final TypeRepository types;

  public LocalVariableCollector(TypeRepository types, XmlElement currentElement) {
    this.types = types;
    this.currentElement = currentElement;
  }

  @Override
  public List<ElLocalVariable> get() {
    // Ancestor variables are collected first, then the comment declarations.
    collect(currentElement);
    collectCommendDefinitions(currentElement);
    return localVariables;
  }

  private void collect(XmlElement element) {
    if (element == null) {
      return;
    }

    collectVarWithValue(element);
    collectVarStatus(element);
    collectVarDataTable(element);
    collectVarNodeVar(element);
    collectVarParam(element);
    collectVarSet(element);

    // Recursion ends at a null parent, i.e. above the document element.
    collect(element.parent());
  }

  private void collectVarWithValue(XmlElement element) {
    String name = element.attributeValue("var");
    if (name == null || name.isBlank()) {
      return;
    }

    // PrimeFaces autoComplete takes its source from "completeMethod"; every other element uses
    // "value". A missing expression becomes the empty string.
    String expressionAttributeName = getExpressionAttributeName(element);
    String expression = element.attributeValue(expressionAttributeName);
    if (expression == null) {
      expression = "";
    }
    var variable = ElLocalVariable.createWithCollectionValue(name, ElExpression.of(expression));
    localVariables.add(variable);
  }

  private String getExpressionAttributeName(XmlElement element) {
    if (isPrimefacesAutoComplete(element)) {
      return "completeMethod";
    }
    else {
      return "value";
    }
  }

  private boolean isPrimefacesAutoComplete(XmlElement element) {
    if("autoComplete".equals(element.localName()) &&
        element.namespaceUri() != null &&
        Namespaces.PRIMEFACES.isUrn(element.namespaceUri())) {
      return true;
    }
    return false;
  }

  private void collectVarStatus(XmlElement element) {
    // Only ui:repeat in any URN of the Facelets namespace contributes varStatus, typed as the
    // repeat-status type.
    if (!isUiRepeat(element)) {
      return;
    }

    String name = element.attributeValue("varStatus");
    if (name == null || name.isBlank()) {
      return;
    }

    var variable = ElLocalVariable.createWithStaticType(name, types.repeatStatus());
    localVariables.add( variable);
  }

  private void collectVarDataTable(XmlElement element) {
    JsfAttribute dataTableRowIndex = JsfElement.DATATABLE.attribute("rowIndexVar");

    if (!dataTableRowIndex.exists(element)) {
      return;
    }

    String name = dataTableRowIndex.value(element);
    if (name.isBlank()) {
      return;
    }
    // The row index variable is typed int; its name was trimmed by value().
    var variable = ElLocalVariable.createWithStaticType(name, types._int());
    localVariables.add( variable);
  }

  private void collectVarNodeVar(XmlElement element) {
    JsfAttribute treeNodeVar = JsfElement.TREE.attribute("nodeVar");
    JsfAttribute treeValue = JsfElement.TREE.attribute("value");
    JsfAttribute treeTableNodeVar = JsfElement.TREETABLE.attribute("nodeVar");
    JsfAttribute treeTableValue = JsfElement.TREETABLE.attribute("value");

    // may be a TreeTable or Tree element
    if (treeNodeVar.exists(element)) {
      collectVarElement(element, treeNodeVar, treeValue);
    }
    else if (treeTableNodeVar.exists(element)) {
      collectVarElement(element, treeTableNodeVar, treeTableValue);
    }
  }

  private void collectVarParam(XmlElement element) {
    XmlElement parent = element.parent();
    if (parent == null) {
      return;
    }

    JsfAttribute paramName = JsfElement.PARAM.attribute("name");
    JsfAttribute paramValue = JsfElement.PARAM.attribute("value");

    // "Parse" all children
    parent.children().forEach(node -> collectVarElement(node, paramName, paramValue));
  }

  private void collectVarSet(XmlElement element) {
    XmlElement parent = element.parent();
    if (parent == null) {
      return;
    }

    JsfAttribute paramName = JsfElement.SET.attribute("var");
    JsfAttribute paramValue = JsfElement.SET.attribute("value");

    // "Parse" all children
    parent.children().forEach(node -> collectVarElement(node, paramName, paramValue));
  }

  /**
   * Only element nodes of the matching tag that carry the name attribute count; a missing value
   * attribute gives an empty expression.
   */
  private void collectVarElement(XmlNode node, JsfAttribute name, JsfAttribute value) {
    if (node instanceof XmlElement element && name.exists(element)) {
      String expression = value.exists(element) ? value.value(element) : "";
      ElLocalVariable variable =
        ElLocalVariable.createWithValue(name.value(element), ElExpression.of(expression));
      localVariables.add(variable);
    }
  }

  private void collectCommendDefinitions(XmlElement element) {
    if (element == null) {
      return;
    }

    // Only direct comment children of the document element are read, wherever the current element
    // sits.
    XmlElement root = element.ownerDocument().documentElement();
    root.children().stream()
      .filter(XmlComment.class::isInstance)
      .map(XmlComment.class::cast)
      .forEach(this::addCommentDefinition);
  }

  private void addCommentDefinition(XmlComment comment) {
    String[] segments = comment.content().split(":");
    // Exactly one ':' is required: "row : java.util.Date" gives name "row" and type
    // "java.util.Date". Input like "a:b:c", or "x:" (split drops the trailing empty string), is
    // ignored.
    if (segments.length != 2) {
      return;
    }

    String name = segments[0].trim();
    String definition = segments[1].trim();
    Optional<ElType> type = resolveCommentType(definition);
    if (type.isEmpty()) {
      return;
    }
    var variable = ElLocalVariable.createWithStaticType(name, type.get());
    localVariables.add(variable);
  }

  private Optional<ElType> resolveCommentType(String definition) {
    // A plain class name is tried first; the definition is parsed as a method signature only if
    // that lookup fails.
    return resolveType(definition)
            .or( () -> resolveMethodSignature(definition));
  }

  private Optional<ElType> resolveType(String typeName) {
    if (!isValidDefinition(typeName)) {
      return Optional.empty();
    }
    return types.findByName(JavaClassName.of(typeName));
  }

  private boolean isValidDefinition(String definition) {
    // Any exception from the format check marks the definition invalid instead of propagating.
    try {
      CommonFormats.JAVA_PACKAGE.check(definition);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  private Optional<ElType> resolveMethodSignature(String signature) {
    MethodSignature sig = MethodSignature.parse(signature);
    if (sig == null) {
      return Optional.empty();
    }
    return types.findByName(JavaClassName.of(sig.getElType()));
  }

  private boolean isUiRepeat(XmlElement element) {
    if("repeat".equals(element.localName()) &&
        element.namespaceUri() != null &&
        Namespaces.FACES_FACELETS.isUrn(element.namespaceUri())) {
      return true;
    }
    return false;
  }
}
