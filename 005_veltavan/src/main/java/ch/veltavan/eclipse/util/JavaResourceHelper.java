package ch.veltavan.eclipse.util;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Tests whether a project, a package or a class of a name already exists, also in another letter
 * case (which clashes on file systems that ignore case).
 */
public class JavaResourceHelper
{
  public enum Status
  {
    /** nothing of that name exists */
    NONEXISTING,
    /** the name exists exactly */
    EXISTING,
    /** the name exists in another letter case */
    EXISTING_IGNORECASE
  }

  /**
   * The result of a test: its status and the name found (empty if none).
   */
  public static final class Message
  {
    private final Status status;
    private final String message;

    public Message(Status status, String message)
    {
      this.status = status;
      this.message = message;
    }

    public Status getStatus()
    {
      return status;
    }

    /**
     * @return the existing name
     */
    public String getMessage()
    {
      return message;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof Message other))
      {
        return false;
      }
      return status == other.status && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(status, message);
    }

    @Override
    public String toString()
    {
      return status + ": " + message;
    }
  }

  public static final Message MESSAGE_NONEXISTING = new Message(Status.NONEXISTING, "");

  private JavaResourceHelper()
  {
  }

  /**
   * Tests the name against the projects of the workspace.
   */
  public static Message testProjectName(String projectName)
  {
    Message result = MESSAGE_NONEXISTING;
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      result = better(result, project.getName(), projectName);
    }
    return result;
  }

  /**
   * Tests the name against the packages in the source folders of the project.
   */
  public static Message testPackageName(IProject project, String packageName)
  {
    Message result = MESSAGE_NONEXISTING;
    try
    {
      for (IPackageFragment fragment : sourcePackages(project))
      {
        result = better(result, fragment.getElementName(), packageName);
      }
    }
    catch (CoreException ex)
    {
      throw new IllegalStateException("Could not read the packages of project " + project.getName(), ex);
    }
    return result;
  }

  /**
   * Tests the qualified class name against the compilation units in the source folders of the
   * project; the package may differ in letter case too.
   */
  public static Message testClassName(IProject project, String packageName, String className)
  {
    Message result = MESSAGE_NONEXISTING;
    try
    {
      for (IPackageFragment fragment : sourcePackages(project))
      {
        if (!fragment.getElementName().equalsIgnoreCase(packageName))
        {
          continue;
        }
        for (ICompilationUnit unit : fragment.getCompilationUnits())
        {
          String unitName = unit.getElementName();
          String typeName = unitName.endsWith(".java") ? unitName.substring(0, unitName.length() - 5) : unitName;
          result = better(result, qualified(fragment.getElementName(), typeName), qualified(packageName, className));
        }
      }
    }
    catch (CoreException ex)
    {
      throw new IllegalStateException("Could not read the classes of project " + project.getName(), ex);
    }
    return result;
  }

  private static String qualified(String packageName, String name)
  {
    return packageName == null || packageName.isEmpty() ? name : packageName + "." + name;
  }

  private static IPackageFragment[] sourcePackages(IProject project) throws CoreException
  {
    if (project == null || !project.isOpen() || !project.hasNature(JavaCore.NATURE_ID))
    {
      return new IPackageFragment[0];
    }
    IJavaProject javaProject = JavaCore.create(project);
    return Arrays.stream(javaProject.getPackageFragments())
            .filter(JavaResourceHelper::isSource)
            .toArray(IPackageFragment[]::new);
  }

  private static boolean isSource(IPackageFragment fragment)
  {
    try
    {
      return fragment.getKind() == IPackageFragmentRoot.K_SOURCE;
    }
    catch (JavaModelException ex)
    {
      return false;
    }
  }

  /**
   * An exact match beats a match in another case, which beats none.
   */
  private static Message better(Message current, String existing, String tested)
  {
    if (current.getStatus() == Status.EXISTING || existing == null || tested == null)
    {
      return current;
    }
    if (existing.equals(tested))
    {
      return new Message(Status.EXISTING, existing);
    }
    if (current.getStatus() == Status.NONEXISTING && existing.equalsIgnoreCase(tested))
    {
      return new Message(Status.EXISTING_IGNORECASE, existing);
    }
    return current;
  }
}
