/*
 * Moves JSP pages kept as content objects under the project's cms folder into webContent, then
 * points process templates at the new locations. convert builds a Converter, whose run first finds
 * every co.meta file, parses it and moves each JSP value file, recording its web-root path in
 * migratedJspFiles. migrateModFileTemplate reads that list to rewrite template references in .mod
 * files, so it must run after the move step. Folders left empty are removed and the project's
 * processes are refreshed last.
 */
package ch.veltavan.ivy.page.engine.project.conversion.v93900;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class MovePlainJspPagesFromCmsToWebContentProjectConversion implements ProjectConversion
{
  /**
   * Mutable static flag; when true, refreshResourcesDataModels returns before touching the process
   * manager.
   */
  public static boolean TEST_MODE = false;
  
  @Override
  public String name()
  {
    return "Move plain JSP pages from CMS to webContent";
  }
  
  @Override
  public int version()
  {
    return 93900;
  }
  
  @Override
  public void convert(ProjectConversionContext context)
  {
    try {
      // The cms folder is looked up at the project root; without it the conversion changes
      // nothing, and any failure is rethrown unchecked.
      IFolder cmsFolder = EclipseProjectMapper.from(context.project()).getFolder("cms");
      
      if (cmsFolder.exists())
      {
        new Converter(cmsFolder, context.log()).run();
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  private static final class Converter
  {
    private final IFolder cmsFolder;
    private final ProjectConversionLog log;
    /**
     * Paths relative to the web root with a leading slash, such as "/pages/Start.jsp"; filled by
     * migrateCoMetaFile, read by migrateModFileTemplate.
     */
    private final List<String> migratedJspFiles = new ArrayList<>();
    
    private Converter(IFolder cmsFolder, ProjectConversionLog log)
    {
      this.cmsFolder = cmsFolder;
      this.log = log;
    }
    
    public void run() throws Exception
    {
      migrateCoMetaFiles();
      migrateModFileTemplate();
      refreshResourcesDataModels();
      if (migratedJspFiles.isEmpty())
      {
        log.info("No JSP pages found. Nothing to move.");
      }
    }
    
    private void migrateCoMetaFiles() throws Exception
    {
      var collector = new CoMetaFileCollector();
      cmsFolder.accept(collector);
      for (IFile file : collector.coMetaFiles)
      {
        migrateCoMetaFile(file);
      }
      
      // Cleanup
      boolean delete = true;
      // Repeats full passes until one deletes nothing, so nested content object folders go
      // regardless of list order: if folder A holds only subfolder B and A is checked first, B is
      // deleted in that pass and A in the next.
      while (delete)
      {
        delete = false;
        for (IFile file : collector.coMetaFiles)
        {
          IFolder folder = (IFolder) file.getParent();
          // The exists check skips folders already deleted in an earlier pass.
          if (folder.exists() && folder.members().length == 0)
          {
            delete = true;
            folder.delete(true, null);
          }
        }
      }
    }
    
    private void migrateModFileTemplate() throws Exception
    {
      var collector = new ModFileCollector();
      // Visits the whole project, not only cms, since .mod files live elsewhere.
      cmsFolder.getParent().accept(collector);
      for (IFile modFile: collector.modFiles)
      {
        String originalContent = EclipseResourceUtil.getContentAsString(modFile);
        String newContent = originalContent;
        
        for (String jspFile : migratedJspFiles)
        {
          // For "/pages/Start.jsp" the old reference is "/pages/Start.ivc" and the new one
          // "pages/Start.jsp", so template "/pages/Start.ivc" #txt becomes template
          // "pages/Start.jsp" #txt.
          String oldPath = StringUtils.removeEnd(jspFile, ".jsp") +".ivc";
          String newPath = StringUtils.removeStart(jspFile,"/");
          
          newContent = newContent.replace(
              "template \""+oldPath+"\" #txt",
              "template \""+newPath+"\" #txt");
        }
        
        // Files are only written when a replacement actually happened.
        if (!originalContent.equals(newContent))
        {
          EclipseResourceUtil.setContent(modFile, newContent);
        }
      }
    }
    
    private void refreshResourcesDataModels() throws ResourceDataModelException
    {
      if (TEST_MODE)
      {
        return;
      }
      
      IIvyProject ivyProject = IIvyProject.of(cmsFolder.getProject());
      if (ivyProject == null)
      {
        return;
      }
      Set<IProcess> processes = IProjectProcessManager.of(ivyProject.project()).getProcesses();
      for (IProcess process : processes)
      {
        process.refresh();
      }
    }
    
    private void migrateCoMetaFile(IFile coMetaFile) throws Exception
    {
      ContentObjectDTO co = readCO(coMetaFile);
      // Non-JSP content objects, including their co.meta, are left in place.
      if (!co.isJsp())
      {
        return;
      }
      
      for(ContentObjectValueDTO cov : co.values)
      {
        IFolder folder = (IFolder) coMetaFile.getParent();
        IFile oldCovFile = null;
        // Takes the last member whose name starts with the value guid; with no match that value is
        // skipped.
        for (int i = 0 ; i < folder.members().length ; i ++)
        {
          IResource f = folder.members()[i];
          if (f.getName().startsWith(cov.guid))
          {
            oldCovFile = (IFile) f;
          }
        }
        
        if (oldCovFile!=null)
        {
          // Traced for "cms/pages/Start/G1.x" with name "Start": dropping the first segment gives
          // "pages/Start/G1.x", the file name "pages/Start", the name "pages/", the slash "pages",
          // so the target is webContent/pages/Start.jsp.
          String path = oldCovFile.getProjectRelativePath().toString();
          path = StringUtils.substringAfter(path, "/");
          path = StringUtils.substringBeforeLast(path, "/");
          path = StringUtils.removeEnd(path, co.name);
          path = StringUtils.removeEnd(path, "/");
          
          IFolder newCovFileFolder = folder.getProject().getFolder("webContent").getFolder(path);
          
          IFile newCovFile = newCovFileFolder.getFile(co.name + ".jsp");
          if (!newCovFileFolder.exists())
          {
            // Missing parent folders must exist before move can place the file.
            EclipseResourceUtil.createParents(newCovFile, true, true, null);
          }
          
          oldCovFile.move(newCovFile.getFullPath(), true, null);
          log.info("Move jsp page from "+oldCovFile.getProjectRelativePath()+ " to "+newCovFile.getProjectRelativePath()+".");
          
          // Removing "webContent" keeps the leading slash, giving paths like "/pages/Start.jsp".
          String migratedJspFile = StringUtils.removeStart(
              newCovFile.getProjectRelativePath().toString(),
              "webContent"); // relative to web root
          migratedJspFiles.add(migratedJspFile);
        }
      }
      // Deleted for every JSP content object, even when no value file was found.
      coMetaFile.delete(true, null);
    }
    
    private ContentObjectDTO readCO(IFile coMetaFile) throws ParseException, IOException
    {
      // try-with-resources closes the file stream after parsing.
      try (var reader = reader(coMetaFile))
      {
        return CoMetaFileParserForJspMovement.parseContentObject(reader);
      }
    }

    private static EncodedFileReader reader(IFile file)
    {
      try
      {
        // co.meta files are read as UTF-8; a CoreException from opening contents is rethrown as
        // ContentManagementException.
        return new EncodedFileReader(file, StandardCharsets.UTF_8);
      }
      catch (CoreException ex)
      {
        throw new ContentManagementException("Could not create reader", ex);
      }
    }
    
    private static class EncodedFileReader extends BufferedReader
    {
      private EncodedFileReader(IFile file, Charset encoding) throws CoreException
      {
        super(new InputStreamReader(file.getContents(), encoding));
      }
    }
  }
  
  private static final class CoMetaFileCollector implements IResourceVisitor
  {
    private final List<IFile> coMetaFiles = new ArrayList<>();

    @Override
    public boolean visit(IResource resource) throws CoreException
    {
      if (resource instanceof IFile)
      {
        IFile file = (IFile)resource;
        if ("co.meta".equals(file.getName()))
        {
          coMetaFiles.add(file);
        }
      }
      // Returning true makes the visitor descend into every folder.
      return true;
    }
  }
  
  private static final class ModFileCollector implements IResourceVisitor
  {
    private final List<IFile> modFiles = new ArrayList<>();
    
    @Override
    public boolean visit(IResource resource) throws CoreException
    {
      if (resource instanceof IFile)
      {
        IFile file = (IFile)resource;
        // Matches by extension, so any file ending in .mod is collected.
        if ("mod".equals(file.getFileExtension()))
        {
          modFiles.add(file);
        }
      }
      return true;
    }
  }
  
  public static final class ContentObjectDTO
  {
    private final String name;
    private final String typeGuid;
    private final List<ContentObjectValueDTO> values = new ArrayList<>();
    
    public ContentObjectDTO(String name, String typeGuid)
    {
      this.name = name;
      this.typeGuid = typeGuid;
    }
    
    public boolean isJsp()
    {
      // JSP content objects are recognized only by an exact match of the type guid from the co:
      // line against this fixed value; a null typeGuid yields false.
      return "117C0BCF2AB8D6B1".equals(typeGuid);
    }
    
    public void add(ContentObjectValueDTO cov)
    {
      values.add(cov);
    }
  }
  
  public static final class ContentObjectValueDTO
  {
    private final String guid;
    
    public ContentObjectValueDTO(String guid)
    {
      this.guid = guid;
    }
  }
}
