package ch.veltavan.ulc.vwidget.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads a project's data from its library configuration (library.libraryconfig): the library id
 * and version from its Id and Version elements and the required projects from the Id elements of
 * its RequiredLibraries.
 */
public class LibraryConfigFileParser extends AbstractProjectConfigurationFileParser
{
  @Override
  protected void read(Element root, ProjectData projectData)
  {
    projectData.setLibraryId(childText(root, "Id"));
    String version = childText(root, "Version");
    projectData.setProjectVersion(version == null ? "1" : version);
    List<String> required = new ArrayList<>();
    for (Element library : children(child(root, "RequiredLibraries"), "RequiredLibrary"))
    {
      String id = childText(library, "Id");
      if (id != null)
      {
        required.add(id);
      }
    }
    projectData.setRequireProjects(String.join(",", required));
  }
}
