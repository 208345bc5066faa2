/*
 * Copies an inscription model's script context onto a script editor's model: the project, the
 * required return type, the environment variables and the data variables. The two public entry
 * points differ only in the data variables they pass on. The code editor gets the input variables
 * followed by the output variables, and the mapping tree gets the input variables only. Each value
 * is written only when it differs from what the editor model already holds, so an unchanged
 * context leads to no setter calls.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IvyScriptEditorModelSynchronizer {

  private final IIvyScriptEditorModel editorScriptModel;
  private final IvyScriptInscriptionModel scriptModel;

  /**
   * An instance lives only for a single call of one of the static methods.
   */
  private IvyScriptEditorModelSynchronizer(IIvyScriptEditorModel editorScriptModel,
          IvyScriptInscriptionModel scriptModel) {
    this.editorScriptModel = editorScriptModel;
    this.scriptModel = scriptModel;
  }

  public static void synchronizeForCodeEditor(IIvyScriptEditorModel editorScriptModel, IvyScriptInscriptionModel scriptModel) {
    new IvyScriptEditorModelSynchronizer(editorScriptModel, scriptModel).synchronizeForCodeEditor();
  }

  public static void synchronizeForMappingTree(IIvyScriptEditorModel editorScriptModel, IvyScriptInscriptionModel scriptModel) {
    new IvyScriptEditorModelSynchronizer(editorScriptModel, scriptModel).synchronizeForMappingTree();
  }

  private void synchronizeForCodeEditor() {
    // The order matters for the equality check below: inputs come before outputs, and List.equals
    // compares the lists element by element.
    List<Variable> dataVariables = new ArrayList<>();
    dataVariables.addAll(scriptModel.getInputVariables());
    dataVariables.addAll(scriptModel.getOutputVariables());
    synchronize(dataVariables);
  }

  private void synchronizeForMappingTree() {
    // A copy is passed, so the provider does not receive the inscription model's own list object.
    synchronize(new ArrayList<>(scriptModel.getInputVariables()));
  }

  private void synchronize(List<Variable> dataVariables) {
    synchronizeIvyProject(ivyProjectOf(scriptModel));
    synchronizeRequiredReturnType(scriptModel.getRequiredReturnType());
    synchronizeEnvironmentVariables(scriptModel.getEnvironmentVariables());
    synchronizeDataVariableProvider(dataVariables);
  }

  /**
   * The project that owns the inscription model's script engine (the editor's own project when
   * none does).
   */
  private IIvyProject ivyProjectOf(IvyScriptInscriptionModel model) {
    IIvyProject project = model.getIvyProject();
    return project != null ? project : editorScriptModel.getIvyProject();
  }

  private void synchronizeIvyProject(IIvyProject ivyProject) {
    // Objects.equals allows either side to be null. If both sources give a null project, the
    // editor model is left untouched.
    if (!Objects.equals(editorScriptModel.getIvyProject(), ivyProject)) {
      editorScriptModel.setIvyProject(ivyProject);
    }
  }

  private void synchronizeRequiredReturnType(IIvyClass<?> requiredReturnType) {
    if (!Objects.equals(editorScriptModel.getRequiredReturnType(), requiredReturnType)) {
      editorScriptModel.setRequiredReturnType(requiredReturnType);
    }
  }

  private void synchronizeEnvironmentVariables(List<Variable> environmentVariables) {
    // The lists are compared by content and order, so the same variables in a different order
    // still trigger setVariables.
    if (!editorScriptModel.getEnvironmentVariableProvider().getVariables().equals(environmentVariables)) {
      editorScriptModel.getEnvironmentVariableProvider().setVariables(environmentVariables);
    }
  }

  private void synchronizeDataVariableProvider(List<Variable> dataVariables) {
    if (!editorScriptModel.getDataVariableProvider().getVariables().equals(dataVariables)) {
      editorScriptModel.getDataVariableProvider().setVariables(dataVariables);
    }
  }

}
