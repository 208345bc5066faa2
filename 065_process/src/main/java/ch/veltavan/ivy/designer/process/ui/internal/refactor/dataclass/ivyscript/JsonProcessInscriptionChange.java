/*
 * Applies an ivyScript refactoring to every script and mapping left side of one process JSON file
 * as a text change. The process model is copied through a JSON round trip. `ScriptRefactorer` then
 * walks the copy and calls back into `refactorScript` and `refactorLeftSideOfMapping`, and the
 * result is written back to JSON. That JSON is diffed line by line against the current document
 * text, and each changed line becomes a `ReplaceEdit` in one `MultiTextEdit`, so unchanged lines
 * are not touched.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.LineBreaks;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactoring;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.util.Variable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeltaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

class JsonProcessInscriptionChange extends MultiEditTextFileChange implements ScriptRefactoring {

  /**
   * Supplied by the creator of this change and applied to each script text the ScriptRefactorer
   * hands back.
   */
  private final IvyScriptRefactorer refactoring;

  JsonProcessInscriptionChange(IFile file, IvyScriptRefactorer refactoring) {
    super("modify ivyScript process references edit!", file);
    this.refactoring = refactoring;
  }

  @Override
  public String refactorScript(String script, IvyScriptInscriptionModel scriptModel) {
    return refactor(script, scriptModel);
  }

  @Override
  public String refactorLeftSideOfMapping(String leftSide, IvyScriptInscriptionModel scriptModel) {
    return refactor(leftSide, scriptModel);
  }

  /**
   * Blank text is returned unchanged without calling the refactorer. An IvyScriptException is
   * logged and the original text is kept, so one unparsable script does not stop the rest of the
   * file from being refactored.
   */
  private String refactor(String script, IvyScriptInscriptionModel scriptModel) {
    if (script.isBlank()) {
      return script;
    }

    try {

      var refactoredScript = refactoring.refactor(script, toScriptContext(scriptModel));
      if (Objects.equals(script, refactoredScript)) {
        return script;
      }
      return refactoredScript;
    } catch (final IvyScriptException ex) {
      LOGGER.warn("Cannot convert ivyScript ''{0}''.", ex, script);
      return script;
    }
  }

  private IIvyScriptContext toScriptContext(IvyScriptInscriptionModel scriptModel)
          throws IvyScriptVariableAlreadyDeclaredException {
    // A fresh context is built for each script, declaring the variables of that inscription model.
    final var context = IvyScriptContextFactory.createIvyScriptContext();
    // A variable without a type is skipped.
    context.declareVariables(scriptModel.getVariables().stream().filter(v -> v.getType() != null).toArray(Variable[]::new));
    return context;
  }

  @Override
  protected MultiTextEdit createMultiEdit(IDocument document) throws BadLocationException {
    IProcess rdm = IProcess.of(getFile());
    // The refactoring runs on a separate copy read back from JSON, so the model obtained from the
    // file is not mutated by refactorProcess.
    ch.veltavan.ivy.process.model.Process result = cloneToMemory(rdm);
    ScriptRefactorer refactorer = new ScriptRefactorer(this);
    IProject project = rdm.getResource().getProject();
    // Scripts are resolved in the context of the project that owns the file.
    refactorer.context(ElementConfiguratorContext.of(Project.of(ProjectMapper.from(project)).model()));

    var jsonProcRefactored = refactorProcess(result, refactorer);
    // The current document text is the base of the diff, so the edits apply to what the document
    // holds now.
    return toTextEdit(jsonProcRefactored, document.get());
  }

  private String refactorProcess(ch.veltavan.ivy.process.model.Process memoryCopy, ScriptRefactorer refactorer) {
    AtomicReference<String> newJson = new AtomicReference<>();
    // The copy is changed in place through the refactorScript callbacks and is then serialized.
    refactorer.refactorProcess(memoryCopy);
    ObjectNode jRefactored = JsonProc.writeJson(memoryCopy);
    newJson.set(JsonProcSerializer.stringify(jRefactored));
    return newJson.get();
  }

  private ch.veltavan.ivy.process.model.Process cloneToMemory(IProcess rdm) {
    var process = rdm.getModel();
    var root = JsonProc.writeJson(process);
    var preJson = JsonProcSerializer.stringify(root);
    return JsonProc.read(rdm.getName(), preJson);
  }

  private static MultiTextEdit toTextEdit(String newJson, String oldJson) {
    MultiTextEdit edit = new MultiTextEdit();
    // `lines()` drops line terminators, so the lengths used for the edits cover only line content
    // and never remove line breaks.
    var originalLines = oldJson.lines().toList();
    var diff = DiffUtils.diff(originalLines, newJson.lines().toList());
    // Without differences an empty edit is returned, so the file stays unchanged.
    if (diff.getDeltas().isEmpty()) {
      return edit;
    }

    // Maps a delta's source line index to its character offset in the old JSON.
    int[] lineStarts = LineBreaks.starts(oldJson);
    diff.getDeltas().stream()
      .flatMap(delta -> toReplaceEdit(lineStarts, delta).stream())
      .forEach(edit::addChild);
    return edit;
  }

  private static List<ReplaceEdit> toReplaceEdit(int[] lineStarts, AbstractDelta<String> delta) {
    List<ReplaceEdit> edits = new ArrayList<>();
    // Only CHANGE deltas yield edits. Their i-th source line is replaced by the i-th target line,
    // at the offset of that line in the old JSON.
    if (delta.getType() == DeltaType.CHANGE) {
      List<String> srcLines = delta.getSource().getLines();
      for (int i = 0; i < srcLines.size(); i++) {
        var line = srcLines.get(i);
        var replacement = delta.getTarget().getLines().get(i);
        var docPos = lineStarts[delta.getSource().getPosition() + i];
        edits.add(new ReplaceEdit(docPos, line.length(), replacement));
      }

      return edits;
    }
    return edits;
  }
}
