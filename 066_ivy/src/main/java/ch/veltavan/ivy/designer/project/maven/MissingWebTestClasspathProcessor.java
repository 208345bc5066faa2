/*
 * Links the web-test classpath fix to the Java editor's quick fixes. For the first undefined-type
 * problem, the unresolved source text is passed to MissingWebTestClasspathFix. Each proposal it
 * returns is wrapped together with an import rewrite for the WEB_TEST type. Applying a wrapper
 * runs one undoable change in the active workbench window, which edits the pom and adds the import
 * to the compilation unit.
 */
package ch.veltavan.ivy.designer.project.maven;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.ui.CodeStyleConfiguration;
import org.eclipse.jdt.ui.text.java.ClasspathFixProcessor;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.jdt.ui.text.java.IQuickFixProcessor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class MissingWebTestClasspathProcessor implements IQuickFixProcessor
{
  @Override
  public boolean hasCorrections(ICompilationUnit unit, int problemId)
  {
    // Claims every undefined-type problem; getCorrections then filters by the type's name.
    if (problemId == IProblem.UndefinedType)
    {
      return true;
    }
    return false;
  }

  @Override
  public IJavaCompletionProposal[] getCorrections(IInvocationContext context, IProblemLocation[] locations)
          throws CoreException
  {
    // Only the first undefined-type location is examined: the method returns from inside the loop
    // whether or not that location yields proposals.
    for (IProblemLocation problem : locations)
    {
      if (IProblem.UndefinedType == problem.getProblemId())
      {
        ICompilationUnit unit = context.getCompilationUnit();
        // Offset and length cover the unresolved name as written, e.g. "IvyWebTest" or a qualified
        // name, which is the form the fix matcher tests.
        String missingType = unit.getBuffer().getText(problem.getOffset(), problem.getLength());
        var webTestFix = new MissingWebTestClasspathFix();
        IJavaProject javaProject = unit.getJavaProject();
        var proposals = webTestFix.getFixImportProposals(javaProject, missingType);
        if (proposals == null)
        {
          // Null tells the editor this processor has no corrections here.
          return null;
        }
        // One import rewrite, built against the AST root and already holding the web-test import,
        // is shared by all wrapped proposals.
        var importRewrite = getImportRewrite(context.getASTRoot(), MissingWebTestClasspathFix.WEB_TEST.getName());
        return Arrays.stream(proposals)
                .map(cpFix -> new WebTestCompletionProposal(javaProject, cpFix, importRewrite))
                .toArray(IJavaCompletionProposal[]::new);
      }
    }
    return null;
  }

  /**
   * Adapts a ClasspathFixProposal to an editor completion proposal, taking its label, info, image
   * and relevance from the wrapped fix.
   */
  private static class WebTestCompletionProposal implements IJavaCompletionProposal
  {
    private static final Logger LOGGER = Logger.getLogger(WebTestCompletionProposal.class);

    private final ClasspathFixProcessor.ClasspathFixProposal typeFix;
    private final ImportRewrite importRewrite;
    private final IJavaProject javaProject;

    public WebTestCompletionProposal(IJavaProject javaProject, ClasspathFixProcessor.ClasspathFixProposal cpfix,
            ImportRewrite rewrite)
    {
      this.javaProject = javaProject;
      typeFix = cpfix;
      importRewrite = rewrite;
    }

    /**
     * Joins the pom change and the import edit in a CompositeChange named after the display
     * string, so both are performed and undone together. Without an import rewrite, only the pom
     * change is returned.
     */
    private Change createChange() throws CoreException
    {
      Change change = typeFix.createChange(null);
      if (importRewrite != null)
      {
        TextFileChange cuChange = new TextFileChange("Add import",
                (IFile)importRewrite.getCompilationUnit().getResource());
        // rewriteImports turns the rewrite's pending import into a text edit on the compilation
        // unit's file.
        cuChange.setEdit(importRewrite.rewriteImports(null));

        CompositeChange composite = new CompositeChange(getDisplayString());
        composite.add(change);
        composite.add(cuChange);
        return composite;
      }
      return change;
    }

    @Override
    public void apply(IDocument document)
    {
      try
      {
        // fork=false runs the work in the UI thread; cancelable=true lets the user cancel it.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, monitor ->
        {
          try
          {
            Change change = createChange();
            // LTK changes need validation data set before they are performed, so that the change
            // can check its files are still valid.
            change.initializeValidationData(new NullProgressMonitor());
            PerformChangeOperation op = new PerformChangeOperation(change);
            // Registers the change with the refactoring undo manager under the proposal's label,
            // which makes it undoable.
            op.setUndoManager(RefactoringCore.getUndoManager(), getDisplayString());
            // Locks the whole workspace root, since the change spans the pom and a source file.
            op.setSchedulingRule(javaProject.getProject().getWorkspace().getRoot());
            op.run(monitor);
          }
          catch (CoreException e)
          {
            // The runnable may throw only InvocationTargetException or InterruptedException, so
            // core errors are wrapped and cancellation is mapped below.
            throw new InvocationTargetException(e);
          }
          catch (OperationCanceledException e)
          {
            throw new InterruptedException();
          }
        });
      }
      catch (InvocationTargetException | InterruptedException ex)
      {
        // Failures and cancellation are only logged; the editor sees no exception.
        LOGGER.error("Failed to apply fix", ex);
      }
    }

    @Override
    public String getAdditionalProposalInfo()
    {
      return typeFix.getAdditionalProposalInfo();
    }

    @Override
    public int getRelevance()
    {
      return typeFix.getRelevance();
    }

    @Override
    public IContextInformation getContextInformation()
    {
      return null;
    }

    @Override
    public String getDisplayString()
    {
      return typeFix.getDisplayString();
    }

    @Override
    public Image getImage()
    {
      return typeFix.getImage();
    }

    @Override
    public Point getSelection(IDocument document)
    {
      // Null asks for no new selection after applying.
      return null;
    }
  }

  /**
   * Returns null only when no type name is given; getCorrections always passes WEB_TEST's
   * qualified name.
   */
  private static ImportRewrite getImportRewrite(CompilationUnit compilationUnit, String typeToImport)
  {
    if (typeToImport != null)
    {
      // true loads the imports already in the AST, so the rewrite's edit adds only the new import.
      ImportRewrite importRewrite = CodeStyleConfiguration.createImportRewrite(compilationUnit, true);
      importRewrite.addImport(typeToImport);
      return importRewrite;
    }
    return null;
  }
}
