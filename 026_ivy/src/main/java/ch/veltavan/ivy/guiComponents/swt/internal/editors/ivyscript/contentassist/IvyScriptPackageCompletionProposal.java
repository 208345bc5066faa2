/*
 * Carries a package-name proposal that is built in full by its caller. apply writes the given
 * string over the given range, and getSelection puts the caret at the replacement offset plus the
 * given cursor position. The proposal has no extra info, and its name equals its display string.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal of a Java package name.
 */
public class IvyScriptPackageCompletionProposal implements IIvyScriptCompletionProposal
{
  private final String fReplacementString;
  private final int fReplacementOffset;
  private final int fReplacementLength;
  /**
   * Caret position counted from fReplacementOffset, not from the start of the document.
   */
  private final int fCursorPosition;
  private final String fDisplayString;
  private final IContextInformation fContextInformation;

  public IvyScriptPackageCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
          int cursorPosition, String displayString, IContextInformation contextInformation)
  {
    fReplacementString = replacementString;
    fReplacementOffset = replacementOffset;
    fReplacementLength = replacementLength;
    fCursorPosition = cursorPosition;
    fDisplayString = displayString;
    fContextInformation = contextInformation;
  }

  @Override
  public void apply(IDocument document)
  {
    try
    {
      // Replaces fReplacementLength characters starting at fReplacementOffset. A length of zero
      // inserts the text without removing anything.
      document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
    }
    catch (BadLocationException ex)
    {
      // the document changed meanwhile: nothing is inserted
    }
  }

  @Override
  public Point getSelection(IDocument document)
  {
    // Computed without regard to whether apply succeeded. For example, offset 5 with cursor
    // position 8 puts the caret at 13.
    return new Point(fReplacementOffset + fCursorPosition, 0);
  }

  @Override
  public String getAdditionalProposalInfo()
  {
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
    return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_PACKAGE);
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return fContextInformation;
  }

  @Override
  public String getName()
  {
    return fDisplayString;
  }
}
