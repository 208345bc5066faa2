/*
 * Supplies the IvyScript editor's content-assist proposals. On each request it builds a fresh
 * proposal generator and inscription analyzer, turns the analyzer's completions at the caret into
 * proposals, and appends cached package, type or constructor proposal lists. A call counter shared
 * across requests makes the first request after construction or reset() start with empty caches.
 * Each further request cycles the analyzer's visibility level and reports it through the content
 * assistant. Inside a macro partition only the partition text is analyzed, with its macro tags
 * stripped and the caret offset shifted to match.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import ch.veltavan.ivy.guiComponents.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.VisibiltyAwareContentAssistant;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.IvyScriptEditorHelper;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * This class is the processor for all the logic in the IvyScript-Editor which handles the operation of the contentAssist.
 * Every contentAssist - Proposal comes from this class.
 */
public class IvyScriptContentAssistProcessor
        implements IContentAssistProcessor
{
  protected static final Logger LOGGER = Logger.getClassLogger(IvyScriptContentAssistProcessor.class);

  private IIvyProject fProject;
  private IIvyScriptEngine fEngine;
  private InscriptionAnalyzer fInscriptionAnalyzer;
  private IIvyScriptEditorModus fModus;
  private IvyScriptContentAssistProposalGenerator fProposalGenerator;
  private List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  private VisibilityLevel fVisibilityLevel;
  /**
   * Cached proposal lists reused across repeated requests: they are filled only while empty and
   * recreated on the first request of a session.
   */
  private ArrayList<IIvyScriptCompletionProposal> fResultType;
  private ArrayList<IIvyScriptCompletionProposal> fResultPackage;
  private ArrayList<IIvyScriptCompletionProposal> fResultConstructor;
  /**
   * Counts requests since construction or reset(): -1 means none yet, 0 marks the first request of
   * a session, and any higher value marks a repeated request that cycles the visibility level.
   */
  private int fRepetitions = -1;
  private VisibiltyAwareContentAssistant fContentAssistant;
  private List<IVariable> fVariables;

  public IvyScriptContentAssistProcessor(IIvyProject project, List<IVariable> variables,
          IIvyScriptEditorModus modus,
          List<MethodsParameterTabHopper> methodsParameterTabHandler, VisibiltyAwareContentAssistant contentAssistant)
  {
    super();
    fVariables = variables;
    // Also takes the script engine from the project when the project is not null.
    setIvyProject(project);
    fModus = modus;

    // A null tab-hopper list is replaced by an empty one, so the generator and the proposals get a
    // non-null list.
    if (null == methodsParameterTabHandler)
    {
      fMethodsParameterTabHoppers = new ArrayList<MethodsParameterTabHopper>();
    }
    else
    {
      fMethodsParameterTabHoppers = methodsParameterTabHandler;
    }

    fVisibilityLevel = VisibilityLevel.defaultValue();
    fContentAssistant = contentAssistant;
  }

  public IvyScriptContentAssistProcessor(IIvyScriptEngine engine, List<IVariable> variables, IIvyScriptEditorModus modus,
          List<MethodsParameterTabHopper> methodsParameterTabHandler, VisibiltyAwareContentAssistant contentAssistant)
  {
    super();
    // Without a project, the generator and the proposals are built with a null project, and the
    // engine passed in is used directly.
    fProject = null;
    fEngine = engine;
    fModus = modus;

    if (null == methodsParameterTabHandler)
    {
      fMethodsParameterTabHoppers = new ArrayList<MethodsParameterTabHopper>();
    }
    else
    {
      fMethodsParameterTabHoppers = methodsParameterTabHandler;
    }

    fVisibilityLevel = VisibilityLevel.defaultValue();
    fContentAssistant = contentAssistant;

    fVariables = variables;
  }

  /**
   * {@inheritDoc}
   */
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
  {
    // count each Call
    fRepetitions++;

    // Checked after the counter is raised, so a call without an engine still counts as a request
    // and returns no proposals.
    if (null == fEngine)
    {
      return null;
    }

    // Generator and analyzer are rebuilt on each request so they see the current viewer, variables
    // and visibility level.
    fProposalGenerator = new IvyScriptContentAssistProposalGenerator(fProject, fModus,
            fMethodsParameterTabHoppers, viewer);
    fInscriptionAnalyzer = new InscriptionAnalyzer(fEngine, fVariables.toArray(new Variable[fVariables.size()]),
            fVisibilityLevel);

    // On any request after the first in a session, the analyzer moves to the next visibility
    // level, which is kept for later requests and shown in the status line. The first request uses
    // the stored level unchanged.
    if (fRepetitions > 0)
    {
      fInscriptionAnalyzer.cycleVisibilityLevel();
      fVisibilityLevel = fInscriptionAnalyzer.getVisibilityLevel();
      if (null != fContentAssistant)
      {
        fContentAssistant.showVisibilityInStatusLine(fVisibilityLevel);
      }

    }
    Object[] completions = new Object[0];
    int replacementLength = 0;
    // The caret offset in document coordinates is kept because offset may be rewritten below to be
    // relative to the stripped macro text, while the replacement must still be placed in the
    // document.
    int initialOffset = offset;
    String prefix = "";
    String script = viewer.getDocument().get();
    try
    {
      ITypedRegion partition = viewer.getDocument().getPartition(initialOffset);
      if (partition.getType().equals("__ivyscript_macro"))
      {
        // strip away Macro-tags as they might be contained within a macro
        script = viewer.getDocument().get(partition.getOffset(), partition.getLength());
        script = IvyScriptEditorHelper.stripeMacroTagsAway(script);

        // The new offset has to be at the same point when <% is taken away
        offset = setNewOffsetWithoutMacro(offset - partition.getOffset(), viewer.getDocument().get(partition.getOffset(),
                partition.getLength()));
      }
      completions = fInscriptionAnalyzer.analyze(script, offset);
      prefix = IvyScriptEditorHelper.getPrefixToSearch(script, offset);
      replacementLength = fInscriptionAnalyzer.getSearchPrefix(script, offset).length();
    }
    catch (Throwable t)
    {
      // Any failure leaves the completion array empty, so only the cached lists are returned, and
      // replacementLength keeps whatever was computed before the failure.
      LOGGER.error("Analyzing of InscriptionAnalyzer went wrong.",t);
    }

    boolean normalCompletions = true;
    // A null result from the analyzer turns off the per-member proposals and sizes the replaced
    // text by the editor helper's prefix instead. For example, a caret at 20 with a
    // three-character prefix gives replacementOffset 17.
    if (null == completions)
    {
      normalCompletions = false;
      replacementLength = prefix.length();
    }
    int replacementOffset = initialOffset - replacementLength;

    ArrayList<IIvyScriptCompletionProposal> result = new ArrayList<IIvyScriptCompletionProposal>();

    // The first request of a session starts with empty caches, so the lists below are computed
    // once and then reused by repeated requests.
    if (fRepetitions == 0)
    {
      fResultType = new ArrayList<IIvyScriptCompletionProposal>();
      fResultPackage = new ArrayList<IIvyScriptCompletionProposal>();
      fResultConstructor = new ArrayList<IIvyScriptCompletionProposal>();
    }

    // A non-null type name means the caret needs the constructor list of that type, which takes
    // the place of the package and type proposals.
    String typeName = IvyScriptEditorHelper.needsConstructorList(script, offset, fInscriptionAnalyzer);
    if (null == typeName)
    {
      if (normalCompletions && null != completions)
      {
        // Normal algorithm
        for (int i = 0; i < completions.length; i++)
        {
          result.add(createCompletitionProposal(fInscriptionAnalyzer, completions[i],
                  replacementOffset, replacementLength, viewer));
        }
      }
      // Computed only while empty, so repeated requests reuse the lists from the first one.
      if (fResultPackage.isEmpty())
      {
        fResultPackage = fProposalGenerator.getPackageProposalList(script, offset, replacementOffset);
      }
      if (fResultType.isEmpty())
      {
        fResultType = fProposalGenerator.getTypeProposalList(script, null, offset, replacementOffset);
      }
    }
    else if (fResultConstructor.isEmpty())
    {
      // Constructor proposals drop the package and type lists and are themselves computed only
      // while their cache is empty, with no package name and search pattern 1.
      fResultPackage = new ArrayList<IIvyScriptCompletionProposal>();
      fResultType = new ArrayList<IIvyScriptCompletionProposal>();
      String packageName = null;
      int searchPattern = 1;
      fResultConstructor = fProposalGenerator.getIvyConstructorProposalList(script, packageName, searchPattern,
              offset, typeName, replacementOffset);
    }

    // Analyzer proposals come first, followed by the cached type, package and constructor lists in
    // that order.
    result.addAll(fResultType);
    result.addAll(fResultPackage);
    result.addAll(fResultConstructor);

    return result.toArray(new ICompletionProposal[result.size()]);
  }

  /**
   * @param offset
   *          offset relative to the start of the macro partition
   * @param documenttext
   *          text of the macro partition
   * @return the offset shifted by the length of the leading macro tag
   */
  private int setNewOffsetWithoutMacro(int offset, String documenttext)
  {
    // When a tag occurs, the offset moves back by the text up to and including the first "<%",
    // plus one if "=" follows it. For example, "<%=a.b%>" with offset 5 (before b) gives a
    // difference of 3 and offset 2, which is the position before b once "<%=" is removed.
    if (documenttext.contains("<%") || documenttext.contains("%>"))
    {
      int lengthDifference = documenttext.substring(0, (documenttext.indexOf("<%") + 2)).length();
      if (documenttext.charAt(documenttext.indexOf("<%") + 2) == '=')
      {
        lengthDifference++;
      }

      offset -= lengthDifference;

      // A caret inside the opening tag itself would go negative and is clamped to the start. For
      // example, offset 1 gives 0.
      if (offset < 0)
      {
        offset = 0;
      }
    }
    return offset;
  }

  private IIvyScriptCompletionProposal createCompletitionProposal(InscriptionAnalyzer analyzer, Object proposalObject, int replacementOffset,
          int replacementLength, ITextViewer viewer)
  {
    // The list shows the member with its type, while the analyzer's string form is inserted, and
    // the cursor is placed just after the inserted text.
    String displayText = analyzer.getNameWithType(proposalObject);
    String replacementText = analyzer.toString(proposalObject);

    return new IvyScriptCompletionProposal(replacementText, replacementOffset, replacementLength, replacementText.length(),
            displayText, proposalObject, fProject, fMethodsParameterTabHoppers, viewer);
  }

  /**
   * {@inheritDoc}
   */
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
  {
    // No context information is offered, so the related activation characters and validator below
    // are null as well.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public char[] getCompletionProposalAutoActivationCharacters()
  {
    // Typing a dot opens the proposal list automatically.
    return new char[] { '.' } ;
  }

  /**
   * {@inheritDoc}
   */
  public char[] getContextInformationAutoActivationCharacters()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public IContextInformationValidator getContextInformationValidator()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getErrorMessage()
  {
    return null;
  }

  public void setEngine(IIvyScriptEngine engine)
  {
    this.fEngine = engine;
  }

  public void setIvyProject(IIvyProject project)
  {
    // A null project clears the project but keeps the current engine.
    fProject = project;
    if (null != project)
    {
      fEngine = project.getIvyScriptEngine();
    }
  }

  /**
   * @return the visibilityLevel
   */
  public VisibilityLevel getVisibilityLevel()
  {
    return fVisibilityLevel;
  }

  /**
   * @param visibilityLevel
   *          the visibilityLevel to set
   */
  public void setVisibilityLevel(VisibilityLevel visibilityLevel)
  {
    this.fVisibilityLevel = visibilityLevel;
  }

  /**
   * @param resultConstructor
   *          the resultConstructor to set
   */
  public void setResultConstructor(ArrayList<IIvyScriptCompletionProposal> resultConstructor)
  {
    this.fResultConstructor = resultConstructor;
  }

  /**
   * @param resultPackage
   *          the resultPackage to set
   */
  public void setResultPackage(ArrayList<IIvyScriptCompletionProposal> resultPackage)
  {
    this.fResultPackage = resultPackage;
  }

  /**
   * @param resultType
   *          the resultType to set
   */
  public void setResultType(ArrayList<IIvyScriptCompletionProposal> resultType)
  {
    this.fResultType = resultType;
  }

  /**
   * @param repetitions
   *          the repetitions to set
   */
  private void setRepetitions(int repetitions)
  {
    this.fRepetitions = repetitions;
  }

  /**
   * These return the cached lists directly, so they are null after reset() until the next request.
   */
  public List<IIvyScriptCompletionProposal> getResultConstructor()
  {
    return fResultConstructor;
  }

  public List<IIvyScriptCompletionProposal> getResultPackage()
  {
    return fResultPackage;
  }

  public List<IIvyScriptCompletionProposal> getResultType()
  {
    return fResultType;
  }

  public void reset()
  {
    // Returns to the first-request state: the caches are dropped and the counter is set to -1, so
    // the next request recreates the caches and does not cycle visibility. The current visibility
    // level is kept.
    setResultConstructor(null);
    setResultPackage(null);
    setResultType(null);
    setVisibilityLevel(getVisibilityLevel());
    setRepetitions(-1);
  }

  public void setVariables(List<IVariable> variables)
  {
    // Takes effect at the next request, when the analyzer is rebuilt from this list.
    fVariables = variables;
  }
}
