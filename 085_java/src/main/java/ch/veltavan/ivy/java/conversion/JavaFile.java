/*
 * Applies the configured refactorings to one Java source file. convert tests each refactoring's
 * pattern against the original text and runs the edit of every one that matches. All edits share
 * one Rewrite, which is parsed once on first use, so their recorded changes accumulate in a single
 * ASTRewrite. edit applies these changes together to the document, stores the new content and logs
 * each edit that changed something. The file is saved whenever at least one pattern matched, even
 * if every edit reported 0 changes.
 */
package ch.veltavan.ivy.java.conversion;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.file.FileContent;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.io.resource.FileResource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;

public class JavaFile
{
  private final Project project;
  private final FileContent fileContent;
  private final JavaRefactorings refactorings;
  private final IJavaConfiguration configuration;
  /**
   * Created lazily by getRewrite and then reused by every refactoring and by edit.
   */
  private SearchAndEdit.Rewrite rewrite;

  public JavaFile(Project project, FileResource file, ProjectConversionLog log, JavaRefactorings refactorings)
  {
    this.project = project;
    fileContent = new FileContent(file, log);
    this.refactorings = refactorings;
    configuration = IJavaConfiguration.of(project);    
  }

  public void convert() throws Exception
  {
    var edits = new ArrayList<SearchAndEdit.Edit>();
    for (SearchAndEdit searchAndEdit : refactorings.searchAndEdits())
    {
      // The match is tested against the original content, because every edit is recorded against
      // the tree parsed from that content.
      var matcher = searchAndEdit.searchPattern().matcher(fileContent.originalContent());
      if (matcher.find())
      {
        SearchAndEdit.Edit edit = searchAndEdit.edit(getRewrite());
        edits.add(edit);
      }
    }
    if (edits.isEmpty())
    {
      return;
    }
    edit(edits);
    fileContent.changeAndSave();
  }

  private void edit(ArrayList<SearchAndEdit.Edit> edits) throws Exception
  {
    var rw = getRewrite();
    // Turns every change recorded by all refactorings into one text edit on the unchanged
    // document.
    var textEdit = rw.astRewrite().rewriteAST(rw.document(), Map.of());
    textEdit.apply(rw.document());
    fileContent.content(rw.document().get());
    for (var edit : edits)
    {
      if (edit.changes() > 0)
      {
        fileContent.log(edit.message(), edit.changes());
      }
    }
  }

  private SearchAndEdit.Rewrite getRewrite() throws CoreException
  {
    if (rewrite == null)
    {
      var doc = new Document(fileContent.originalContent());
      // Binding recovery gives partial bindings to types that cannot be resolved, which the edits'
      // type checks rely on.
      var parser = ASTParser.newParser(AST.JLS11);
      parser.setResolveBindings(true);
      parser.setBindingsRecovery(true);
      // In the embedded designer the Eclipse Java project supplies the classpath. Otherwise the
      // classpath, the source folders and their encodings are given explicitly, and true adds the
      // running VM's boot classpath.
      if (EngineMode.is(EngineMode.DESIGNER_EMBEDDED))
      {
        parser.setProject(JavaCore.create(EclipseProjectMapper.from(project)));
      }
      else
      {
        parser.setEnvironment(getClasspathEntries(), getSourceFolders(), getEncodings(), true);
      }
      // A unit name is required when bindings are resolved from source set as characters.
      parser.setUnitName(fileContent.fullPath());
      parser.setSource(doc.get().toCharArray());
      var compilationUnit = (CompilationUnit)parser.createAST(null);
      var astRewrite = ASTRewrite.create(compilationUnit.getAST());
      this.rewrite = new SearchAndEdit.Rewrite(doc, astRewrite, compilationUnit);
    }
    return rewrite;
  }

  private String[] getClasspathEntries() throws CoreException
  {
    var classpath = configuration.getCompileClassPath();
    // The compile classpath is one string split on the platform separator, which is ":" or ";".
    return classpath.split(File.pathSeparator);
  }

  private String[] getSourceFolders() throws CoreException
  {
    ensureSourceFoldersExists();
    return configuration.getSourceFolders()
      .stream()
      .map(f -> f.getLocation().toString())
      .toArray(String[]::new);
  }

  private void ensureSourceFoldersExists() throws CoreException
  {
    // forEach cannot throw checked exceptions, so ensureFolderExists wraps a failure in a
    // RuntimeException.
    configuration.getSourceFolders().forEach(this::ensureFolderExists);
  }

  private void ensureFolderExists(IFolder folder)
  {
    try
    {
      EclipseResourceUtil.ensureFolderExistence(folder);
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Failed to create source folder " + folder.getName(), ex);
    }
  }

  private String[] getEncodings() throws CoreException
  {
    // Supplies one UTF-8 entry per source folder, because the encodings array is read in parallel
    // with the source folder array.
    return configuration.getSourceFolders()
      .stream()
      .map(f -> StandardCharsets.UTF_8.name())
      .toArray(String[]::new);
  }
}
