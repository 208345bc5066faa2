/*
 * Creates a new rule file in the workspace from a sample template bundled on the class path, for
 * the new-rule wizard. createResourcesInternal calls createSampleFile, which asks the wizard
 * information for the target file, leaves an existing file as it is, and otherwise creates the
 * missing parent folders and writes the template into the file. The template is chosen by the rule
 * type's default extension.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.creator;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleInformation;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.resource.AbstractResourceCreator;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class NewIvyRuleCreator extends AbstractResourceCreator
{
  private final NewIvyRuleInformation creationInformation;

  public NewIvyRuleCreator(NewIvyRuleInformation info)
  {
    this.creationInformation = info;
  }

  @Override
  protected IResource[] createResourcesInternal() throws CoreException
  {
    // Only the single rule file is reported as created; a null result becomes a null array rather
    // than an empty one.
    IResource newRule = createSampleFile();
    if (newRule != null)
    {
      return new IResource[] { newRule };
    }
    return null;
  }

  private IResource createSampleFile() throws CoreException
  {
    IFile ruleFile = null;
    // A null stream from getSampleFile is allowed here, because try-with-resources skips closing a
    // null resource.
    try (InputStream sample = getSampleFile())
    {
      ruleFile = creationInformation.getRulePath();
      // An existing file is returned untouched, so running the wizard again never overwrites an
      // edited rule.
      if (ruleFile.exists())
      {
        return ruleFile;
      }
      EclipseResourceUtil.createParents(ruleFile, true, true);
      ruleFile.create(sample, true, null);
      return ruleFile;
    }
    catch (IOException ex)
    {
      // ruleFile is already set when close() fails, so the file that was created is still returned
      // after this log entry.
      Ivy.log().error("Cannot create Rule file.");
    }
    return ruleFile;
  }

  protected InputStream getSampleFile()
  {
    // An extension "ext" resolves to "template/sample.ext" on the class path.
    IPath samplePath = new Path("template").append("sample").addFileExtension(creationInformation.getType().getDefaultExtension());
    return getClass().getClassLoader().getResourceAsStream(samplePath.toString());
  }

}
