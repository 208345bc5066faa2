/*
 * Wraps another content assist processor and puts a fixed list of favourite texts ahead of its
 * proposals. A favourite is offered only when it starts with the whole document text before the
 * caret, and choosing it replaces that text.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.icons.Size;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.providers.ContentAssistProcessorWrapper;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.graphics.Image;

final class FavouriteContentAssistant extends ContentAssistProcessorWrapper
{
  private String[] favourites;
  private static final Logger LOGGER = Logger.getLogger(ScriptRecommender.class);

  FavouriteContentAssistant(IContentAssistProcessor processor, String[] favouriteProposals)
  {
    super(processor);
    this.favourites = favouriteProposals;
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
  {
    // In the merged array the favourites come first and the wrapped processor's proposals follow.
    var proposals = processor.computeCompletionProposals(viewer, offset);
    var favs = getProposals(viewer, offset);
    return ArrayUtils.addAll(favs, proposals);
  }

  private ICompletionProposal[] getProposals(ITextViewer viewer, int offset)
  {
    try
    {
      // The prefix is all text from the start of the document to the caret, not just the current
      // word; at offset 0 it is empty, so every favourite matches.
      var inputSoFar = viewer.getDocument().get(0, offset);
      return Arrays.stream(favourites)
              .filter(fave -> fave.startsWith(inputSoFar))
              .map(fave -> createProposal(fave, offset))
              .toArray(ICompletionProposal[]::new);
    }
    catch (BadLocationException ex)
    {
      // A bad offset yields no favourites, but the wrapped processor's proposals are still shown.
      LOGGER.warn("Failed to add favourite proposals.", ex);
      return new ICompletionProposal[0];
    }
  }

  private static ICompletionProposal createProposal(String text, int replacedLength)
  {
    Image icon = (Image) IconFactory.get().getInfoGray(Size.SIZE_16);
    // Replaces replacedLength characters starting at offset 0 and leaves the caret at the end of
    // the inserted text. For example, with "'P5" typed at offset 3, choosing "'P5DT4H20M55S'"
    // replaces those 3 characters and puts the caret at 14.
    return new CompletionProposal(text, 0, replacedLength, text.length(), icon, text, null, null);
  }
}
