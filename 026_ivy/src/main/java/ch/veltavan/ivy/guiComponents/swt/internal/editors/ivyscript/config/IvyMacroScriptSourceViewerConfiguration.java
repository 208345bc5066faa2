/*
 * Configures a viewer for text with embedded macros. Macro partitions are colored token by token
 * by IvyMacroScriptScanner, while the text between them is painted in one fixed attribute. The
 * base class's content assist is installed in both content types, so proposals also appear outside
 * macros. The two constructors differ only in whether assist and hovers are backed by a project or
 * by a script engine.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyMacroScriptScanner;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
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
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Viewer configuration of a macro text: the macros {@code <%= ... %>} are colored by
 * {@link IvyMacroScriptScanner}, the text between them is plain.
 */
public class IvyMacroScriptSourceViewerConfiguration extends IvyScriptSourceViewerConfiguration
{
  public IvyMacroScriptSourceViewerConfiguration(SharedTextColors sharedTextColors,
          IvyScriptSyntaxColoring syntaxColoring, IIvyProject project, List<IVariable> variables,
          IIvyScriptEditorModus modus, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    super(sharedTextColors, syntaxColoring, project, variables, modus, methodsParameterTabHoppers);
  }

  /**
   * Engine-backed variant: the base class uses the engine only while no project is set when assist
   * or hover is first created.
   */
  public IvyMacroScriptSourceViewerConfiguration(SharedTextColors sharedTextColors,
          IvyScriptSyntaxColoring syntaxColoring, IIvyScriptEngine engine, List<IVariable> variables,
          IIvyScriptEditorModus modus, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    super(sharedTextColors, syntaxColoring, engine, variables, modus, methodsParameterTabHoppers);
  }

  @Override
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
  {
    return new String[] {IDocument.DEFAULT_CONTENT_TYPE, IvyMacroScriptPartitionScanner.MACRO};
  }

  @Override
  protected String[] getScriptContentTypes()
  {
    // Passing null is possible because getConfiguredContentTypes here never looks at the viewer.
    // The assist processor is therefore registered for the macro partitions and for the plain
    // text.
    return getConfiguredContentTypes(null);
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
  {
    PresentationReconciler reconciler = new PresentationReconciler();
    // The damagers and repairers below are keyed by content type within the same partitioning the
    // viewer is configured with.
    reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

    DefaultDamagerRepairer macro = new DefaultDamagerRepairer(new IvyMacroScriptScanner(fSyntaxColoring));
    reconciler.setDamager(macro, IvyMacroScriptPartitionScanner.MACRO);
    reconciler.setRepairer(macro, IvyMacroScriptPartitionScanner.MACRO);

    // No token scanner is given, so each plain-text partition is repainted whole with the
    // attribute carried by the default macro token. The cast needs that token's data to be a
    // TextAttribute.
    DefaultDamagerRepairer text = new DefaultDamagerRepairer(null,
            (TextAttribute) fSyntaxColoring.createDefaultTokenForMacro().getData());
    reconciler.setDamager(text, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(text, IDocument.DEFAULT_CONTENT_TYPE);
    return reconciler;
  }
}
