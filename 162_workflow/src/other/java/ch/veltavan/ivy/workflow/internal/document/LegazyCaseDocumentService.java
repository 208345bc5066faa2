/*
 * Roots a LegazyDocumentService for one case at files/<environment>/<case id>/Documents of the
 * case's application. It grants the BelongsToInvolvedCase attribute only when the case itself
 * matches IsInvolved for the session. It can also map a document path back to its case by parsing
 * the same layout.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.document.Path;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.cases.Case;

public class LegazyCaseDocumentService extends LegazyDocumentService
{
  private final static String DOCUMENTS = "Documents";
  private static final Path FILES = new Path("files");
  static final String ATTRIBUTE_BELONGS_TO_INVOLVED_CASE = "BelongsToInvolvedCase";

  private ICase caze;

  LegazyCaseDocumentService(ICase caze)
  {
    super(getCaseRootPath(caze), caze.getApplication());
    this.caze = caze;
  }

  /**
   * For a case with id 42 whose application environment is named Default, the root is
   * files/Default/42/Documents.
   */
  private static Path getCaseRootPath(ICase caze)
  {
    String environment = caze.getApplication().getActualEnvironment().getName();
    var casePath = new Path(FILES.asString(), environment, Long.toString(caze.getId()), DOCUMENTS);
    return casePath;
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
  {
    if (!ATTRIBUTE_BELONGS_TO_INVOLVED_CASE.equals(attributeName))
    {
      return false;
    }
    // The case must also implement IAuthorisableWithAttribute, or this cast throws
    // ClassCastException.
    return ((IAuthorisableWithAttribute) caze).matchesAttribute(transaction, session, "IsInvolved");
  }

  static Case getBelongingCase(LegazyDocument legazyDocument)
  {
    // Returns null for any path outside the case layout; otherwise it looks the case up in the
    // application's workflow context.
    Long caseId = getCaseId(legazyDocument.getPath());
    if (caseId == null)
    {
      return null;
    }
    IApplication application = legazyDocument.getApplication();
    WorkflowContext workflow = (WorkflowContext) WorkflowNavigationUtil.getWorkflowContext(application);
    return workflow.findCase(caseId);
  }

  private static Long getCaseId(Path path)
  {
    // Segments count from 0 as files, environment, case id, Documents, and at least five are
    // required, so the Documents folder itself yields null and only entries below it resolve. For
    // example, files/Default/42/Documents/a.pdf gives 42, while a non-numeric id segment gives
    // null.
    if (path.segmentCount() < 5)
    {
      return null;
    }
    if (!path.startsWith(FILES))
    {
      return null;
    }
    if (!path.getSegment(3).equals(DOCUMENTS))
    {
      return null;
    }
    try
    {
      return Long.parseLong(path.getSegment(2));
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }
}
