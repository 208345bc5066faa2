/*
 * Keeps a project's description in memory and maps it to the `.project` XML file in the project's
 * root directory. `read` fills the fields from that file and `write` rebuilds the whole file from
 * the fields, so the expected sequence is construct, read, change through setters, write. Array
 * getters and setters copy the arrays, so callers cannot change the stored state through them.
 * Referenced projects are stored as names and resolved through the persistency service on every
 * call. Build configurations, dynamic references and location are only held in memory.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The description of a {@link FileSystemProject}, read from and written to the
 * <code>.project</code> file in its root: name, comment, referenced projects, builders and natures.
 */
public class FileSystemProjectDescription implements IProjectDescription, Cloneable
{
  private static final String PROJECT_FILE = ".project";

  private final FileSystemProject project;
  private String name;
  private String comment = "";
  /**
   * The fields start empty rather than null, so the getters and `write` work even when no
   * `.project` file exists.
   */
  private String[] natureIds = new String[0];
  /**
   * Only project names are stored; `getReferencedProjects` turns them into handles.
   */
  private List<String> referencedProjects = new ArrayList<>();
  private IProject[] dynamicReferences = new IProject[0];
  private ICommand[] buildSpec = new ICommand[0];
  /**
   * Neither `read` nor `write` touches the location, so it is not persisted.
   */
  private URI location;

  FileSystemProjectDescription(FileSystemProject project)
  {
    this.project = project;
    // The name defaults to the project's own name, and `read` keeps it when the file has no `name`
    // element.
    this.name = project.getName();
  }

  private Path projectFile()
  {
    return project.getFileSystemHandle().resolve(PROJECT_FILE);
  }

