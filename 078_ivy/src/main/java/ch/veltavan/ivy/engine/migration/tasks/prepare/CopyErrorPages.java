/*
 * Copies the custom error pages that the target engine's web.xml declares, taking each file from
 * the origin engine and writing it to the same relative path under webapps/ivy in the target
 * engine. run parses web.xml through errorPages, then normalises and deduplicates the locations
 * before copying them one by one. A parse failure becomes an empty list, so the task logs that no
 * pages were found rather than failing. An I/O error while copying aborts the task with a
 * RuntimeException.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.Strings;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CopyErrorPages implements MigrationTask
{

  @Override
  public String name()
  {
    return "Copy error pages";
  }

  @Override
  public String description()
  {
    return "Copies custom error pages defined in <code>web.xml</code> from directory <code>webapps/ivy</code>. Does only copy the files but no depending resources.";
  }

  @Override
  public Stage stage()
  {
    return MigrationTask.Stage.PREPRATION;
  }

  @Override
  public int version()
  {
    return 6;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun()
  {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

  @Override
  public void run(MigrationContext ctx)
  {
    // web.xml is read from the target engine's configuration, but the pages are taken from the
    // origin engine's location below; a missing web.xml ends the task with a skip entry.
    Path webXml = ctx.engines().target().configuration().resolve("web.xml");
    if (!Files.exists(webXml))
    {
      ctx.log().skip(webXml.toAbsolutePath()+" does not exist. Nothing to copy.");
      return;
    }
    try
    {
      // Normalises each location: '/faces/errors/404.xhtml' loses '/faces/' and becomes
      // 'errors/404.xhtml', while '/error.html' loses '/' and becomes 'error.html'. The '/faces/'
      // strip must run first, because stripping '/' first would leave 'faces/...', which no longer
      // matches. Matching is case-sensitive, and distinct drops locations that normalise to the
      // same path.
      var pages = errorPages(ctx, webXml).stream()
              .map(page -> Strings.CS.removeStart(page, "/faces/"))
              .map(page -> Strings.CS.removeStart(page, "/"))
              .distinct()
              .toList();
      if(pages.isEmpty())
      {
        ctx.log().info("No error pages found in web.xml. Nothing to copy.");
        return;
      }
      for (var page : pages)
      {
        // Each page keeps its relative path under webapps/ivy in both engines, and a page missing
        // in the origin is logged and skipped.
        var relativePath = Path.of("webapps").resolve("ivy").resolve(page);
        var oldFile = ctx.engines().origin().location().resolve(relativePath);
        if (!Files.exists(oldFile))
        {
          ctx.log().skip(oldFile.toAbsolutePath() + " does not exist.");
          continue;
        }
        var newFile = ctx.engines().target().location().resolve(relativePath);
        var dir = newFile.getParent();
        // Nested pages such as 'errors/404.xhtml' need their parent folders created first.
        if (!Files.exists(dir))
        {
          Files.createDirectories(dir);
        }
        ctx.log().copy(oldFile, newFile);
        // Without a replace option, Files.copy fails when the target file already exists, and like
        // any IOException here that aborts the task.
        Files.copy(oldFile, newFile);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private List<String> errorPages(MigrationContext ctx, Path webXml)
  {
    try
    {
      var errorPages = new ArrayList<String>();
      // A parser that rejects any of the features below raises ParserConfigurationException, which
      // the catch turns into an empty list.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      try (InputStream in = Files.newInputStream(webXml))
      {
        Document doc = builder.parse(in);
        // getElementsByTagName finds error-page elements at any depth in document order. Only
        // their direct 'location' children are read, and their text is taken untrimmed.
        NodeList elements = doc.getElementsByTagName("error-page");
        for (var i = 0; i < elements.getLength(); i++)
        {
          Node item = elements.item(i);
          var childNodes = item.getChildNodes();
          for (var y = 0; y < childNodes.getLength(); y++)
          {
            var childNode = childNodes.item(y);
            if ("location".equals(childNode.getNodeName()))
            {
              errorPages.add(childNode.getTextContent());
            }
          }
        }
      }
      return errorPages;
    }
    catch (IOException | SAXException | ParserConfigurationException ex)
    {
      // Read and parse failures go to both the summary and the error log, and the empty result
      // lets run finish normally.
      var message = "Could not parse "+webXml+". Won't copy any custom error pages if defined.";
      ctx.log().summary(message);
      ctx.log().error(message, ex);
      return List.of();
    }
  }

}
