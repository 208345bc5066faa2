/*
 * Converts a project's legacy *.mod process files into *.p.json files and then updates the
 * .classpath exclusion to match. It first collects every *.mod file under the processes and src_hd
 * folders. For each file it parses a component module, builds an in-memory process from it and
 * copies legacy XML data onto the model elements. It then serializes the process as first-format
 * JSON with the file's original line separator, creates the sibling .p.json file and deletes the
 * .mod file. Failures are logged per file and for the whole step, so the classpath is still
 * migrated after a failed process conversion.
 */
package ch.veltavan.ivy.process.internal.project.conversion.v94001;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.streamer.in.FileInException;
import ch.veltavan.ivy.components.streamer.in.FileInParser;
import ch.veltavan.ivy.components.streamer.in.ISymbolResolver;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.value.DocumentsConverter;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ModToJsonMigration implements ProjectConversion
{
  public static final int FIRST_JSON_VERSION = 94001;
  private static final String MOD = "mod";

  @Override
  public String name()
  {
    return "Convert process files from *.mod to *.p.json";
  }

  @Override
  public int version()
  {
    return FIRST_JSON_VERSION;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    convertProcesses(context);
    convertClasspath(context);
  }

  private void convertProcesses(ProjectConversionContext context)
  {
    try
    {
      IProjectProcessManager manager = (IProjectProcessManager) IProcessManager.instance().getProjectDataModelFor(context.project());
      var modFiles = findModFiles(context.project());
      for (var mod : modFiles)
      {
        convert(context, mod, manager);
      }
      // The empty check only picks the log message; an empty set has already converted nothing in
      // the loop above.
      if (modFiles.isEmpty())
      {
        context.log().info("No process files found. Nothing to convert.");
        return;
      }
      context.log().info("Converted "+modFiles.size()+" process files from *.mod to *.p.json");
    }
    catch (Exception ex)
    {
      context.log().error("Failed to convert *.mod files to *.p.json", ex);
    }
  }

  private void convertClasspath(ProjectConversionContext context)
  {
    var cp = context.project().getFile(".classpath");
    var cpMigrator = new ClasspathMigrator(cp);
    cpMigrator.migrate(context.log());
  }

  /**
   * The .mod file is deleted only after the JSON file was created, so a parse or write failure
   * leaves the original in place and just logs the error.
   */
  private static void convert(ProjectConversionContext ctx, IFile modFile, IProjectProcessManager manager)
  {
    try(InputStream modStream = modFile.getContents())
    {
      IFile jsonFile = toJsonExt(modFile);
      String json = readModAsJson(manager, modStream, new ZFacade());
      writeJson(jsonFile, json);
      modFile.delete(true, new NullProgressMonitor());
    }
    catch (Exception ex)
    {
      ctx.log().error("Failed to convert *.mod file to *.p.json "+modFile, ex);
    }
  }

  private static IFile toJsonExt(IFile modFile)
  {
    // Example: "Main.MOD" becomes "Main.p.json" in the same folder; the suffix is removed ignoring
    // case.
    String jsonName = StringUtils.removeEndIgnoreCase(modFile.getName(), ".mod") + ".p.json";
    return modFile.getParent().getFile(new Path(jsonName));
  }

  private static void writeJson(IFile jsonFile, String json) throws CoreException, IOException
  {
    byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);
    try(InputStream in = new ByteArrayInputStream(jsonBytes))
    {
      // Eclipse's create fails when the target already exists, in which case the .mod file is not
      // deleted.
      jsonFile.create(in, IFile.FORCE, new NullProgressMonitor());
    }
  }

  /**
   * The stream is closed by parseModuleInternal. manager may be null, in which case the parser
   * gets no symbol resolver.
   */
  public static String readModAsJson(IProjectProcessManager manager, InputStream modStream, ZFacade zf) throws FileInException, IOException
  {
    var parsed = parseModuleInternal(modStream, manager, zf);
    return toJsonString(zf, parsed);
  }

  private static String toJsonString(ZFacade zf, Map.Entry<ComponentModule, String> parsed)
  {
    var module = parsed.getKey();
    var env = MemoryProcessFactory.MemoryProcessEnvironment.create()
            .facade(zf)
            .module(parsed.getKey())
            .toEnvironment();
    // The module is registered before the process is created; the finally block below removes its
    // contents again even when migration or serialization throws.
    zf.registerModule(parsed.getKey());

    Process process = ProcessZ.createFromEnv(env);
    // The lambda cannot assign a local variable, so the JSON text leaves the callback through this
    // reference.
    AtomicReference<String> json = new AtomicReference<>();
    MemoryProcessFactory.runInEnvironment(process, env, () ->
    {
      try
      {
        migrateXmlPort(process);
        ObjectNode root = toJson(process);
        // The serializer reuses the separator the parser reported, so a .mod file with CRLF lines
        // yields JSON with CRLF lines.
        json.set(new JsonProcSerializer().lineFeed(parsed.getValue()).serialize(root));
      }
      finally
      {
        zf.deleteContentsOfModules(List.of(module));
      }
    });
    return json.get();
  }

  /**
   * Legacy data is taken from the process's own class prototype first, then from every element
   * returned by the deep search.
   */
  private static void migrateXmlPort(Process process)
  {
    ZObject processZo = process.getLegacyAPI().getZObject();
    ElementInfoAccess processXml = processZo.getZClass().getPrototype().getXMLAccessObject();
    migrateXml(process, processXml);

    process.search().findDeep()
            .forEach(be -> migrateXmlOf(be));
  }

  private static void migrateXmlOf(BaseElement be)
  {
    ZObject zo = be.getLegacyAPI().getZObject();
    ElementInfoAccess xml = zo.getField().getXMLAccessObject();
    migrateXml(be, xml);
  }

  private static void migrateXml(BaseElement be, ElementInfoAccess xml)
  {
    // The BPMN id and description are always copied; documents are set only on elements that
    // implement Documented, converted from the XML tool entries.
    be.setBpmnId(xml.getBpmnId());
    be.setDescription(xml.getDescription());
    if (be instanceof Documented docable)
    {
      List<Document> docs = DocumentsConverter.toDocs(xml.getTools());
      docable.setDocuments(docs);
    }
  }

  public static ObjectNode toJson(Process process)
  {
    ObjectNode root = JsonProc.writeJson(process);
    // The root is stamped with FIRST_JSON and migrated to FIRST_JSON, so the written file carries
    // the first JSON format rather than JsonVersion.LATEST.
    root.set("format", root.textNode(JsonVersion.FIRST_JSON.toString()));
    new JsonProcessMigrator(root).migrateTo(JsonVersion.FIRST_JSON);
    return root;
  }

  public static Map.Entry<ComponentModule, String> parseModuleInternal(InputStream modStream,
          IProjectProcessManager manager, ZFacade zf) throws FileInException, IOException
  {
    try(InputStream in = modStream)
    {
      // A null manager yields a null symbol resolver here instead of failing.
      ISymbolResolver symbols = Optional.ofNullable(manager)
        .map(IProjectProcessManager::getSymbolResolver)
        .orElse(null);
      var inParser = new FileInParser(in, zf, manager, symbols);
      // Arguments are evaluated left to right, so parseModule runs before getLineSeparator;
      // Map.entry rejects null, so a null module or separator throws.
      return Map.entry(
              inParser.parseModule(),
              inParser.getLineSeparator());
    }
  }

  private static Set<IFile> findModFiles(IProject project) throws CoreException
  {
    Set<IFile> mods = new HashSet<>();
    // Returning true for every resource makes the visitor descend into subfolders; a file without
    // an extension gives null, which never equals "mod".
    IResourceVisitor modCollector = res ->
    {
      if (res instanceof IFile)
      {
        var file = ((IFile)res);
        if (MOD.equalsIgnoreCase(file.getFileExtension()))
        {
          mods.add(file);
        }
      }
      return true;
    };

    List<IFolder> modDirs = List.of(
            project.getFolder("processes"),
            project.getFolder("src_hd"));

    for (IFolder modDir : modDirs)
    {
      // A folder that does not exist is skipped, since accept on a missing resource throws a
      // CoreException.
      if (!modDir.exists())
      {
        continue;
      }
      modDir.accept(modCollector);
    }
    return mods;
  }
}
