/*
 * Base configuration shared by the IvyScript viewers. It lazily builds one content assistant, one
 * assist processor and one text hover, each backed by the project if one is set and otherwise by
 * the script engine. Later changes to the variables, project or engine are forwarded to them.
 * Subclasses supply the content types and coloring; getScriptContentTypes decides in which
 * partitions the processor is installed. A setter called before creation only stores the value
 * that creation will use.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.IvyScriptContentAssistProcessor;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.IvyScriptInformationControlCreator;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.texthover.IvyScriptTextHover;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IvyScriptHyperlinkDetector;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Configures a source viewer of the IvyScript editor: content assist, hovers and hyperlinks work
 * against the project (or, without one, the script engine) and the variables of the script.
 * Subclasses add the coloring of their content types.
 */
public abstract class IvyScriptSourceViewerConfiguration extends SourceViewerConfiguration
{
  protected final SharedTextColors fSharedTextColors;
  protected final IvyScriptSyntaxColoring fSyntaxColoring;
  protected final IIvyScriptEditorModus fModus;
  protected final List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  /**
   * Project and engine are alternatives: each constructor leaves the other one null, and creation
   * prefers the project whenever it is non-null.
   */
  private IIvyProject fProject;
  private IIvyScriptEngine fEngine;
  private List<IVariable> fVariables;
  /**
   * These three are created once on first request and then reused, which is why the setters must
   * forward every change to them.
   */
  private VisibiltyAwareContentAssistant fContentAssistant;
  private IvyScriptContentAssistProcessor fProcessor;
  private IvyScriptTextHover fTextHover;

  protected IvyScriptSourceViewerConfiguration(SharedTextColors sharedTextColors, IvyScriptSyntaxColoring syntaxColoring,
          IIvyProject project, List<IVariable> variables, IIvyScriptEditorModus modus,
          List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    fSharedTextColors = sharedTextColors;
    fSyntaxColoring = syntaxColoring;
    fProject = project;
    fVariables = variables;
    fModus = modus;
    fMethodsParameterTabHoppers = methodsParameterTabHoppers;
  }

  protected IvyScriptSourceViewerConfiguration(SharedTextColors sharedTextColors, IvyScriptSyntaxColoring syntaxColoring,
          IIvyScriptEngine engine, List<IVariable> variables, IIvyScriptEditorModus modus,
          List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    fSharedTextColors = sharedTextColors;
    fSyntaxColoring = syntaxColoring;
    fEngine = engine;
    fVariables = variables;
    fModus = modus;
    fMethodsParameterTabHoppers = methodsParameterTabHoppers;
  }

  /**
   * The content types that content assist and hovers work in.
   */
  protected abstract String[] getScriptContentTypes();

  @Override
  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
  {
    // The assistant is built with the viewer of the first call; later calls return the same
    // instance even for another viewer.
    if (fContentAssistant == null)
    {
      fContentAssistant = new VisibiltyAwareContentAssistant();
      if (fProject != null)
      {
        fProcessor = new IvyScriptContentAssistProcessor(fProject, fVariables, fModus, fMethodsParameterTabHoppers,
                fContentAssistant);
      }
      else
      {
        fProcessor = new IvyScriptContentAssistProcessor(fEngine, fVariables, fModus, fMethodsParameterTabHoppers,
                fContentAssistant);
      }
      // Only the subclass's script content types get the processor. The standard script lists only
      // code, so comments and strings open no proposals.
      for (String contentType : getScriptContentTypes())
      {
        fContentAssistant.setContentAssistProcessor(fProcessor, contentType);
      }
      fContentAssistant.enableAutoActivation(true);
      // Proposals pop up 200 ms after a trigger character is typed; which characters trigger is
      // decided by the processor.
      fContentAssistant.setAutoActivationDelay(200);
      fContentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
      fContentAssistant.setInformationControlCreator(new IvyScriptInformationControlCreator(sourceViewer.getTextWidget().getShell()));
      fContentAssistant.addCompletionListener(new ICompletionListener()
      {
        @Override
        public void assistSessionStarted(ContentAssistEvent event)
        {
          // a new session starts with the default visibility and fresh proposals
          fProcessor.reset();
        }

        @Override
        public void assistSessionEnded(ContentAssistEvent event)
        {
          // Resetting on end as well means no state of the finished session lingers until the next
          // one starts.
          fProcessor.reset();
        }

        @Override
        public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
        {
          // nothing to do
        }
      });
    }
    return fContentAssistant;
  }

  @Override
  public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
  {
    // One hover serves every content type. The engine-backed hover receives neither the editor
    // mode nor the tab hoppers.
    if (fTextHover == null)
    {
      if (fProject != null)
      {
        fTextHover = new IvyScriptTextHover(sourceViewer, fProject, fVariables, fModus, fMethodsParameterTabHoppers);
      }
      else
      {
        fTextHover = new IvyScriptTextHover(sourceViewer, fEngine, fVariables);
      }
    }
    return fTextHover;
  }

  @Override
  public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer)
  {
    // A new default hover is returned per call; it shows the messages of the annotations on the
    // hovered line.
    return new DefaultAnnotationHover();
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
  {
    return new IHyperlinkDetector[] {new IvyScriptHyperlinkDetector()};
  }

  /**
   * The text hover shows the validation annotations of this model.
   */
  public void updateAnnotationModel(AnnotationModel annotationModel)
  {
    // Before the hover exists the model is not kept anywhere, so it must be passed again once the
    // hover has been created.
    if (fTextHover != null)
    {
      fTextHover.setAnnotationModel(annotationModel);
    }
  }

  public void setVariables(List<IVariable> variables)
  {
    fVariables = variables;
    if (fTextHover != null)
    {
      fTextHover.setVariables(variables);
    }
    if (fProcessor != null)
    {
      fProcessor.setVariables(variables);
    }
  }

  public void setIvyProject(IIvyProject project)
  {
    // Existing engine-backed objects are not rebuilt from the project; they only receive it
    // through their setters.
    fProject = project;
    if (fTextHover != null)
    {
      fTextHover.setProject(project);
    }
    if (fProcessor != null)
    {
      fProcessor.setIvyProject(project);
    }
  }

  public void setEngine(IIvyScriptEngine engine)
  {
    fEngine = engine;
    if (fTextHover != null)
    {
      fTextHover.setEngine(engine);
    }
    if (fProcessor != null)
    {
      fProcessor.setEngine(engine);
    }
  }
}
