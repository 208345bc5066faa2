/*
 * Offers a Java type named by package and simple name, and inserts it into an IvyScript document.
 * getType resolves the IType through the project's Java model and caches it. apply asks
 * IvyScriptEditorHelper.insertTypeStatement for the text to write. A result that starts with
 * "import " is split: the simple name goes at the replacement range and the import goes at the
 * start of the document. getSelection reports the caret that apply computed, so it is 0 before
 * apply or after a failed replace.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.IvyScriptEditorHelper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal of a Java type. Inserting it writes the simple name and, in a script that is no
 * expression, an import of the type at the top of the script if it is not declared yet; in an
 * expression the full name is written.
 */
public class IvyScriptTypeCompletionProposal implements IIvyScriptCompletionProposal
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptTypeCompletionProposal.class);

  private final int fReplacementOffset;
  private final int fReplacementLength;
  private final String fPackageName;
  private final String fSimpleTypeName;
  private final IIvyProject fProject;
  private final boolean fExpression;
  /**
   * Set by apply and moved further when an import is added above.
   */
  private int fCursorOffset;
  /**
   * Only a found type is cached. A null result leaves this field null, so every call searches the
   * class path again.
   */
  private IType fType;

  public IvyScriptTypeCompletionProposal(int replacementOffset, int replacementLength, char[] packageName,
          char[] simpleTypeName, IIvyProject project, boolean expression)
  {
    fReplacementOffset = replacementOffset;
    fReplacementLength = replacementLength;
    fPackageName = new String(packageName);
    fSimpleTypeName = new String(simpleTypeName);
    fProject = project;
    fExpression = expression;
  }

  /**
   * The Java type of the proposal in the project's Java class path; null if it is not found.
   */
  public IType getType()
  {
    if (fType == null && fProject != null)
    {
      try
      {
        IJavaProject javaProject = JavaCore.create(fProject.getProject());
        fType = javaProject.findType(getFullQualifiedName());
      }
      catch (JavaModelException ex)
      {
        LOGGER.debug("Could not find type {0}", ex, getFullQualifiedName());
      }
    }
    return fType;
  }

  private String getFullQualifiedName()
  {
    // A type in the default package has only its simple name.
    if (fPackageName.isEmpty())
    {
      return fSimpleTypeName;
    }
    return fPackageName + "." + fSimpleTypeName;
  }

  @Override
  public void apply(IDocument document)
  {
    IType type = getType();
    // When the type is not found, only the simple name is written and no import is added.
    String text = fSimpleTypeName;
    String importStatement = "";
    if (type != null)
    {
      text = IvyScriptEditorHelper.insertTypeStatement(fProject, document, type, fExpression);
      // Any other result from insertTypeStatement is written at the caret as it stands.
      if (text.startsWith("import "))
      {
        importStatement = text;
        text = fSimpleTypeName;
      }
    }
    try
    {
      // The name is replaced before the import is inserted. Inserting at offset 0 first would
      // shift the text, and fReplacementOffset would no longer point at the typed range.
      document.replace(fReplacementOffset, fReplacementLength, text);
      fCursorOffset = fReplacementOffset + text.length();
      if (!importStatement.isEmpty())
      {
        // Goes above the name just inserted, so the caret moves right by the length of the import.
        // For example, "Date" at 40 gives caret 44, and a 22-character import moves it to 66.
        document.replace(0, 0, importStatement);
        fCursorOffset += importStatement.length();
      }
    }
    catch (BadLocationException ex)
    {
      LOGGER.debug("Could not insert type {0}", ex, getFullQualifiedName());
    }
  }

  @Override
  public Point getSelection(IDocument document)
  {
    return new Point(fCursorOffset, 0);
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    if (fProject == null)
    {
      return null;
    }
    return JavadocHelpTextProvider.getJavadoc(getFullQualifiedName(), fProject.getProject());
  }

  @Override
  public String getDisplayString()
  {
    // A type in the default package shows no " - package" suffix.
    if (fPackageName.isEmpty())
    {
      return fSimpleTypeName;
    }
    return fSimpleTypeName + " - " + fPackageName;
  }

  @Override
  public Image getImage()
  {
    return IconFactory.get().getJavaClass16();
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }

  /**
   * The simple name followed by the package, so types of equal simple name stay apart.
   */
  @Override
  public String getName()
  {
    return getDisplayString();
  }
}
