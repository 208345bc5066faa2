/*
 * Each of the six methods below makes the same call on the wrapped processor with the same
 * arguments and returns its result unchanged, so a subclass overrides only the calls it alters and
 * delegates the rest.
 */
package ch.veltavan.swt.providers;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * A content assist processor that hands everything to the processor it wraps; subclasses override
 * what they change.
 */
public class ContentAssistProcessorWrapper implements IContentAssistProcessor
{
  /**
   * Protected so subclasses can call the wrapped processor directly; final, so it stays the one
   * given to the constructor.
   */
  protected final IContentAssistProcessor processor;

  public ContentAssistProcessorWrapper(IContentAssistProcessor processor)
  {
    this.processor = processor;
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
  {
    // The offset and viewer pass through unchanged, and whatever array comes back, null included,
    // reaches the caller as is.
    return processor.computeCompletionProposals(viewer, offset);
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
  {
    return processor.computeContextInformation(viewer, offset);
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters()
  {
    return processor.getCompletionProposalAutoActivationCharacters();
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters()
  {
    return processor.getContextInformationAutoActivationCharacters();
  }

  @Override
  public String getErrorMessage()
  {
    return processor.getErrorMessage();
  }

  @Override
  public IContextInformationValidator getContextInformationValidator()
  {
    return processor.getContextInformationValidator();
  }
}
