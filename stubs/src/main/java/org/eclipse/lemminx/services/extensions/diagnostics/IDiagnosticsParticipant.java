// Stand-in for org.eclipse.lemminx.services.extensions.diagnostics.IDiagnosticsParticipant of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.diagnostics;

import java.util.List;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.extensions.contentmodel.settings.XMLValidationSettings;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public interface IDiagnosticsParticipant
{
  void doDiagnostics(DOMDocument xmlDocument, List<Diagnostic> diagnostics,
          XMLValidationSettings validationSettings, CancelChecker cancelChecker);
}
