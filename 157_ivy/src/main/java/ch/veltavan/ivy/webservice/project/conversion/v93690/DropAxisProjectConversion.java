/*
 * Strips AXIS web service leftovers from a project during conversion. It reads the project's
 * .classpath into a DOM once and removes the src_ws entry, the WS_CALL_AXIS2_CONTAINER entry and
 * any entries under lib_ws/client/wsClient_. It also deletes the src_ws folder and the generated
 * client files, then writes the edited DOM back. The parsed document lives in a field of the inner
 * worker, so every removal step edits the same tree and a single save at the end persists them
 * all. A project without .classpath still has its folder and client files deleted, but no
 * classpath is read or written.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93690;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DropAxisProjectConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Removes AXIS resources in project";
  }

  @Override
  public int version()
  {
    return 93690;
  }

  @Override
  public void convert(ProjectConversionContext projectContext)
  {
    // Any failure, checked or unchecked, comes out wrapped in a RuntimeException, so the caller
    // only ever sees one unchecked exception type from this conversion.
    try
    {
      new AxisKiller(projectContext).kill();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Carries the project, the log and the parsed .classpath between its steps; one instance is
   * created per convert call and used once.
   */
  private static final class AxisKiller
  {
    private final IProject project;
    private final ProjectConversionLog log;
    /**
     * Stays null when the project has no .classpath; the removal helpers and saveClasspath check
     * for that and then leave the classpath untouched.
     */
    private Document doc;

    private AxisKiller(ProjectConversionContext projectContext)
    {
      this.project = EclipseProjectMapper.from(projectContext.project());
      this.log = projectContext.log();
    }

    private void kill() throws Exception
    {
      // Must run first, because the removal steps read the doc field instead of taking the
      // document as a parameter, and saveClasspath writes back whatever they left in it.
      doc = loadClasspath();
      removeSourceFolderAxis1();

      removeAXIS2Container();
      removeAXIS2ClientLibs();
      saveClasspath(doc);
    }

    private Document loadClasspath() throws Exception
    {
      IFile classpath = project.getFile(".classpath");
      if (!classpath.exists())
      {
        return null;
      }
      String content = EclipseResourceUtil.getContentAsString(classpath);
      return convertStringToXMLDocument(content);
    }

    private void saveClasspath(Document doc) throws Exception
    {
      if (doc == null)
      {
        return;
      }
      IFile classpath = project.getFile(".classpath");

      String content = getStringFromDocument(doc);
      EclipseResourceUtil.setContent(classpath, content);
    }

    private void removeSourceFolderAxis1()
    {
      try
      {
        removeClasspathEntryWithPath("src_ws");
        log.info("Classpath entry src_ws (AXIS 1) removed from .classpath.");
        // The folder is deleted even when no matching entry was found or there is no .classpath;
        // the true flag forces deletion even if the workspace and file system are out of sync.
        IFolder folder = project.getFolder("src_ws");
        folder.delete(true, new NullProgressMonitor());
        log.info("Folder src_ws (AXIS 1) removed from project.");
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void removeAXIS2Container()
    {
      try
      {
        removeClasspathEntryWithPath("WS_CALL_AXIS2_CONTAINER");
        log.info("Classpath container WS_CALL_AXIS2_CONTAINER removed from .classpath.");
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void removeAXIS2ClientLibs()
    {
      try
      {
        removeClasspathEntryWithPathStartingWith("lib_ws/client/wsClient_");
        log.info("Classpath entries starting with lib_ws/client/wsClient_* (AXIS 2) removed from .classpath.");
        IFolder folder = project.getFolder("lib_ws").getFolder("client");
        if (folder.exists())
        {
          ArrayList<IFile> files = new ArrayList<>();
          // Folders return true so the visitor walks into subfolders of lib_ws/client; files are
          // only collected here and deleted after accept returns, so the tree is not changed while
          // it is being walked.
          folder.accept(
                  resource -> {
                    if (resource instanceof IFolder)
                    {
                      return true;
                    }
                    if (resource instanceof IFile file)
                    {
                      // For example wsClient_Shop.jar is deleted while wsClient_Shop.wsdl and
                      // common.jar are kept; unlike the classpath match, this file name match is
                      // case-sensitive.
                      if (file.getName().startsWith("wsClient_") && !file.getName().endsWith(".wsdl"))
                      {
                        files.add(file);
                      }
                    }
                    return false;
                  });
          for (IFile file : files)
          {
            file.delete(true, new NullProgressMonitor());
          }
          log.info("Web Service Client libraries (wsClient_*) for AXIS removed from project.");
        }
      }
      catch (
              Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void removeClasspathEntryWithPath(String path)
    {
      if (doc == null)
      {
        return;
      }

      // Relies on the classpath root element being the document's first child; entries are
      // searched only among its direct children.
      Node classpathNode = doc.getFirstChild();

      for (int i = 0; i < classpathNode.getChildNodes().getLength(); i++)
      {
        Node node = classpathNode.getChildNodes().item(i);
        if ("classpathentry".equals(node.getNodeName()))
        {
          Node pathAttribute = node.getAttributes().getNamedItem("path");
          // Exact, case-sensitive comparison of the path attribute; entries without a path
          // attribute are left in place.
          if (pathAttribute != null && path.equals(pathAttribute.getTextContent()))
          {
            classpathNode.removeChild(node);
          }
        }
      }
    }

    private void removeClasspathEntryWithPathStartingWith(String path)
    {
      if (doc == null)
      {
        return;
      }

      Node classpathNode = doc.getFirstChild();

      for (int i = 0; i < classpathNode.getChildNodes().getLength(); i++)
      {
        Node node = classpathNode.getChildNodes().item(i);
        if ("classpathentry".equals(node.getNodeName()))
        {
          Node pathAttribute = node.getAttributes().getNamedItem("path");
          // Case-insensitive prefix match, so LIB_WS/client/wsClient_a.jar is removed just like
          // lib_ws/client/wsClient_a.jar.
          if (pathAttribute != null && StringUtils.startsWithIgnoreCase(pathAttribute.getTextContent(), path))
          {
            classpathNode.removeChild(node);
            // The child list is live, so removing a node shifts the next sibling into index i;
            // stepping back makes the loop examine it instead of skipping it.
            i--;
          }
        }
      }
    }
  }

  private static Document convertStringToXMLDocument(String xml)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External general and parameter entities and external DTD loading are switched off, so the
      // parser does not fetch content from outside the given string.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static String getStringFromDocument(Document doc)
  {
    try
    {
      DOMSource domSource = new DOMSource(doc);
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      TransformerFactory tf = TransformerFactory.newInstance();
      // No output properties are set, so the file is written without added indentation, keeping
      // only the whitespace nodes that came from the parsed text.
      Transformer transformer = tf.newTransformer();
      transformer.transform(domSource, result);
      return writer.toString();
    }
    catch (TransformerException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
