/*
 * One content-assist proposal, which replaces a range of the document and then selects the first
 * parameter of an inserted call or places the caret. apply inserts the text, and through
 * selectFirstParameter and getParameterRegions it registers a tab hopper over the parameters in
 * the shared list. getSelection returns the first parameter region, or the plain caret position if
 * there was none. Help text, icon and name come from the wrapped proposal object and the display
 * string.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal of a field, variable, method or function that the inscription analyzer found. After a
 * method with parameters is inserted, TAB hops between its parameters.
 */
public class IvyScriptCompletionProposal implements IIvyScriptCompletionProposal
{
  private final String fReplacementString;
  private final int fReplacementOffset;
  private final int fReplacementLength;
  /**
   * Caret offset relative to fReplacementOffset, used only when no parameter region was selected.
   */
  private final int fCursorPosition;
  private final String fDisplayString;
  private final Object fProposalObject;
  private final IIvyProject fProject;
  private final List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  private final ITextViewer fViewer;
  /**
   * Set by apply; it stays null if the replacement failed or the text has no parameters, and
   * getSelection then falls back to the caret offset.
   */
  private Point fSelection;

  public IvyScriptCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
          int cursorPosition, String displayString, Object proposalObject, IIvyProject project,
          List<MethodsParameterTabHopper> methodsParameterTabHoppers, ITextViewer viewer)
  {
    fReplacementString = replacementString;
    fReplacementOffset = replacementOffset;
    fReplacementLength = replacementLength;
    fCursorPosition = cursorPosition;
    fDisplayString = displayString;
    fProposalObject = proposalObject;
    fProject = project;
    fMethodsParameterTabHoppers = methodsParameterTabHoppers;
    fViewer = viewer;
  }

  @Override
  public void apply(IDocument document)
  {
    try
    {
      document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
    }
    catch (BadLocationException ex)
    {
      // On a bad location nothing is inserted and no tab hopper is registered.
      return;
    }
    fSelection = selectFirstParameter(fViewer, fMethodsParameterTabHoppers, fReplacementOffset, fReplacementString);
  }

  /**
   * Registers a tab hopper over the parameters between the first pair of brackets of the
   * inserted text and answers the region of the first parameter; null if there are none.
   */
  static Point selectFirstParameter(ITextViewer viewer, List<MethodsParameterTabHopper> hoppers, int offset,
          String inserted)
  {
    List<Point> regions = getParameterRegions(offset, inserted);
    if (regions.isEmpty())
    {
      return null;
    }
    // Without a hopper list or a source viewer, the first parameter is still selected but TAB does
    // not hop.
    if (hoppers != null && viewer instanceof org.eclipse.jface.text.source.ISourceViewer sourceViewer)
    {
      MethodsParameterTabHopper hopper = new MethodsParameterTabHopper(sourceViewer);
      hopper.setList(regions);
      hoppers.add(hopper);
    }
    return regions.get(0);
  }

  /**
   * The regions (x = offset, y = length) of the comma separated parameters of the first bracket
   * pair; nested brackets are part of their parameter.
   */
  static List<Point> getParameterRegions(int offset, String text)
  {
    List<Point> regions = new ArrayList<>();
    // Only the first bracket pair counts: for "a(b).c(d)" the single region covers "b".
    int open = text.indexOf('(');
    if (open < 0)
    {
      return regions;
    }
    int depth = 0;
    int start = open + 1;
    for (int i = open + 1; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '(')
      {
        depth++;
      }
      else if (c == ')' && depth > 0)
      {
        depth--;
      }
      else if ((c == ',' && depth == 0) || c == ')')
      {
        int from = start;
        while (from < i && Character.isWhitespace(text.charAt(from)))
        {
          from++;
        }
        // Empty parameters, as in "foo()" or "f(a,,b)", add no region. Leading blanks are skipped,
        // but trailing blanks stay inside a region. If no closing bracket follows, the text after
        // the last comma is not recorded.
        if (i > from)
        {
          regions.add(new Point(offset + from, i - from));
        }
        if (c == ')')
        {
          break;
        }
        start = i + 1;
      }
    }
    return regions;
  }

  @Override
  public Point getSelection(IDocument document)
  {
    if (fSelection != null)
    {
      return fSelection;
    }
    return new Point(fReplacementOffset + fCursorPosition, 0);
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    if (fProposalObject instanceof IHelpTextProvider helpTextProvider)
    {
      // Javadoc help is looked up only when a project is set; otherwise the help provider receives
      // null.
      return helpTextProvider.getHelpText(fProject == null ? null : new JavadocHelpTextProvider(fProject.project()));
    }
    return null;
  }

  @Override
  public String getDisplayString()
  {
    return fDisplayString;
  }

  @Override
  public Image getImage()
  {
    IconFactory iconFactory = IconFactory.get();
    // The first matching test picks the icon. An object that matches none of them shows no image.
    if (fProposalObject instanceof BeanPropertyField)
    {
      return iconFactory.getAttribute12();
    }
    if (fProposalObject instanceof IVariable)
    {
      return iconFactory.getProperty12();
    }
    if (fProposalObject instanceof IIvyJavaMethod || fProposalObject instanceof IIvyMethod)
    {
      return iconFactory.getMethod12();
    }
    if (fProposalObject instanceof IIvyFunction)
    {
      return iconFactory.getFunction12();
    }
    return null;
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }

  @Override
  public String getName()
  {
    // Sorting and duplicate detection use the display string, so two proposals that show the same
    // text count as equal.
    return fDisplayString;
  }
}
