/*
 * Builds the known-variables tree for the project version chosen in an editor context by merging
 * the variable configurations of its required process model versions into one tree. The public
 * request resolves the selection on the caller's thread, then builds the tree in a background
 * task. Each required project's root node is merged under an empty root. A name not yet present is
 * mapped together with its whole subtree, and a name already present is descended into, so the
 * first project to define a name supplies its value, description and metadata. Password values are
 * decrypted, and file and enumeration variables get typed metadata.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.restricted.meta.EnumVarType;
import ch.veltavan.ivy.configuration.restricted.meta.FileVarType;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;
import ch.veltavan.ivy.variables.editor.lsp.VariablesSelection;
import ch.veltavan.ivy.variables.editor.lsp.meta.VariablesMeta;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.BaseMetaData;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.EnumMetaData;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.FileMetaData;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.KnownVariables;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.MetaData;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.restricted.ProjectVarNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class VariablesMetaImpl implements VariablesMeta {

  @Override
  public CompletableFuture<KnownVariables> knownVariables(VariablesEditorDataContext context) {
    // The selection is resolved before the task starts, and only the tree building runs in the
    // common fork-join pool.
    VariablesSelection selection = VariablesSelection.of(context);
    return CompletableFuture.supplyAsync(() -> knownVariables(selection));
  }

  private static KnownVariables knownVariables(VariablesSelection selection) {
    var pmv = selection.pmv();
    // The root has empty fields and a mutable children list that merge adds to; with no process
    // model version the client receives just this empty root.
    KnownVariables knownVariables = new KnownVariables("", "", "", "", new MetaData(""), new ArrayList<>());
    if (pmv.isEmpty()) {
      return knownVariables;
    }
    // The order of this list sets precedence: when two projects define the same name, the node
    // from the earlier one is kept.
    List<IProcessModelVersion> requireds = pmv.get().getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
    for (IProcessModelVersion required : requireds) {
      IVariableConfig config = IVariableConfig.of(required.project());
      merge(knownVariables, config.rootNode(), config);
    }
    return knownVariables;
  }

  /**
   * Matches the config node's children by name against the known children at the same level.
   * Example: the tree holds a with child b, and a project brings a with children b and c; a and b
   * are matched and descended into, and only c is added under a. Matched nodes keep their own
   * fields.
   */
  private static void merge(KnownVariables knownVariables, ProjectVarNode node, IVariableConfig config) {
    for (var child : node.children()) {
      var existingChild = findChild(knownVariables, child.name());
      if (existingChild == null) {
        knownVariables.children().add(mapToKnownVariables(child, config));
      } else {
        merge(existingChild, child, config);
      }
    }
  }

  private static KnownVariables findChild(KnownVariables knownVariables, String childName) {
    // A linear scan using exact, case-sensitive name equality; returns null when no child at this
    // level has the name.
    return knownVariables.children().stream().filter(child -> child.name().equals(childName)).findAny().orElse(null);
  }

  private static KnownVariables mapToKnownVariables(ProjectVarNode node, IVariableConfig config) {
    // Recursively maps the entire subtree, because this path is only taken for names not yet in
    // the tree, so nothing below needs merging.
    var children = node.children().stream()
            .map(child -> mapToKnownVariables(child, config)).collect(Collectors.toList());
    return new KnownVariables(node.name(), namespace(node), value(node), node.description(), metaData(node, config), children);
  }

  /**
   * The namespace is the key up to its last dot: key a.b.c gives a.b, and key a without a dot
   * gives an empty string.
   */
  private static String namespace(ProjectVarNode node) {
    String key = node.key();
    int lastDotIndex = key.lastIndexOf('.');
    return lastDotIndex != -1 ? key.substring(0, lastDotIndex) : "";
  }

  private static String value(ProjectVarNode node) {
    String value = node.value();
    // Password values reach the client decrypted; every other type keeps its stored value.
    if (node.type().equals(ConfigValueFormat.PASSWORD.format())) {
      return PasswordEncrypter.decrypt(value);
    }
    return value;
  }

  private static BaseMetaData metaData(ProjectVarNode node, IVariableConfig config) {
    String type = node.type();
    // File and enumeration nodes look up the full variable by key to read type details; when the
    // lookup finds nothing, the extension or the value list is empty.
    if (type.equals(ConfigValueFormat.FILE.format())) {
      var variable = config.find(node.key());
      // The cast expects the variable's meta type to match the node's file format.
      String extension = variable.map(v -> ((FileVarType) v.getMeta().getType()).getExtension()).orElse("");
      return new FileMetaData(extension);
    }
    if (type.equals(ConfigValueFormat.ENUMERATION.format())) {
      var variable = config.find(node.key());
      List<String> values = variable.map(v -> ((EnumVarType) v.getMeta().getType()).getValues()).orElse(List.of());
      return new EnumMetaData(values);
    }
    // Any other type gets generic metadata that carries just its type string.
    return new MetaData(type);
  }

}
