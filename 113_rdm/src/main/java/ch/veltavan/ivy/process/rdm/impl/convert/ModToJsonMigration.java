/*
 * Project conversion step that turns each *.mod file found under the processes and src_hd folders
 * into a *.p.json file in the same folder, then updates the .classpath exclusion. Each file is
 * parsed into a component module, loaded as an in-memory process, and given the BPMN id,
 * description and documents from its legacy XML info. The process is then serialized with the
 * file's own line separator, and the .mod file is deleted. A failure is logged for its file and
 * does not stop the others.
 */
package ch.veltavan.ivy.process.rdm.impl.convert;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.streamer.in.FileInException;
import ch.veltavan.ivy.components.streamer.in.FileInParser;
import ch.veltavan.ivy.components.streamer.in.ZClassResolver;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.acl.value.DocumentsConverter;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.io.aspect.JsonWriter948;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.memory.MemoryProcessCreators;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ManagedModuleResolver;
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

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
  public void convert(ProjectConversionContext context) {
    convertProcesses(context);
    convertClasspath(context);
  }

  private void convertProcesses(ProjectConversionContext context)
  {
    try
    {
      // If the project data model is not an IProjectProcessManager, the cast throws into the catch
      // below and aborts all process conversion, while the classpath step still runs.
      var manager = (IProjectProcessManager) IProcessManager.instance().getProjectDataModelFor(context.project());
      var modFiles = findModFiles(context.project());
      for (var mod : modFiles)
      {
        convert(context, mod, manager);
      }
      // The logged count includes files whose conversion failed and was logged by convert.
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
    // The file sits at the project root, and ClasspathMigrator does nothing if it is missing.
    var cp = context.project().getFile(".classpath");
    var cpMigrator = new ClasspathMigrator(cp);
    cpMigrator.migrate(context.log());
  }

  private static void convert(ProjectConversionContext ctx, IFile modFile, IProjectProcessManager manager)
  {
    try (var modStream = modFile.getContents())
    {
      var jsonFile = toJsonExt(modFile);
      // Each file is parsed with its own new ZFacade.
      String json = readModAsJson(manager, modStream, new ZFacade());
      writeJson(jsonFile, json);
      // The .mod file is deleted only after the JSON file has been written, so any earlier failure
      // leaves the source in place.
      modFile.delete(true, new NullProgressMonitor());
    }
    catch (Exception ex)
    {
      ctx.log().error("Failed to convert *.mod file to *.p.json "+modFile, ex);
    }
  }

  private static IFile toJsonExt(IFile modFile)
  {
    // "Main.mod" becomes "Main.p.json" in the same folder, as does "Main.MOD".
    var jsonName = Strings.CI.removeEnd(modFile.getName(), ".mod")+".p.json";
    return modFile.getParent().getFile(new Path(jsonName));
  }


  private static void writeJson(IFile jsonFile, String json) throws CoreException, IOException
  {
    var buffer = json.getBytes(StandardCharsets.UTF_8);
    try (InputStream in = new ByteArrayInputStream(buffer))
    {
      // If the .p.json file already exists, create throws, the error is logged and the .mod file
      // is kept.
      jsonFile.create(in, IResource.FORCE, new NullProgressMonitor());
    }
  }

  /** returns a read module as p.json string with the process infos inside the module (zFacade) */
  @SuppressWarnings("restriction")
  public static String readModAsJson(IProjectProcessManager manager, InputStream modStream, ZFacade zf) throws FileInException, IOException
  {
    var parsed = parseModuleInternal(modStream, manager, zf);
    return toJsonString(zf, parsed);
  }

  @SuppressWarnings("restriction")
  private static String toJsonString(ZFacade zf, Map.Entry<ComponentModule, String> parsed)
  {
    ComponentModule module = parsed.getKey();
    // The environment hands the facade and the parsed module to the memory process creators under
    // the keys zFacade and module.
    MemoryProcessFactory.MemoryProcessEnvironment env = MemoryProcessFactory.MemoryProcessEnvironment.create().env("zFacade", zf).env("module", parsed.getKey()).toEnvironment();
    // The module is registered with the facade before the process is created from that
    // environment.
    zf.registerModule(parsed.getKey());
    var process = MemoryProcessCreators.load().create(env);
    // The AtomicReference carries the JSON out of the lambda, because a captured local cannot be
    // assigned.
    AtomicReference<String> json = new AtomicReference<>();
    MemoryProcessFactory.runInEnvironment(process, env, () -> {
      try
      {
        migrateXmlPort(process);
        var root = toJson(process);
        json.set(new JsonProcSerializer().lineFeed(parsed.getValue()).serialize(root));
      }
      finally
      {
        // The module's contents are removed from the facade in finally, so they are dropped even
        // when migration or serialization throws.
        zf.deleteContentsOfModules(List.of(module));
      }
    });
    return json.get();
  }

  private static void migrateXmlPort(ch.veltavan.ivy.process.model.Process process)
  {
    // The process root takes its XML info from its ZClass prototype, while each nested element
    // uses the XML info of its field.
    ZObject processZo = LegacyAPI.of(process).getZObject();
    ElementInfoAccess processXml = processZo.getZClass().getPrototype().getXMLAccessObject();
    migrateXml(process, processXml);

    // Every element returned by findDeep gets the same migration as the root.
    process.search().findDeep().forEach(be -> {
      migrateXmlOf(be);
    });
  }

  private static void migrateXmlOf(BaseElement be)
  {
    ZObject zo = LegacyAPI.of(be).getZObject();
    ElementInfoAccess xml = zo.getField().getXMLAccessObject();
    migrateXml(be, xml);
  }

  private static void migrateXml(BaseElement be, ElementInfoAccess xml)
  {
    // BPMN id and description are always copied, while documents are set only on Documented
    // elements and are converted from the XML tools entries.
    be.setBpmnId(xml.getBpmnId());
    be.setDescription(xml.getDescription());
    if (be instanceof Documented)
    {
      Documented docable = (Documented) be;
      List<Document> docs = DocumentsConverter.toDocs(xml.getTools());
      docable.setDocuments(docs);
    }
  }

  @SuppressWarnings("restriction")
  public static ObjectNode toJson(ch.veltavan.ivy.process.model.Process process)
  {
    return JsonWriter948.toJson(process);
  }

  @SuppressWarnings("restriction")
  public static Map.Entry<ComponentModule, String> parseModuleInternal(InputStream modStream, IProjectProcessManager manager, ZFacade zf) throws FileInException, IOException {
    // The caller's stream is closed here, also when parsing fails.
    try (var in = modStream)
    {
      // A null manager yields no symbol resolver and a ManagedModuleResolver that finds no
      // modules.
      var symbols = Optional.ofNullable(manager).map(IProjectProcessManager::getSymbolResolver).orElse(null);
      FileInParser inParser = new FileInParser(in, zf, new ZClassResolver(new ManagedModuleResolver(manager)), symbols);
      // The key is the parsed module, and the value is the parser's line separator, which is later
      // passed to the serializer's lineFeed.
      return Map.entry(inParser.parseModule(), inParser.getLineSeparator());
    }
  }

  private static Set<IFile> findModFiles(IProject project) throws CoreException
  {
    Set<IFile> mods = new HashSet<>();
    IResourceVisitor modCollector = res -> {
      if (res instanceof IFile)
      {
        IFile file = (IFile) res;
        // The extension match ignores case, so "Main.MOD" counts too, and a file without an
        // extension gives null, which never matches.
        if (MOD.equalsIgnoreCase(file.getFileExtension()))
        {
         mods.add(file);
       }
      }
      // Returning true lets the visitor descend into subfolders.
      return true;
    };
    var modDirs = List.of(project.getFolder("processes"), project.getFolder("src_hd"));
    for ( var modDir : modDirs)
    {
      // A folder that does not exist is skipped instead of being visited.
      if (!modDir.exists())
      {
        continue;
      }
      modDir.accept(modCollector);
    }
    return mods;
  }

}
