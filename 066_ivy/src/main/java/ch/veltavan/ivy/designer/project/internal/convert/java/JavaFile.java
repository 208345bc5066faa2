/*
 * Applies the shared search-and-edit refactorings to one Java source file. Each refactoring's
 * regex is tested against the original text, and on a hit it records its changes in a single
 * lazily created Rewrite that all edits share. The file is therefore parsed at most once, and only
 * when some pattern matches. Finally the collected AST changes become one text edit, which is
 * applied to the document, stored, saved and logged per edit.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import ch.veltavan.ivy.designer.project.internal.convert.file.FileContent;
import ch.veltavan.ivy.designer.project.internal.convert.java.SearchAndEdit.Edit;
import ch.veltavan.ivy.designer.project.internal.convert.java.SearchAndEdit.Rewrite;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;

public class JavaFile
{
  private final FileContent fileContent;
  private Rewrite rewrite;
  private final JavaRefactorings refactorings;

  public JavaFile(IFile file, IIvyProjectConverterLog log, JavaRefactorings refactorings) throws Exception
  {
    this.fileContent = new FileContent(file, log);
    this.refactorings = refactorings;
  }

  public void convert() throws Exception
  {
    var edits = new ArrayList<Edit>();
    for (var searchAndEdit : this.refactorings.searchAndEdits())
    {
      // Patterns are tested against the original text; edits only queue AST changes, so the file
      // text is unchanged until all searches are done.
      var matcher = searchAndEdit.searchPattern().matcher(this.fileContent.originalContent());
      if (matcher.find())
      {
        Edit edit = searchAndEdit.edit(getRewrite());
        edits.add(edit);
      }
    }
    if (edits.isEmpty())
    {
      // No pattern matched, so the file is neither parsed nor saved.
      return;
    }
    edit(edits);
    this.fileContent.changeAndSave();
  }

  private  void edit(ArrayList<Edit> edits) throws Exception
  {
    var rw =  getRewrite();
    // All queued changes from every edit are turned into one text edit against the same document
    // the AST was parsed from.
    var textEdit = rw.astRewrite().rewriteAST(rw.document(), Map.of());
    textEdit.apply(rw.document());
    this.fileContent.content(rw.document().get());
    
    for (var fileEdit : edits)
    {
      // The file is still saved when a pattern matched but every edit reported zero changes; only
      // the log entries are skipped.
      if (fileEdit.changes() > 0)
      {
        this.fileContent.log(fileEdit.message(), fileEdit.changes());
      }
    }
  }

  private Rewrite getRewrite()
  {
    if (this.rewrite == null)
    {
      var doc = new Document(this.fileContent.originalContent());
      @SuppressWarnings("deprecation")
      var parser = ASTParser.newParser(AST.JLS11);
      // Binding resolution needs the project and unit name set below. Bindings recovery supplies
      // bindings even for types that do not fully resolve, which the constructor and argument-type
      // checks rely on.
      parser.setResolveBindings(true);
      parser.setBindingsRecovery(true);
      parser.setProject(JavaCore.create(this.fileContent.project()));
      parser.setUnitName(this.fileContent.fullPath());
      parser.setSource(doc.get().toCharArray());
      var compilationUnit = (CompilationUnit)parser.createAST(null);
      var astRewrite = ASTRewrite.create(compilationUnit.getAST());
      this.rewrite = new Rewrite(doc, astRewrite, compilationUnit);
    }
    return this.rewrite;
  }

}
