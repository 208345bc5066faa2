/*
 * Offers a classpath quick fix when a missing type lies in the package of the type held in
 * WEB_TEST or equals its simple name. The proposal's Change is one compound pom edit that adds the
 * web-tester dependency and switches packaging to "iar-integration-test".
 * MissingWebTestClasspathProcessor reads WEB_TEST both to call this matcher and to know which
 * import to add.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.designer.project.maven.operate.AddDependencyOperation;
import ch.veltavan.ivy.designer.project.maven.operate.ChangePackagingOperation;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.java.ClasspathFixProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.eclipse.m2e.core.ui.internal.editing.PomHelper;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class MissingWebTestClasspathFix extends ClasspathFixProcessor
{
  /**
   * Read elsewhere for its qualified name; getPackage and getSimpleName split it for matching
   * here.
   */
  public static QualifiedType WEB_TEST = new QualifiedType("com.axonivy.ivy.webtest.IvyWebTest");

  @Override
  public ClasspathFixProposal[] getFixImportProposals(IJavaProject project, String missingType)
          throws CoreException
  {
    // A qualified name in the package matches by prefix and the bare simple name matches by
    // equality. Every other name gets null, so no proposal is made.
    if (!(missingType.startsWith(WEB_TEST.getPackage())
            || WEB_TEST.getSimpleName().equals(missingType)))
    {
      return null;
    }
    return new ClasspathFixProposal[] { new MavenWebTestFixProposal(project) };
  }

  private static class MavenWebTestFixProposal extends ClasspathFixProposal
  {
    private final IJavaProject project;

    public MavenWebTestFixProposal(IJavaProject project)
    {
      this.project = project;
    }

    @Override
    public Change createChange(IProgressMonitor monitor) throws CoreException
    {
      // Always the pom.xml at the project root.
      return addWebTestDependency(project.getProject().getFile("pom.xml"));
    }

    @Override
    public String getDisplayString()
    {
      return "Add @IvyWebTest dependency to maven pom.xml";
    }

    @Override
    public String getAdditionalProposalInfo()
    {
      return "Adds a 'web-test' dependency declaration to your Maven pom.xml.";
    }

    @Override
    public Image getImage()
    {
      return JavaUI.getSharedImages().getImage(org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_LIBRARY);
    }

    @Override
    public int getRelevance()
    {
      return 1000;
    }
  }

  public static Change addWebTestDependency(IFile pom) throws CoreException
  {
    // Both edits go into one CompoundOperation, so a single Change, and a single undo, carries the
    // dependency and the packaging together.
    var ops = List.<PomEdits.Operation>of(
            new AddDependencyOperation(IvyTestDependencies.webTester()),
            new ChangePackagingOperation("iar-integration-test"));
    // CompoundOperation takes an array, hence the conversion from the typed list.
    var all = ops.toArray(PomEdits.Operation[]::new);
    var compound = new PomEdits.CompoundOperation(all);
    return PomHelper.createChange(pom, compound, "add @IvyWebTest", true);
  }
}
