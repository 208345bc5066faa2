/*
 * Offers a classpath quick fix when a missing type looks like a JUnit Jupiter, JUnit Platform or
 * AssertJ type, or is one of a few bare JUnit 5 annotation names. The single proposal builds a
 * refactoring Change that adds the unit-tester dependency from IvyTestDependencies to the
 * project's root pom.xml. addUnitTestDependency is public and static, so it can also be called
 * with any pom file.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.designer.project.maven.operate.AddDependencyOperation;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.java.ClasspathFixProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.m2e.core.ui.internal.editing.PomHelper;
import org.eclipse.swt.graphics.Image;

/**
 * Fixes missing unit test dependencies
 */
@SuppressWarnings("restriction")
public class MissingUnitTestClasspathFix extends ClasspathFixProcessor
{
  /**
   * Bare names, matched exactly, for types reported without a package: "Test" matches but
   * "TestInfo" does not.
   */
  private static final Set<String> JU5_TYPES = Set.of(
          "Test",
          "TestFactory",
          "Testable",
          "TestTemplate",
          "ParameterizedTest",
          "RepeatedTest");

  @Override
  public ClasspathFixProposal[] getFixImportProposals(IJavaProject project, String missingType)
          throws CoreException
  {
    // Prefix checks cover qualified names such as "org.assertj.core.api.Assertions". Any other
    // name returns null, so this processor offers no proposal for it.
    if (!(missingType.startsWith("org.junit.jupiter.")
            || missingType.startsWith("org.junit.platform.")
            || missingType.startsWith("org.assertj.core.api.")
            || JU5_TYPES.contains(missingType)))
    {
      return null;
    }
    return new ClasspathFixProposal[] { new MavenUnitTestFixProposal(project) };
  }

  /**
   * Holds only the project; the pom change is built in createChange, not at construction.
   */
  private static class MavenUnitTestFixProposal extends ClasspathFixProposal
  {
    private final IJavaProject project;

    public MavenUnitTestFixProposal(IJavaProject project)
    {
      this.project = project;
    }

    @Override
    public Change createChange(IProgressMonitor monitor) throws CoreException
    {
      // Always targets pom.xml at the project root; whether that file exists is not checked here.
      return addUnitTestDependency(project.getProject().getFile("pom.xml"));
    }

    @Override
    public String getDisplayString()
    {
      return "Add Axon Ivy unit tester to maven pom.xml";
    }

    @Override
    public String getAdditionalProposalInfo()
    {
      return "Adds an Axon Ivy unit tester dependency declaration to your Maven pom.xml.\n"
              + "This guarantees that testing libraries are not only present in the Designer IDE, but in maven-ci builds too";
    }

    @Override
    public Image getImage()
    {
      return JavaUI.getSharedImages().getImage(org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_LIBRARY);
    }

    @Override
    public int getRelevance()
    {
      // Fixed high relevance, the same value the web-test proposal uses.
      return 1000;
    }
  }

  public static Change addUnitTestDependency(IFile pom) throws CoreException
  {
    var op = new AddDependencyOperation(IvyTestDependencies.unitTester());
    // Returns a Change instead of editing the file, so the caller decides when to perform it.
    return PomHelper.createChange(pom, op, "add Axon Ivy unit tester", true);
  }
}
