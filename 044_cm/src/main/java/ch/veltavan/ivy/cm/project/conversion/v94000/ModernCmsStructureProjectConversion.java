/*
 * Rewrites a project's cms folder from one folder per content object, each described by a co.meta
 * file, into a flatter layout. Values of the string-like types are gathered per locale into
 * Properties and written as cms_<locale>.yaml. Values of the other types are moved into the folder
 * above their object folder and recorded in movedFiles. The Converter then deletes every remaining
 * file that was neither moved nor a cms*.yaml file, and removes the emptied object folders. That
 * order matters, because the sweep keeps only the files recorded during migration.
 */
package ch.veltavan.ivy.cm.project.conversion.v94000;

import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.yaml.snakeyaml.DumperOptions;

public class ModernCmsStructureProjectConversion implements ProjectConversion {

  @Override
  public String name() {
    return "Convert CMS structure to new format";
  }

  @Override
  public int version() {
    return 94000;
  }

  @Override
  public void convert(ProjectConversionContext context) {
    try {
      // A project without a cms folder is left untouched, and any failure is rethrown unchecked.
      var cmsFolder = EclipseProjectMapper.from(context.project()).getFolder("cms");
      if (cmsFolder.exists()) {
        new Converter(cmsFolder, context.log()).run();
      }
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Holds the state of one run. properties maps a lower-case, dash-separated locale to its
   * collected texts, and movedFiles holds the new location of each moved value file.
   */
  private static final class Converter {
    private final IFolder cmsFolder;
    private final ProjectConversionLog log;
    private final Map<String, Properties> properties = new HashMap<>();
    private final Set<IFile> movedFiles = new HashSet<>();

    private Converter(IFolder cmsFolder, ProjectConversionLog log) {
      this.cmsFolder = cmsFolder;
      this.log = log;
    }

    public void run() throws Exception {
      deleteCmsMetaFile();
      var coMetaFiles = migrateCoMetaFiles();
      deleteAllDeadFiles();
      deleteEmptyFolders(coMetaFiles);
      log.info("Converted "+coMetaFiles.size()+" content objects.");
    }

    private void deleteCmsMetaFile() throws Exception {
      var cmsMetaFile = cmsFolder.getFile("cms.meta");
      if (cmsMetaFile.exists()) {
        log.info("Delete cms.meta file");
        cmsMetaFile.delete(true, null);
      }
    }

    /**
     * All co.meta files are collected before any is migrated, so the resource traversal never runs
     * while files are being moved or deleted.
     */
    private List<IFile> migrateCoMetaFiles() throws Exception {
      var collector = new CoMetaFileCollector();
      cmsFolder.accept(collector);
      for (var file : collector.coMetaFiles) {
        migrateCoMetaFile(file);
      }
      peristAllCmsYamls(cmsFolder.getProject());
      return collector.coMetaFiles;
    }

    /**
     * Only the direct parent folder of each co.meta file is checked. Passes repeat until one
     * deletes nothing, and folders already removed are skipped.
     */
    private void deleteEmptyFolders(List<IFile> coMetaFiles) throws CoreException {
      var delete = true;
      while (delete) {
        delete = false;
        for (var file : coMetaFiles) {
          var folder = (IFolder)file.getParent();
          if (!folder.exists()) {
            continue;
          }
          if (folder.members().length == 0) {
            delete = true;
            folder.delete(true, null);
          }
        }
      }
    }

    private void migrateCoMetaFile(IFile coMetaFile) throws Exception {
      var co = readCO(coMetaFile);
      for (var cov : co.values) {
        var folder = (IFolder)coMetaFile.getParent();
        var oldCovFile = (IFile)null;
        // Takes the member whose name starts with the value's guid, and the last match wins. A
        // value without a matching file is skipped.
        for (var i = 0; i < folder.members().length; i++) {
          var f = folder.members()[i];
          if (f.getName().startsWith(cov.guid)) {
            oldCovFile = (IFile)f;
          }
        }
        if (oldCovFile == null) {
          continue;
        }

        if (co.deadType()) {
          oldCovFile.delete(true, null);
          continue;
        }

        if (co.isString()) {
          var props = properties.computeIfAbsent(cov.localeString(), k -> new Properties());
          var content = getContentAsString(oldCovFile);
          // The key is the value file's folder path without the project's top folder:
          // "cms/Labels/Title/abc.txt" becomes "Labels/Title/abc.txt", then "Labels/Title", then
          // "/Labels/Title".
          var uri = oldCovFile.getProjectRelativePath().toString();
          uri = StringUtils.substringAfter(uri, "/");
          uri = StringUtils.substringBeforeLast(uri, "/");
          uri = StringUtils.prependIfMissing(uri, "/");

          props.setProperty(uri, content);
          oldCovFile.delete(true, null);
        }
        else {
          var newCovFile = (IFile)null;
          // A multi-language type with more than one value gives each locale its own file. An
          // object Logo with values de_CH and en yields Logo_de-ch and Logo_en, each with the
          // type's extension.
          if (co.isMultiLangauge() && co.values.size() > 1) {
            newCovFile = ((IFolder)folder.getParent()).getFile(co.name+"_"+cov.localeString()+co.fileExtension());
          }
          else {
            newCovFile = ((IFolder)folder.getParent()).getFile(co.name+co.fileExtension());
          }
          oldCovFile.move(newCovFile.getFullPath(), true, null);
          // Recording the target keeps deleteAllDeadFiles from deleting the moved file.
          movedFiles.add(newCovFile);
        }
      }
      coMetaFile.delete(true, null);
    }

    private static String getContentAsString(IFile fileToRead) throws IOException {
      try {
        // Refreshing first brings the workspace in line with the file on disk before its contents
        // are read.
        fileToRead.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        try (var in = fileToRead.getContents()) {
          return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
      }
      catch (CoreException ex) {
        throw new IOException(ex);
      }
    }

    private void deleteAllDeadFiles() throws CoreException {
      var collector = new AllFileCollector();
      cmsFolder.accept(collector);
      // Every collected file whose full path is not a moved target is deleted. cms*.yaml files
      // were already left out by the collector.
      var files = movedFiles.stream().map(file -> file.getFullPath().toString()).collect(Collectors.toList());
      for (var f : collector.allFiles) {
        if (! files.contains(f.getFullPath().toString())) {
          f.delete(true, null);
        }
      }
    }

    /**
     * Writes one YAML file per collected locale, creating it empty first if it is absent.
     */
    private void peristAllCmsYamls(IProject project) throws CoreException {
      for (var entry : properties.entrySet()) {
        var locale = entry.getKey();
        var props = entry.getValue();
        var file = project.getFolder("cms").getFile("cms_"+locale+".yaml");
        if (! file.exists()) {
          file.create(new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)), true, null);
        }
        serialize(file, props);
      }
    }

    private ContentObjectDTO readCO(IFile coMetaFile) throws ParseException, IOException {
      try (var reader = reader(coMetaFile)) {
        return CoMetaFileParser.parseContentObject(reader);
      }
    }

    private static EncodedFileReader reader(IFile file) {
      try {
        return new EncodedFileReader(file);
      }
      catch (CoreException ex) {
        throw new ContentManagementException("Could not create reader", ex);
      }
    }

    /**
     * Always decodes the file contents as UTF-8.
     */
    private static class EncodedFileReader extends BufferedReader {

      private EncodedFileReader(IFile file) throws CoreException {
        super(new InputStreamReader(file.getContents(), StandardCharsets.UTF_8));
      }
    }
  }

  /**
   * Returning true for every resource makes the visitor walk the whole cms tree.
   */
  private static final class CoMetaFileCollector implements IResourceVisitor {
    private final List<IFile> coMetaFiles = new ArrayList<>();

    @Override
    public boolean visit(IResource resource) throws CoreException {
      if (resource instanceof IFile) {
        var file = (IFile)resource;
        if ("co.meta".equals(file.getName())) {
          this.coMetaFiles.add(file);
        }
      }
      return true;
    }
  }

  /**
   * Files like cms_en.yaml are left out so that the sweep keeps the generated YAML.
   */
  private static final class AllFileCollector implements IResourceVisitor {
    private final List<IFile> allFiles = new ArrayList<>();

    @Override
    public boolean visit(IResource resource) throws CoreException {
      if (resource instanceof IFile) {
        var file = (IFile)resource;
        if (file.getName().startsWith("cms") && file.getName().endsWith(".yaml")) {
          return true;
        }
        this.allFiles.add(file);
      }
      return true;
    }
  }

  /**
   * The type-dependent answers come from the Type entry whose guid equals typeGuid. An unknown
   * guid makes toType throw NoSuchElementException.
   */
  public static final class ContentObjectDTO {
    private final String name;
    private final String typeGuid;
    private final List<ContentObjectValueDTO> values = new ArrayList<>();

    public ContentObjectDTO(String name, String typeGuid) {
      this.name = name;
      this.typeGuid = typeGuid;
    }

    public boolean isMultiLangauge() {
      return toType().isMultiLanguage;
    }

    /**
     * Values of these four types are stored as text in the locale YAML; all other types stay as
     * files.
     */
    public boolean isString() {
      var n = toType().name;
      if (n.equals("String") ||
          n.equals("Text") ||
          n.equals("Table") ||
          n.equals("Source")) {
        return true;
      }
      return false;
    }

    public String fileExtension() {
      return toType().ext;
    }

    public boolean deadType() {
      return toType().isDead;
    }

    private Type toType() {
      return Type.types
              .stream()
              .filter(t -> t.guid.equals(typeGuid))
              .findAny()
              .orElseThrow();
    }

    public void add(ContentObjectValueDTO cov) {
      values.add(cov);
    }
  }

  public static final class ContentObjectValueDTO {
    private final String guid;
    private final String locale;

    public ContentObjectValueDTO(String guid, String locale) {
      this.guid = guid;
      this.locale = locale;
    }

    /**
     * For example, "de_CH" becomes "de-ch", which serves both as the properties key and in the
     * YAML file name.
     */
    private String localeString() {
      var l = StringUtils.replace(this.locale, "_", "-");
      return l.toLowerCase();
    }
  }

  public static class Properties {
    private Map<String, String> values = new HashMap<>();

    private static final String MAGIC = "_";

    void remove(String key) {
      values.remove(key);
    }

    void setProperty(String key, String value) {
      values.put(key, value);
    }

    Set<Map.Entry<String, String>> entrySet() {
      return Set.copyOf(values.entrySet());
    }

    String getProperty(String key) {
      return values.get(key);
    }

    boolean containsKey(String key) {
      return values.containsKey(key);
    }

    /**
     * A key that is also the parent of another key cannot be both a value and a map in YAML. Such
     * a key gets "/_" appended, so "/a" and "/a/b" become "/a/_" and "/a/b". "/ab" is not a child
     * of "/a", because its remainder does not start with a slash.
     */
    void normalize() {
      Map<String, String> normalizedMap = new HashMap<>();
      for (Map.Entry<String, String> entry : values.entrySet()) {
        var key = entry.getKey();
        for (var innerKey : values.keySet()) {
          if (key.equals(innerKey)) {
            continue;
          }
          if (! innerKey.startsWith(key)) {
            continue;
          }
          var innerKeyWithoutPrefix = StringUtils.removeStart(innerKey, key);
          if (innerKeyWithoutPrefix.startsWith("/")) {
            key = key + "/"+MAGIC;
            break;
          }
        }
        normalizedMap.put(key, entry.getValue());
      }
      values = normalizedMap;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> asMap() {
      normalize();
      // Keys are ordered case-insensitively with natural order as the tie-breaker, so keys that
      // differ only in case stay separate.
      TreeMap<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
      for (Map.Entry<String, String> entry : values.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();

        var currentMap = map;
        // Keys start with a slash, so element 0 is empty and the loop starts at 1. "/a/_" ends up
        // as {a={_=value}}.
        var keys = key.split("/");
        for (int i = 1; i < keys.length; i++) {
          var innerKey = keys[i];
          if (i == keys.length-1) {
            currentMap.put(innerKey, value);
          }
          else {
            currentMap = (TreeMap<String, Object>)currentMap.computeIfAbsent(innerKey, k -> new TreeMap<>());
          }
        }
      }
      return map;
    }

    /**
     * Reverses normalize by stripping a trailing "/_" from each key.
     */
    void denormalize() {
      Map<String, String> denormalizedMap = new HashMap<>();
      for (Map.Entry<String, String> entry : values.entrySet()) {
        var key = entry.getKey();
        key = StringUtils.removeEnd(key, "/"+MAGIC);
        denormalizedMap.put(key, entry.getValue());
      }
      values = denormalizedMap;
    }
  }

  /**
   * An empty Properties gives an empty string instead of a YAML document. A width of 300 keeps
   * lines up to that length unwrapped.
   */
  private static String serialize(Properties props) {
    if (props.values.isEmpty()) {
      return "";
    }
    var opt = new DumperOptions();
    opt.setWidth(300);
    SafeYaml yaml = new SafeYaml(opt);
    return yaml.dumpAsMap(props.asMap());
  }

  /**
   * Empty content writes nothing and leaves the file as it was. Write failures become a
   * ContentManagementException.
   */
  private static void serialize(IFile file, Properties props) {
    var content = serialize(props);
    if (StringUtils.isEmpty(content)) {
      // nothing to write
      return;
    }
    try (var in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))) {
      file.setContents(in, IResource.NONE, null);
    }
    catch (Exception ex) {
      throw new ContentManagementException("Could not write "+file.getFullPath(), ex);
    }
  }
}
