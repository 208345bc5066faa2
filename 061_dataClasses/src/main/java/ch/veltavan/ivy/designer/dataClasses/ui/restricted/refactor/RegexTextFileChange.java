/*
 * Builds a file's text edits by scanning its document for successive regex matches. Each match's
 * text and offset are handed to a subclass, which adds its edits to one shared multi edit.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MultiTextEdit;

/**
 * A TextFileChange whose edits are created from the regex matches
 * in the document.
 */
public abstract class RegexTextFileChange extends MultiEditTextFileChange
{
  protected DataClassCombineParameters parameters;
  protected String regex;
  
  public RegexTextFileChange(String name, IFile file, DataClassCombineParameters parameters, String regex)
  {
    super(name, file);
    this.parameters = parameters;
    this.regex = regex;
  }
  
  @Override
  protected final MultiTextEdit createMultiEdit(IDocument document) throws Exception
  {
    MultiTextEdit edit = new MultiTextEdit();
    int offset = 0;
    IRegion result = null;
    do
    {
      // Searches forward from offset, case-sensitive, not whole-word, as a regular expression. A
      // null result means there is no further match and ends the loop.
      result = new FindReplaceDocumentAdapter(document).find(offset, regex, true, true, false, true);
      if (result != null)
      {
        // Continuing after the match end keeps matches from overlapping and stops the same match
        // from being found again.
        offset = result.getOffset() + result.getLength();
        String matchingContent = document.get(result.getOffset(), result.getLength());
        handleRegexMatch(edit, matchingContent, result.getOffset());
      }
    } while (result != null);
    return edit;
  }

  protected abstract void handleRegexMatch(MultiTextEdit edit, String matchingContent, int offset) throws Exception;
  
  protected final boolean hasMatches()
  {
    // Reports matches when the change holds an edit after its validation data has been
    // initialized.
    super.initializeValidationData(null);
    if (getEdit() != null) return true;
    return false;
  }
  
}
