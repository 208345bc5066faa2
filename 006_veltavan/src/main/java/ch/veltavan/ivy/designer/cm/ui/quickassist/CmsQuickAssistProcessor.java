/*
 * Eclipse quick assist processor that hands each invocation to a new CmsCompletionProposalFactory
 * and returns its proposals. Chosen content objects are written as EL expressions unless another
 * generator is passed to the constructor.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;

import ch.veltavan.ivy.designer.cm.ui.quickassist.CmsCompletionProposalFactory.ICmsCoExpressionGenerator;

public class CmsQuickAssistProcessor implements IQuickAssistProcessor
{
  private final ICmsCoExpressionGenerator expressionGenerator;

  public CmsQuickAssistProcessor()
  {
    this(new ElCmsCoExpressionGenerator());
  }

  public CmsQuickAssistProcessor(ICmsCoExpressionGenerator expressionGenerator)
  {
    this.expressionGenerator = expressionGenerator;
  }

  @Override
  public String getErrorMessage()
  {
    return null;
  }

  @Override
  public boolean canFix(Annotation annotation)
  {
    return false;
  }

  @Override
  public boolean canAssist(IQuickAssistInvocationContext invocationContext)
  {
    // Always offers assistance; when no usable text is found, the factory returns null proposals
    // instead.
    return true;
  }

  @Override
  public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext)
  {
    var factory = new CmsCompletionProposalFactory(invocationContext, expressionGenerator);
    return factory.getProposals();
  }

  /**
   * For the path '/Labels/co1' this produces #{ivy.cms.co('/Labels/co1')}.
   */
  public static class ElCmsCoExpressionGenerator implements ICmsCoExpressionGenerator
  {
    @Override
    public String convertToExpression(SelectedContentObject content)
    {
      return "#{ivy.cms.co('" + content.path() + "')}";
    }
  }
}
