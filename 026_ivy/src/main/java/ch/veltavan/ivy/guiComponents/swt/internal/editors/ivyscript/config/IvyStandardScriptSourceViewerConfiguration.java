/*
 * Sets up a viewer for plain IvyScript. Code partitions are colored token by token by
 * IvyStandardScriptScanner. Block comments, line comments and strings are each painted in one
 * attribute taken from the syntax coloring. The base class's content assist is installed only in
 * code.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyStandardScriptScanner;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Viewer configuration of a plain IvyScript: code is colored by {@link IvyStandardScriptScanner},
 * comments and strings each in their own color.
 */
public class IvyStandardScriptSourceViewerConfiguration extends IvyScriptSourceViewerConfiguration
{
  public IvyStandardScriptSourceViewerConfiguration(SharedTextColors sharedTextColors,
          IvyScriptSyntaxColoring syntaxColoring, IIvyProject project, List<IVariable> variables,
          IIvyScriptEditorModus modus, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    super(sharedTextColors, syntaxColoring, project, variables, modus, methodsParameterTabHoppers);
  }

  /**
   * With an engine instead of a project, the base class backs content assist and hovers with the
   * engine.
   */
  public IvyStandardScriptSourceViewerConfiguration(SharedTextColors sharedTextColors,
          IvyScriptSyntaxColoring syntaxColoring, IIvyScriptEngine engine, List<IVariable> variables,
          IIvyScriptEditorModus modus, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    super(sharedTextColors, syntaxColoring, engine, variables, modus, methodsParameterTabHoppers);
  }

  @Override
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
  {
    // The viewer queries per-type settings such as hovers for each type listed here, so all four
    // partition names of IvyStandardScriptPartitionScanner appear.
    return new String[] {
        IDocument.DEFAULT_CONTENT_TYPE,
        IvyStandardScriptPartitionScanner.COMMENT,
        IvyStandardScriptPartitionScanner.SINGLELINE_COMMENT,
        IvyStandardScriptPartitionScanner.STRING
    };
  }

  @Override
  protected String[] getScriptContentTypes()
  {
    // Only code gets the assist processor, so typing inside a comment or string opens no
    // proposals.
    return new String[] {IDocument.DEFAULT_CONTENT_TYPE};
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
  {
    PresentationReconciler reconciler = new PresentationReconciler();
    // The registrations below are keyed by content type within the viewer's configured
    // partitioning.
    reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

    DefaultDamagerRepairer code = new DefaultDamagerRepairer(new IvyStandardScriptScanner(fSyntaxColoring));
    reconciler.setDamager(code, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(code, IDocument.DEFAULT_CONTENT_TYPE);

    // Block and line comments use separate tokens, so the syntax coloring can give them different
    // colors.
    setSingleToken(reconciler, fSyntaxColoring.createMultiLineCommentToken(), IvyStandardScriptPartitionScanner.COMMENT);
    setSingleToken(reconciler, fSyntaxColoring.createSingleLineCommentToken(), IvyStandardScriptPartitionScanner.SINGLELINE_COMMENT);
    setSingleToken(reconciler, fSyntaxColoring.createStringToken(), IvyStandardScriptPartitionScanner.STRING);
    return reconciler;
  }

  /**
   * The token's data is cast to TextAttribute, so each token passed here must carry one or the
   * cast throws a ClassCastException.
   */
  private static void setSingleToken(PresentationReconciler reconciler, Token token, String contentType)
  {
    // a whole partition of this type gets the attribute of the token
    DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(null, (TextAttribute) token.getData());
    // The same object serves as damager and as repairer, since DefaultDamagerRepairer implements
    // both roles.
    reconciler.setDamager(repairer, contentType);
    reconciler.setRepairer(repairer, contentType);
  }
}
