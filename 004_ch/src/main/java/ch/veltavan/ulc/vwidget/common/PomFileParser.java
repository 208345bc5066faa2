package ch.veltavan.ulc.vwidget.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads a project's data from its Maven pom.xml: the library id is groupId:artifactId, the version
 * the project's version (without a -SNAPSHOT suffix) and the required projects the dependencies of
 * type iar (groupId:artifactId).
 */
public class PomFileParser extends AbstractProjectConfigurationFileParser
{
  @Override
  protected void read(Element root, ProjectData projectData)
  {
    String groupId = childText(root, "groupId");
    if (groupId == null)
    {
      groupId = childText(child(root, "parent"), "groupId");
    }
    String artifactId = childText(root, "artifactId");
    projectData.setLibraryId(groupId == null ? artifactId : groupId + ":" + artifactId);
    String version = childText(root, "version");
    if (version == null)
    {
      version = childText(child(root, "parent"), "version");
    }
    if (version != null && version.endsWith("-SNAPSHOT"))
    {
      version = version.substring(0, version.length() - "-SNAPSHOT".length());
    }
    projectData.setProjectVersion(version == null ? "1" : version);
    List<String> required = new ArrayList<>();
    for (Element dependency : children(child(root, "dependencies"), "dependency"))
    {
      if ("iar".equals(childText(dependency, "type")))
      {
        required.add(childText(dependency, "groupId") + ":" + childText(dependency, "artifactId"));
      }
    }
    projectData.setRequireProjects(String.join(",", required));
  }
}