  /**
   * Reads the <code>.project</code> file. Without such a file the description stays empty.
   */
  void read() throws CoreException
  {
    Path file = projectFile();
    // A missing file is not an error; every field keeps its value.
    if (!Files.exists(file))
    {
      return;
    }
    try (InputStream in = Files.newInputStream(file))
    {
      Element root = newDocumentBuilder().parse(in).getDocumentElement();
      name = text(root, "name", name);
      // The comment falls back to the empty string, so reading a file without a comment clears an
      // earlier one.
      comment = text(root, "comment", "");
      // With no `projects` element, `child` returns null and `texts` gives an empty list.
      referencedProjects = texts(child(root, "projects"), "project");
      natureIds = texts(child(root, "natures"), "nature").toArray(new String[0]);
      List<ICommand> commands = new ArrayList<>();
      Element spec = child(root, "buildSpec");
      if (spec != null)
      {
        for (Element buildCommand : children(spec, "buildCommand"))
        {
          Command command = new Command();
          // Without a `name` element the builder name is null. `write` then emits an empty `name`
          // element, because `append` skips null text.
          command.setBuilderName(text(buildCommand, "name", null));
          Element arguments = child(buildCommand, "arguments");
          if (arguments != null)
          {
            for (Element dictionary : children(arguments, "dictionary"))
            {
              // The map is filled directly because `getArguments` returns a copy. A missing key or
              // value reads as "", and a repeated key keeps the later value.
              command.arguments.put(text(dictionary, "key", ""), text(dictionary, "value", ""));
            }
          }
          commands.add(command);
        }
      }
      // The build spec is replaced as a whole; a file without `buildSpec` yields an empty array.
      buildSpec = commands.toArray(new ICommand[0]);
    }
    catch (IOException | SAXException | ParserConfigurationException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  /**
   * Writes the <code>.project</code> file.
   */
  public void write(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // A fresh document is built each time, so the file holds only the elements written here, in
      // this order: name, comment, projects, buildSpec, natures.
      Document document = newDocumentBuilder().newDocument();
      Element root = document.createElement("projectDescription");
      document.appendChild(root);
      append(root, "name", name);
      append(root, "comment", comment);
      // Null text leaves the element empty, which is how the container elements are made.
      Element projects = append(root, "projects", null);
      for (String referenced : referencedProjects)
      {
        append(projects, "project", referenced);
      }
      Element spec = append(root, "buildSpec", null);
      for (ICommand command : buildSpec)
      {
        Element buildCommand = append(spec, "buildCommand", null);
        append(buildCommand, "name", command.getBuilderName());
        Element arguments = append(buildCommand, "arguments", null);
        for (Map.Entry<String, String> argument : command.getArguments().entrySet())
        {
          Element dictionary = append(arguments, "dictionary", null);
          append(dictionary, "key", argument.getKey());
          append(dictionary, "value", argument.getValue());
        }
      }
      Element natures = append(root, "natures", null);
      for (String nature : natureIds)
      {
        append(natures, "nature", nature);
      }
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // Indented output with a declared UTF-8 encoding.
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // With default options the stream creates the file or truncates an existing one.
      try (OutputStream out = Files.newOutputStream(projectFile()))
      {
        transformer.transform(new DOMSource(document), new StreamResult(out));
      }
    }
    catch (ReadOnlyFileSystemException ex)
    {
      // A read-only file system, such as an archive opened for reading, fails when the stream
      // opens and goes to the project's handler.
      project.handleFailingWriteAccess(ex);
    }
    catch (IOException | ParserConfigurationException | TransformerException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Turns on JAXP's secure-processing limits and keeps entity references as nodes instead of
    // replacing them with their content.
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setExpandEntityReferences(false);
    return factory.newDocumentBuilder();
  }

  private static Element child(Element parent, String tag)
  {
    List<Element> children = children(parent, tag);
    // Only the first direct child with the tag counts; later duplicates are ignored.
    return children.isEmpty() ? null : children.get(0);
  }

  private static List<Element> children(Element parent, String tag)
  {
    List<Element> elements = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int pos = 0; pos < nodes.getLength(); pos++)
    {
      Node node = nodes.item(pos);
      // Only direct element children whose tag matches exactly; text and comment nodes are
      // skipped.
      if (node instanceof Element element && tag.equals(element.getTagName()))
      {
        elements.add(element);
      }
    }
    return elements;
  }

  private static String text(Element parent, String tag, String defaultValue)
  {
    Element element = child(parent, tag);
    // The text is trimmed, so `<name> a </name>` reads as "a".
    return element == null ? defaultValue : element.getTextContent().trim();
  }

  private static List<String> texts(Element parent, String tag)
  {
    List<String> texts = new ArrayList<>();
    // A null parent, meaning a missing container element, gives an empty list.
    if (parent != null)
    {
      for (Element element : children(parent, tag))
      {
        texts.add(element.getTextContent().trim());
      }
    }
    return texts;
  }

  private static Element append(Element parent, String tag, String text)
  {
    Element element = parent.getOwnerDocument().createElement(tag);
    if (text != null)
    {
      element.setTextContent(text);
    }
    parent.appendChild(element);
    return element;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // `super.clone` copies fields shallowly, so the arrays and list are copied here to let the
    // clone change them alone. The `ICommand` objects and the project stay shared.
    FileSystemProjectDescription clone = (FileSystemProjectDescription) super.clone();
    clone.natureIds = natureIds.clone();
    clone.referencedProjects = new ArrayList<>(referencedProjects);
    clone.dynamicReferences = dynamicReferences.clone();
    clone.buildSpec = buildSpec.clone();
    return clone;
  }

  @Override
  public IBuildConfiguration[] getBuildConfigReferences(String configName)
  {
    return new IBuildConfiguration[0];
  }

  @Override
  public ICommand[] getBuildSpec()
  {
    // The array is a copy, but the commands in it are the stored ones.
    return buildSpec.clone();
  }

  @Override
  public String getComment()
  {
    return comment;
  }

  @Override
  public IProject[] getDynamicReferences()
  {
    return dynamicReferences.clone();
  }

  @Override
  @Deprecated
  public IPath getLocation()
  {
    // The URI becomes a nio `Path` and then an OS path string. `Path.of(URI)` needs an installed
    // provider for the URI's scheme, such as `file`.
    return location == null ? null : org.eclipse.core.runtime.Path.fromOSString(java.nio.file.Path.of(location).toString());
  }

  @Override
  public URI getLocationURI()
  {
    return location;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String[] getNatureIds()
  {
    return natureIds.clone();
  }

  @Override
  public IProject[] getReferencedProjects()
  {
    List<IProject> projects = new ArrayList<>();
    for (String referenced : referencedProjects)
    {
      // Names with no matching project are skipped, so the result can be shorter than the stored
      // list.
      IProject referencedProject = project.getFileSystemResourcePersistencyService().getEclipseProject(referenced);
      if (referencedProject != null)
      {
        projects.add(referencedProject);
      }
    }
    return projects.toArray(new IProject[0]);
  }

  @Override
  public boolean hasNature(String natureId)
  {
    // `ArrayUtils.contains` compares with `equals` and accepts null.
    return ArrayUtils.contains(natureIds, natureId);
  }

  @Override
  public ICommand newCommand()
  {
    return new Command();
  }

  @Override
  public void setActiveBuildConfig(String configName)
  {
    // build configurations are not used on the file system
  }

  @Override
  public void setBuildConfigReferences(String configName, IBuildConfiguration[] references)
  {
    // build configurations are not used on the file system
  }

  @Override
  public void setBuildConfigs(String[] configNames)
  {
    // build configurations are not used on the file system
  }

  @Override
  public void setBuildSpec(ICommand[] buildSpec)
  {
    this.buildSpec = buildSpec.clone();
  }

  @Override
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  @Override
  public void setDynamicReferences(IProject[] projects)
  {
    this.dynamicReferences = projects.clone();
  }

  @Override
  @Deprecated
  public void setLocation(IPath location)
  {
    // The `IPath` is stored as a file URI, the same form `setLocationURI` takes.
    this.location = location == null ? null : location.toFile().toURI();
  }

  @Override
  public void setLocationURI(URI location)
  {
    this.location = location;
  }

  @Override
  public void setName(String projectName)
  {
    this.name = projectName;
  }

  @Override
  public void setNatureIds(String[] natures)
  {
    // Duplicates are dropped while first-seen order is kept: {"a","b","a"} becomes {"a","b"}.
    // `List.of` throws on a null element.
    Set<String> unique = new LinkedHashSet<>(List.of(natures));
    this.natureIds = unique.toArray(new String[0]);
  }

  @Override
  public void setReferencedProjects(IProject[] projects)
  {
    referencedProjects = new ArrayList<>();
    for (IProject referenced : projects)
    {
      // Only names are kept, so a project handle passed in is not retained.
      referencedProjects.add(referenced.getName());
    }
  }

  /**
   * A builder of the build specification with its arguments.
   */
  private static final class Command implements ICommand
  {
    private String builderName;
    /**
     * Insertion order makes `write` emit arguments in the order they were read or set.
     */
    private final Map<String, String> arguments = new LinkedHashMap<>();

    @Override
    public Map<String, String> getArguments()
    {
      // A copy, so changing an argument needs `setArguments`.
      return new LinkedHashMap<>(arguments);
    }

    @Override
    public String getBuilderName()
    {
      return builderName;
    }

    @Override
    public boolean isBuilding(int kind)
    {
      // Every builder runs for every kind of build.
      return true;
    }

    @Override
    public boolean isConfigurable()
    {
      return false;
    }

    @Override
    public void setArguments(Map<String, String> args)
    {
      arguments.clear();
      // Clear then `putAll` replaces all arguments; keys absent from `args` are gone afterwards.
      arguments.putAll(args);
    }

    @Override
    public void setBuilderName(String name)
    {
      this.builderName = name;
    }

    @Override
    public void setBuilding(int kind, boolean value)
    {
      // every builder runs for every kind of build
    }
  }
}
