/*
 * Generates a Java source file from a text template found next to this class and named after the
 * target type's simple name. Placeholders of the form {{key}} are replaced by the collected
 * properties. The constructor presets package and docBaseUrl, and callers add or override values
 * with setProperty before calling run. run writes the result as SimpleName.java under the source
 * folder, in subfolders for the package.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class JavaFileCreator
{
  private final IFolder sourceDir;
  private final QualifiedType type;
  private final Map<String, String> properties = new HashMap<>();

  public static JavaFileCreator createTest(IProject project, QualifiedType type)
  {
    // Test sources always go to the project's src_test folder.
    return new JavaFileCreator(project.getFolder("src_test"), type);
  }

  public JavaFileCreator(IFolder sourceDir, QualifiedType type)
  {
    this.sourceDir = sourceDir;
    this.type = type;

    // These are set before any caller call, so a later setProperty with the same key overwrites
    // them.
    setProperty("package", type.getPackage());
    setProperty("docBaseUrl", Advisor.instance().getDocBaseUrl());
  }

  public JavaFileCreator setProperty(String key, String value)
  {
    properties.put(key, value);
    return this;
  }

  public IFile run() throws Exception
  {
    var processTst = getTargetFile();
    // The template is resolved relative to this class's package, e.g. SampleIvyTest.txt, and both
    // streams are closed when writing ends.
    try (var template = JavaFileCreator.class.getResourceAsStream(type.getSimpleName()+".txt");
            var in = filter(template, properties))
    {
      EclipseResourceUtil.setContent(processTst, in);
    }
    return processTst;
  }

  private IFile getTargetFile()
  {
    var testDir = sourceDir;
    // With an empty package, the file lands directly in the source folder; otherwise dots become
    // folders, e.g. a.b.c gives src_test/a/b/c.
    if (StringUtils.isNotEmpty(type.getPackage()))
    {
      IPath nsPath = new Path(type.getPackage().replace('.', '/'));
      testDir = testDir.getFolder(nsPath);
    }

    return testDir.getFile(type.getSimpleName() + ".java");
  }
  
  /** Replaces every {{key}} placeholder in the template with its property value. */
  private static InputStream filter(InputStream is, Map<String, String> props) throws IOException
  {
    String template = new String(is.readAllBytes(), StandardCharsets.UTF_8);
    for (var entry : props.entrySet())
    {
      // Matching is case-sensitive, and a placeholder with no property is left as written.
      template = Strings.CS.replace(template, "{{" + entry.getKey() + "}}", entry.getValue());
    }
    return new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8));
  }
}
