/*
 * Builds one content-assist entry for a constructor and, when it is accepted, writes the
 * constructor call into the document. apply replaces the typed range with the type name and
 * argument description, then asks IvyScriptCompletionProposal.selectFirstParameter for the
 * selection. getSelection only returns what apply stored, so it gives null if apply has not run.
 * The display string, sort key and Javadoc lookup all read the constructor's simple name, argument
 * description and return type.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal of a constructor after "new". Inserting it writes the type with its argument types as
 * placeholders, e.g. "Date(long)"; in a script that is no expression the simple name, else the
 * full name. TAB then hops between the placeholders.
 */
public class IvyScriptIvyConstructorCompletionProposal implements IIvyScriptCompletionProposal
{
  /**
   * Start of the range that apply overwrites; it is also the base for the fallback caret.
   */
  private final int fReplacementOffset;
  private final int fReplacementLength;
  private final IIvyConstructor fConstructor;
  private final IIvyProject fProject;
  /**
   * True picks the full type name for the inserted text and false picks the simple name.
   */
  private final boolean fExpression;
  private final List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  private final ITextViewer fViewer;
  /**
   * Written only by apply; it keeps its old value, null at first, when the document replace fails.
   */
  private Point fSelection;

  public IvyScriptIvyConstructorCompletionProposal(int replacementOffset, int replacementLength,
          IIvyConstructor constructor, IIvyProject project, boolean expression,
          List<MethodsParameterTabHopper> methodsParameterTabHoppers, ITextViewer viewer)
  {
    fReplacementOffset = replacementOffset;
    fReplacementLength = replacementLength;
    fConstructor = constructor;
    fProject = project;
    fExpression = expression;
    fMethodsParameterTabHoppers = methodsParameterTabHoppers;
    fViewer = viewer;
  }

  public String getFullQualifiedName()
  {
    IIvyClass<?> type = fConstructor.getReturnType();
    // A constructor's return type is its own class. Without one, the result falls back to the
    // simple name and is not qualified at all.
    return type == null ? fConstructor.getSimpleName() : type.getName();
  }

  /**
   * Constructors of one type sort by their number of arguments.
   */
  public String getNameToSortAfter()
  {
    // For example, a constructor with simple name "Date" and argument description "long" gives
    // "Date#1#long", so the argument count decides before the description.
    return fConstructor.getSimpleName() + "#" + fConstructor.getArgumentTypes().size() + "#"
            + fConstructor.getSimpleArgumentDescription();
  }

  private String getReplacementString()
  {
    String typeName = fExpression ? getFullQualifiedName() : fConstructor.getSimpleName();
    return typeName + "(" + fConstructor.getSimpleArgumentDescription() + ")";
  }

  @Override
  public void apply(IDocument document)
  {
    String replacement = getReplacementString();
    try
    {
      document.replace(fReplacementOffset, fReplacementLength, replacement);
    }
    catch (BadLocationException ex)
    {
      // The selection is not computed here, so getSelection keeps returning the previous value.
      return;
    }
    // Runs only after the text is in the document, because the selection is looked up in the
    // replaced text.
    fSelection = IvyScriptCompletionProposal.selectFirstParameter(fViewer, fMethodsParameterTabHoppers,
            fReplacementOffset, replacement);
    if (fSelection == null)
    {
      // Puts the caret right after the inserted text. For example, offset 10 plus "Date(long)" (10
      // characters) gives caret 20 with nothing selected.
      fSelection = new Point(fReplacementOffset + replacement.length(), 0);
    }
  }

  @Override
  public Point getSelection(IDocument document)
  {
    return fSelection;
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    if (fProject == null)
    {
      return null;
    }
    // Looks up the Javadoc by the same name that getFullQualifiedName gives, so a constructor
    // without a return type is looked up by its simple name.
    return JavadocHelpTextProvider.getJavadoc(getFullQualifiedName(), fProject.getProject());
  }

  @Override
  public String getDisplayString()
  {
    // Shows, for example, "Date(long) - java.util.Date" when the return type is named
    // java.util.Date.
    return fConstructor.getSimpleName() + "(" + fConstructor.getSimpleArgumentDescription() + ") - "
            + getFullQualifiedName();
  }

  @Override
  public Image getImage()
  {
    return IconFactory.get().getMethod12();
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return getDisplayString();
  }
}
