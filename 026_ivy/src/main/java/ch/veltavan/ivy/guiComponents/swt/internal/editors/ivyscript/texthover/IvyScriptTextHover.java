/*
 * Supplies hover tooltips for the IvyScript editor. getHoverInfo2 first checks the annotation
 * model for a validation annotation that overlaps the hovered region: an error shows only its
 * text, and any other annotation shows its text followed by help for the hovered word. The help
 * comes from matching the hovered text against the script engine's completions at that offset or
 * just past it, and failing that from a type lookup through the content-assist generator. Engine,
 * project, help provider and variables are set through the constructors or setters, and setProject
 * and setEngine keep them consistent with each other.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.texthover;

import ch.veltavan.ivy.guiComponents.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.ValidationAnnotation;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.IIvyScriptCompletionProposal;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.IvyScriptContentAssistProposalGenerator;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.IvyScriptTypeCompletionProposal;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.IvyScriptEditorHelper;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class IvyScriptTextHover extends DefaultTextHover implements ITextHoverExtension2, ITextHoverExtension
{
  protected static final Logger LOGGER = Logger.getClassLogger(IvyScriptTextHover.class);

  private IIvyScriptEngine engine;
  private IIvyProject project;
  private IConfigurableHelpTextProvider javadocProvider;
  private AnnotationModel annotationModel;
  private List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  private IIvyScriptEditorModus modus;
  /**
   * Turned into an array on every hover that reaches the completion lookup, so it must be set, by
   * constructor or by setVariables, before such a hover.
   */
  private List<IVariable> variables;

  /**
   * Leaves engine, project and variables unset, so setProject or setEngine, and setVariables, must
   * be called before a hover reaches the completion lookup.
   */
  public IvyScriptTextHover(ISourceViewer sourceViewer)
  {
    super(sourceViewer);
  }

  /**
   * Sets no project, so javadocProvider stays null and the type lookup runs with a null project.
   */
  public IvyScriptTextHover(ISourceViewer sourceViewer, IIvyScriptEngine engine, List<IVariable> variables)
  {
    super(sourceViewer);
    this.engine = engine;
    this.variables = variables;
  }

  /**
   * setProject derives the engine and the Javadoc help provider from the project.
   */
  public IvyScriptTextHover(ISourceViewer sourceViewer, IIvyProject project, List<IVariable> variables, IIvyScriptEditorModus modus, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    super(sourceViewer);
    setProject(project);
    this.variables = variables;
    this.modus = modus;
    fMethodsParameterTabHoppers = methodsParameterTabHoppers;
  }

  @SuppressWarnings("deprecation")
  @Override
  public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
  {
    // With no model, or with an empty one, the annotation lookup is skipped entirely.
    if (annotationModel != null && annotationModel.getAnnotationIterator().hasNext())
    {
      ValidationAnnotation annotation = checkForAnnotationHover(hoverRegion);
      if (annotation == null) // no annotation
      {
        return getHoverAdditionalProposalInfo(textViewer, hoverRegion);
      }
      else
      // show the eror - tooltip
      {
        // An annotation whose type is not "error.type", such as a warning, gets its text, a line
        // break and the help text. StringUtils.join turns a null help result into an empty string,
        // which leaves just the text followed by "<br>".
        if (isError(annotation))
        {
          // Errors show only their message, and help for the hovered word is not looked up.
          return annotation.getText();
        }
        else
        {
          // show the warning -tooltip (maybe we have annotation and some other html
          // with it)
          return StringUtils.join(new Object[] { annotation.getText(), "<br>", getHoverAdditionalProposalInfo(textViewer, hoverRegion) });
        }
      }
    }
    else
    {
      return getHoverAdditionalProposalInfo(textViewer, hoverRegion);
    }
  }


  /**
   * Returns the first ValidationAnnotation, in the model's iteration order, whose position
   * overlaps or touches the hover region. Other annotation types are ignored.
   */
  private ValidationAnnotation checkForAnnotationHover(IRegion hoverRegion)
  {
    Iterator<Annotation> iterator = annotationModel.getAnnotationIterator();
    while (iterator.hasNext())
    {
      Annotation annotation = iterator.next();
      if (annotation instanceof ValidationAnnotation)
      {
        ValidationAnnotation validationAnnotation = (ValidationAnnotation) annotation;
        Position position = validationAnnotation.getPosition();
        if (hoverRegionIsPartOfPosition(position, hoverRegion))
        {
          return validationAnnotation;
        }
      }
    }
    return null;
  }

  /**
   * Tries three lookups in turn: completions at the hovered offset, completions just past the
   * hovered text, and then declared types. It returns the additional info of the first hit, or
   * null if none is found.
   */
  private Object getHoverAdditionalProposalInfo(ITextViewer textViewer, IRegion hoverRegion)
  {
    // Stays empty if the hovered region cannot be read from the document.
    String toolTipKey = "";
    int offset = hoverRegion.getOffset();
    try
    {
      toolTipKey = textViewer.getDocument().get(offset, hoverRegion.getLength());
    }
    catch (BadLocationException ex)
    {
      LOGGER.error("could not get the string from the document for text hover/tooltip.");
    }
    InscriptionAnalyzer inscriptionAnalyzer = new InscriptionAnalyzer(engine, variables.toArray(new Variable[variables.size()]), VisibilityLevel.HIDDEN);
    Object[] completions = null;
    int replacementLength = 0;
    completions = inscriptionAnalyzer.analyze(textViewer.getDocument().get(), offset);

    // The length of the search prefix before the offset becomes the proposal's replacement length,
    // and the same length is reused for the retry below.
    replacementLength = inscriptionAnalyzer.getSearchPrefix(textViewer.getDocument().get(), offset).length();

    Object tooltipCompletion = null;
    // Only a completion whose name equals the hovered text exactly counts as a hit.
    if (completions != null)
    {
      tooltipCompletion = getTooltipCompletion(completions, toolTipKey);
    }
    if (tooltipCompletion != null)
    {
      ICompletionProposal proposal = createCompletitionProposal(inscriptionAnalyzer, tooltipCompletion, offset, replacementLength);
      return proposal.getAdditionalProposalInfo();
    }
    // try again one character to the right of the hovered text
    offset = offset + hoverRegion.getLength() + 1;
    if (offset > textViewer.getDocument().getLength())
    {
      completions = null;
    }
    else
    {
      completions = inscriptionAnalyzer.analyze(textViewer.getDocument().get(), offset);
    }

    if (completions != null)
    {
      tooltipCompletion = getTooltipCompletion(completions, toolTipKey);
    }
    if (tooltipCompletion != null)
    {
      ICompletionProposal proposal = createCompletitionProposal(inscriptionAnalyzer, tooltipCompletion, offset, replacementLength);
      return proposal.getAdditionalProposalInfo();
    }

    // else we try if a type is declared with the name
    IvyScriptContentAssistProposalGenerator generator = new IvyScriptContentAssistProposalGenerator(project, modus, fMethodsParameterTabHoppers, textViewer);

    // Types are looked up at the end of the hovered region.
    ArrayList<IIvyScriptCompletionProposal> typeProposalList = generator.getTypeProposalList(textViewer.getDocument().get(), null, hoverRegion.getOffset() + hoverRegion.getLength(), 0);

    // only if we have one
    if (typeProposalList.size() == 1)
    {
      return typeProposalList.get(0).getAdditionalProposalInfo();
    }
    else if (typeProposalList.size() > 1)
    {
      // look if one is imported/declared
      for (int i = 0; i < typeProposalList.size(); i++)
      {
        // Each proposal is cast to IvyScriptTypeCompletionProposal, and the first type that the
        // document declares, as judged by isThisTypeDeclared, wins. If several types match but
        // none is declared, no help is shown.
        IType type = ((IvyScriptTypeCompletionProposal) typeProposalList.get(i)).getType();
        if (IvyScriptEditorHelper.isThisTypeDeclared(textViewer.getDocument().get(), project, type))
        {
          return typeProposalList.get(i).getAdditionalProposalInfo();
        }
      }
    }

    return null;
  }

  private static boolean isError(Annotation annotation)
  {
    // Only this exact type string counts as an error, and every other annotation is shown as a
    // warning with help appended.
    return annotation.getType().equals("error.type");
  }

  private Object getTooltipCompletion(Object[] completions, String toolTipKey)
  {
    for (int i = 0; i < completions.length; i++)
    {
      String name = completions[i].toString();
      // Every completion must be an IClassMember, and the first one in array order whose name
      // equals the key is returned.
      name = ((IClassMember) completions[i]).getName();
      if (name.equals(toolTipKey))
      {
        return completions[i];
      }
    }
    return null;
  }

  @Override
  public IInformationControlCreator getHoverControlCreator()
  {
    return new IInformationControlCreator()
    {
      @Override
      public IInformationControl createInformationControl(final Shell parent)
      {
        // Each hover gets a new default information control on the given shell, with an empty
        // status text.
        return new DefaultInformationControl(parent, "");
      }
    };
  }

  private ICompletionProposal createCompletitionProposal(InscriptionAnalyzer analyzer, Object proposalObject, int replacementOffset, int replacementLength)
  {
    String displayText = analyzer.toString(proposalObject);

    // Display text of the form "name : Type" is cut before the colon, and one more character is
    // dropped with it. For "size : Number" the colon is at index 5, and substring(0, 4) yields
    // "size".
    int indexOfPoint = displayText.indexOf(":");
    String replacementText = displayText;
    if (indexOfPoint != -1)
    {
      replacementText = displayText.substring(0, indexOfPoint - 1);
    }

    String additional = ""; //$NON-NLS-1$
    Image image;
    IconFactory iconfactory = IconFactory.get();
    // The types are checked in this order, and the first match picks the icon. Any other object is
    // rejected with IllegalArgumentException before its help text is read.
    if (proposalObject instanceof BeanPropertyField)
    {
      image = (Image) iconfactory.getAttribute12();
    }
    else if (proposalObject instanceof IVariable)
    {
      image = (Image) iconfactory.getProperty12();
    }
    else if (proposalObject instanceof IIvyJavaMethod)
    {
      image = (Image) iconfactory.getMethod12();
    }
    else if (proposalObject instanceof IIvyMethod)
    {
      image = (Image) iconfactory.getMethod12();
    }
    else if (proposalObject instanceof IIvyFunction)
    {
      image = (Image) iconfactory.getFunction12();
    }
    else
    {
      throw new IllegalArgumentException(proposalObject+" is not a valid ivyScript completition proposal object (must be a BeanPropertyField or a IIvyJavaMethod)");
    }
    // The object must also be an IHelpTextProvider. javadocProvider is null after setEngine, and
    // also whenever no project is set.
    additional = ((IHelpTextProvider) proposalObject).getHelpText(javadocProvider);

    IContextInformation info = new ContextInformation(displayText, "context info for " + displayText);
    // The cursor is placed after the display text. The hover uses only this proposal's additional
    // info.
    return new CompletionProposal(replacementText, replacementOffset, replacementLength, displayText.length(), image, displayText, info, additional);
  }

  /**
   * Both ends are compared inclusively, so the six checks together return true exactly when
   * hoverStart <= posEnd and hoverEnd >= posStart. For example, a hover over 10..14 and a position
   * over 14..20 touch at 14 and count as overlapping, while a hover over 10..13 does not.
   */
  private boolean hoverRegionIsPartOfPosition(Position position, IRegion hoverRegion)
  {
    int hoverStart = hoverRegion.getOffset();
    int hoverEnd = hoverStart + hoverRegion.getLength();
    int posStart = position.getOffset();
    int posEnd = posStart + position.getLength();

    // middle:
    if (hoverStart >= posStart && hoverEnd <= posEnd)
    {
      return true;
    }
    // includes the position
    if (hoverStart <= posStart && hoverEnd >= posEnd)
    {
      return true;
    }
    // touches at the start
    if (hoverStart >= posStart && hoverStart <= posEnd)
    {
      return true;
    }
    // touches at the End
    if (hoverEnd >= posStart && hoverEnd <= posEnd)
    {
      return true;
    }

    // touches at the End
    if (posEnd >= hoverStart && posEnd <= hoverEnd)
    {
      return true;
    }
    // touches at the start
    if (posStart >= hoverStart && posStart <= hoverEnd)
    {
      return true;
    }

    return false;
  }

  /**
   * Annotations are consulted only while a model is set, so null turns annotation tooltips off.
   */
  public void setAnnotationModel(AnnotationModel annotationModel)
  {
    this.annotationModel = annotationModel;
  }


  /**
   * The engine and the help provider follow the project, and null clears both.
   */
  public void setProject(IIvyProject project)
  {
    this.project = project;
    if (project != null)
    {
      this.engine = project.getIvyScriptEngine();
      this.javadocProvider = new JavadocHelpTextProvider(project.project());
    }
    else
    {
      this.engine = null;
      this.javadocProvider = null;
    }
  }

  public void setEngine(IIvyScriptEngine engine)
  {
    // With the project and help provider cleared, help text is built without a Javadoc provider,
    // and type lookups get a null project.
    this.engine = engine;
    this.project = null;
    this.javadocProvider = null;
  }

  public void setVariables(List<IVariable> variables)
  {
    // The new list is used from the next hover on.
    this.variables = variables;    
  }
}
