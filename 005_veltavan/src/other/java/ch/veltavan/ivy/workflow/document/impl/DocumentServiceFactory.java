/*
 * Builds DocumentService instances for two scopes. A case service keeps its blobs under
 * "case/<case uuid>/" and its legacy files under files/Default/<case id>/Documents. It also
 * answers the BelongsToInvolvedCase attribute by asking the case whether the session is involved.
 * The application service uses the root scope with an empty prefix and a matcher that never
 * matches, so only the plain permission branches can grant access.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.document.Path;

public class DocumentServiceFactory {

  static final String CASE = "case/";
  static final String ATTRIBUTE_BELONGS_TO_INVOLVED_CASE = "BelongsToInvolvedCase";

  public static DocumentService of(ICase caze) {
    var scopeFilePath = Path.of("files", "Default", Long.toString(caze.getId()), "Documents");
    var prefixPath = CASE + caze.uuid() + "/";
    // The checker ties this service's attribute checks to the given case.
    return new DocumentService(scopeFilePath, prefixPath, caze.getApplication(), new CaseDocumentChecker(caze));
  }

  private static final class CaseDocumentChecker implements IAuthorisableWithAttribute {

    private final ICase caze;

    public CaseDocumentChecker(ICase caze) {
      this.caze = caze;
    }

    @Override
    public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
      return caze.getApplication().securityContext();
    }

    @Override
    public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName) {
      // Any other attribute name is denied rather than forwarded.
      if (!ATTRIBUTE_BELONGS_TO_INVOLVED_CASE.equals(attributeName)) {
        return false;
      }
      // The cast needs the case object to implement IAuthorisableWithAttribute, otherwise a
      // ClassCastException is thrown; the question becomes the case's IsInvolved attribute.
      return ((IAuthorisableWithAttribute)this.caze).matchesAttribute(tx, session, "IsInvolved");
    }

  }

  public static IDocumentService of(Application app) {
    return new DocumentService(Path.ROOT
        ,""
        , app
        , new NeverMatcher());
  }

  private static final class NeverMatcher implements IAuthorisableWithAttribute {

    @Override
    public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
      // It provides no security context of its own.
      return null;
    }

    @Override
    public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName) {
      return false;
    }

  }
}
