/*
 * Collects literal search/replace pairs for one text file and turns them into a single
 * MultiTextEdit holding one ReplaceEdit per match. Pairs come from the constructors or from
 * addSearchReplacePair. createMultiEdit walks them in insertion order, and searchAndReplace scans
 * the document for each one. Every match is found in the unchanged document, so text inserted for
 * one pair is never searched by a later pair. isValid adds an error for any pair whose search or
 * replacement text is blank.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.util.Pair;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class SearchReplaceTextFileChange extends MultiEditTextFileChange
{
  /**
   * Search/replace pairs in the order they were added; the left value is the literal text to find
   * and the right value is its replacement.
   */
  private final List<Pair<String,String>> searchReplacePairs = new ArrayList<>();

  public SearchReplaceTextFileChange(String name, IFile file)
  {
    // No pair is added here, so callers must add pairs with addSearchReplacePair before the edit
    // is built.
    this(name, file, null, null);
  }

  public SearchReplaceTextFileChange(String name, IFile sourceFile, IFile destinationFile)
  {
    this(name, sourceFile, destinationFile, null, null);
  }

  public SearchReplaceTextFileChange(String name, IFile file, String searchString, String replaceString)
  {
    super(name, file);

    // A pair is added only when both strings are non-null; otherwise the change starts with no
    // pairs.
    if (searchString != null && replaceString != null)
    {
      addSearchReplacePair(searchString, replaceString);
    }
  }

  public SearchReplaceTextFileChange(String name, IFile sourceFile, IFile destinationFile, String searchString, String replaceString)
  {
    super(name, sourceFile, destinationFile);

    if (searchString != null && replaceString != null)
    {
      addSearchReplacePair(searchString, replaceString);
    }
  }

  public void addSearchReplacePair(String searchString, String replaceString)
  {
    searchReplacePairs.add(new Pair<>(searchString, replaceString));
  }

  public List<Pair<String,String>> getSearchReplacePairs()
  {
    // Returns the backing list itself, so changing it also changes the pairs that createMultiEdit
    // and isValid use.
    return searchReplacePairs;
  }

  @Override
  protected MultiTextEdit createMultiEdit(IDocument document) throws BadLocationException
  {
    MultiTextEdit multiEdit = new MultiTextEdit();
    for (Pair<String,String> replacement : searchReplacePairs)
    {
      searchAndReplace(document, multiEdit, replacement.getLeft(), replacement.getRight());
    }
    return multiEdit;
  }

  private void searchAndReplace(IDocument document, MultiTextEdit multiEdit, String toReplace, String replaceWith) throws BadLocationException
  {
    FindReplaceDocumentAdapter replacer = new FindReplaceDocumentAdapter(document);
    // Quoting makes the adapter's regex search match the text literally, so 'a.b' matches only
    // 'a.b' and not 'axb'.
    toReplace = Pattern.quote(toReplace);

    IRegion foundRegion;
    // After each match the search resumes at the end of that match, so matches never overlap. For
    // example, searching 'a.b' in 'a.b a.b' (length 7) finds offsets 0 and 4, each of length 3;
    // the offset then becomes 7 and the loop ends.
    for (int offset = 0; offset < document.getLength(); offset = foundRegion.getOffset() + foundRegion.getLength())
    {
      // The arguments mean forward, case-sensitive, not whole-word, and regex search on the quoted
      // pattern.
      foundRegion = replacer.find(offset, toReplace, true, true, false, true);
      // When no further match is found, the scan ends. A zero-length match would not move the
      // offset forward, so it ends the scan too.
      if (foundRegion == null || foundRegion.getLength() == 0)
      {
        break;
      }
      offset = foundRegion.getOffset();
      multiEdit.addChild(new ReplaceEdit(offset, foundRegion.getLength(), replaceWith));
    }
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    RefactoringStatus status = super.isValid(pm);
    for (Pair<String,String> searchReplacePair : searchReplacePairs)
    {
      status.merge(this.validate(searchReplacePair));
    }
    return status;
  }

  private RefactoringStatus validate(Pair<String,String> replacement)
  {
    String before = replacement.getLeft();
    String after = replacement.getRight();
    // Blank means null, empty or whitespace only, so replacing text with an empty string is
    // reported as an error. For example, the pair 'Foo' and ' ' gives the message replace 'Foo'
    // with '<not set>'; the doubled quotes in the pattern are MessageFormat's literal quote.
    if (StringUtils.isBlank(before) || StringUtils.isBlank(after))
    {
      String errorMsg = MessageFormat.format("Invalid parameters for refactoring file ''{0}'': replace ''{1}'' with ''{2}''",
              getFile(), 
              (StringUtils.isBlank(before) ? "<not set>" : before), 
              (StringUtils.isBlank(after) ? "<not set>" : after));

      return RefactoringStatus.createErrorStatus(errorMsg);
    }
    else
    {
      return new RefactoringStatus();
    }
  }
}
