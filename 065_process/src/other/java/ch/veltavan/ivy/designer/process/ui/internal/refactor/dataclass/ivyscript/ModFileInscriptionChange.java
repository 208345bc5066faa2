/*
 * Edits a process file's text so that script references point through the combined data class
 * field. For each ScriptMatch it finds the element's aspect declaration in the document. It then
 * inserts the combined field name followed by a dot at each match offset, counting offsets from
 * the start of the inscribed value.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

class ModFileInscriptionChange extends MultiEditTextFileChange
{
  private List<ScriptEngineFilter.ScriptMatch> matches;
  private DataClassCombineParameters parameters;
  
  ModFileInscriptionChange(IFile file, List<ScriptEngineFilter.ScriptMatch> matches, DataClassCombineParameters parameters)
  {
    super("modify ivyScript process references edit!", file);
    this.matches = matches;
    this.parameters = parameters;
  }

  @Override
  protected MultiTextEdit createMultiEdit(IDocument document) throws BadLocationException
  {
    MultiTextEdit edit = new MultiTextEdit();
    for (ScriptEngineFilter.ScriptMatch scriptMatch : this.matches)
    {
      String modAspectDecl = toModAspectDeclarationPrefix(scriptMatch);
      // This is a plain, case-sensitive forward search from the start of the document, so only the
      // first occurrence of the prefix is used, and a match whose prefix is absent is skipped.
      IRegion aspectStart = new FindReplaceDocumentAdapter(document)
              .find(0, modAspectDecl, true, true, false, false);
      if(aspectStart == null)
      {
        continue;
      }

      int inscribedValueStart = aspectStart.getOffset() + aspectStart.getLength();
      String firstValueChar = document.get(inscribedValueStart, 1);
      // A quoted value starts one character later: a prefix at offset 100 with length 12 puts the
      // value at 112, or at 113 after a quote, and a match offset of 5 then inserts at 118.
      if (firstValueChar.equals("'") || firstValueChar.equals("\""))
      {
        inscribedValueStart++;
      }
      for (Integer matchOffset : scriptMatch.matchOffsetInScript)
      {
        int fullOffset = inscribedValueStart + matchOffset.intValue();
        // A zero-length replace is a pure insertion, and each child's offset refers to the
        // unmodified document, so earlier insertions do not shift later ones.
        ReplaceEdit replaceEdit = new ReplaceEdit(fullOffset, 0,
                this.parameters.getCombinedDataClassFieldName() + ".");
        edit.addChild(replaceEdit);
      }
    }
    return edit;
  }

  private static String toModAspectDeclarationPrefix(ScriptEngineFilter.ScriptMatch match)
  {
    return toModAspectDeclarationPrefix(match.processElement, match.scriptAspect);
  }

  /**
   * Builds the prefix from the optional parent field id, the element field id and the aspect, each
   * followed by a space, for example "P E code ". For an element inside an embedded process
   * element, the field id of the embedded process is used as the parent.
   */
  private static String toModAspectDeclarationPrefix(BaseElement processElement, String aspect)
  {
    StringBuilder aspectDeclBuilder = new StringBuilder();
    if (processElement instanceof HierarchicElement)
    {
      Object parent = ((HierarchicElement) processElement).getParent();
      if (parent instanceof EmbeddedProcessElement)
      {
        parent = ((EmbeddedProcessElement) parent).getEmbeddedProcess();
      }
      aspectDeclBuilder.append(((BaseElement) parent).getPid().getFieldId()).append(' ');
    }
    aspectDeclBuilder.append(processElement.getPid().getFieldId());
    aspectDeclBuilder.append(' ').append(aspect).append(" ");
    return aspectDeclBuilder.toString();
  }
}
