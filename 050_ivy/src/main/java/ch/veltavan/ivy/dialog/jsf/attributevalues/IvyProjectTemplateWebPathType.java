/*
 * Checks and completes a template path attribute in an editor. isValidValue splits on the leading
 * slash: absolute paths are looked up under the existing webContent folder of the current project
 * and of every Ivy project it requires, with a fixed set of built-in form resources as fallback,
 * while other non-blank paths are resolved against the folder of the file being edited. Failures
 * are added to the inherited validation message list, and a value counts as valid only when that
 * list is empty afterwards. getPossibleValues merges proposals from the built-in resources, the
 * sibling xhtml files of the edited file and the children of the typed folder in each involved
 * project.
 */
package ch.veltavan.ivy.dialog.jsf.attributevalues;

import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.facelet.core.internal.FaceletCorePlugin;
import org.eclipse.jst.jsf.metadataprocessors.IMetaDataEnabledFeature;
import org.eclipse.jst.jsf.metadataprocessors.features.IPossibleValue;
import org.eclipse.jst.jsf.metadataprocessors.features.IPossibleValues;
import org.eclipse.jst.jsf.metadataprocessors.features.PossibleValue;
import org.eclipse.jst.jsf.metadataprocessors.features.ValidationMessage;
import org.eclipse.jst.jsf.taglibprocessing.attributevalues.WebPathType;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.w3c.dom.Attr;

/**
 * Processor for an Ivy template web path. It will check if the specified
 * template exists under one of the Ivy project's web folders.  
 */
@SuppressWarnings("restriction")
public class IvyProjectTemplateWebPathType extends WebPathType implements IPossibleValues
{
  /**
   * Compared with getFileExtension, which returns the extension without its dot.
   */
  private static final String TEMPLATE_FILE_EXTENSION = "xhtml";

  /**
   * Paths that are accepted and proposed even when no webContent folder holds them; each starts
   * with LAYOUTS, and completion reveals them one path segment at a time.
   */
  private static interface FormResource
  {
    String FORM = "/ivy-form/";
    String LAYOUTS = FORM + "layouts/";
    String FORM_TEMPLATE = LAYOUTS + "form.xhtml";
    String INCLUDES = LAYOUTS + "includes/";
    String EXCEPTION = INCLUDES + "exception.xhtml";
    String PROGRESS = INCLUDES + "progress-loader.xhtml";
    Set<String> ALL = Set.of(
      FORM_TEMPLATE,
      EXCEPTION,
      PROGRESS
      );
  }
  
  /**
   * A null or blank value takes neither branch and adds no message of its own.
   */
  @Override
  public boolean isValidValue(String path)
  {
    if (Strings.CS.startsWith(path,  "/"))
    {
      validateWebContentPath(path);
    }    
    else if ( StringUtils.isNotBlank(path) )
    {
      // relative path: resolve it against the current file
      validateFileRelativeToCurrentFile(path);      
    }
    
    return getValidationMessages().isEmpty();     
  }
  
  private void validateWebContentPath(String path)
  {
    IProject project = getProject2();
    // Returns at the first webContent folder that holds the path; the set has no fixed order,
    // which does not matter because only existence is checked.
    for (var webFolder : getWebFolders(project))
    {
      var templateInDialog = webFolder.getFile(new Path(path));
      if (templateInDialog.exists())
      {
        return;
      }
    }
    
    // Built-in form resources pass even though no project folder contains them.
    if (Strings.CS.startsWith(path, FormResource.LAYOUTS) && FormResource.ALL.contains(path))
    {
      return;      
    }

    getValidationMessages().add(notAccessible(path));
  }
  
  private void validateFileRelativeToCurrentFile(String path)
  {
    // The component's virtual root stands for the web content; its underlying folder gives the
    // workspace path that decides which lookup applies below.
    IVirtualFolder webRoot = ComponentCore.createComponent(getProject2()).getRootFolder();
    IPath webContentPath = webRoot.getUnderlyingFolder().getFullPath();
    
    var compositionView = workspaceContext().getResource();    
    IPath compositionViewPath = compositionView.getFullPath();

    var templateInDialog = compositionView.getParent().getFile(new Path(path));
    
    // current view lies inside the web content folder
    if (compositionViewPath.matchingFirstSegments(webContentPath) == webContentPath.segmentCount())
    {
      // Example: web content at /p/webContent, view /p/webContent/forms/a.xhtml and path t.xhtml:
      // stripping two leading segments gives forms/a.xhtml, dropping the file name gives forms,
      // and appending yields forms/t.xhtml, which is then looked up through the virtual root.
      compositionViewPath = compositionViewPath.removeFirstSegments(webContentPath.segmentCount());
      compositionViewPath = compositionViewPath.removeLastSegments(1);
      compositionViewPath = compositionViewPath.append(path);      
      
      IVirtualFile file = webRoot.getFile(compositionViewPath);
      if (!file.exists())
      {
        getValidationMessages().add(notAccessible(path));            
      }      
    }
    else if (!templateInDialog.exists())
    {
      getValidationMessages().add( new ValidationMessage("Template file ''"+templateInDialog+"'' does not exist."));
    }
  }

  /**
   * Resolves the workspace resource behind the document being processed; relative validation and
   * sibling completion both take the current file from it.
   */
  private IWorkspaceContextResolver workspaceContext()
  {
    return IStructuredDocumentContextResolverFactory.INSTANCE
            .getWorkspaceContextResolver(getStructuredDocumentContext());
  }

  /**
   * Only folders literally named webContent that exist are used; the set removes duplicates.
   */
  private static Set<IContainer> getWebFolders(IProject project)
  {
    var webFolders = new HashSet<IContainer>();
    for (IProject involvedProject : getInvolvedProjects(project))
    {
      IFolder webContent = involvedProject.getFolder("webContent");
      if (webContent.exists())
      {
        webFolders.add(webContent);      
      }
    }
    return webFolders;
  }

  /**
   * The starting project is always included; when it is not an Ivy project it is the only entry,
   * otherwise every project from getAllRequiredProjects is added.
   */
  private static Set<IProject> getInvolvedProjects(IProject project)
  {
    var involvedProjects = new HashSet<IProject>();
    involvedProjects.add(project);
    IIvyProject ivyProject = IIvyProject.of(project);
    if (ivyProject == null)
    {
      return involvedProjects;
    }
    for (IIvyProject requiredProject : ivyProject.getAllRequiredProjects())
    {
      involvedProjects.add(requiredProject.getProject());
    }
    return involvedProjects;
  }
  
  private ValidationMessage notAccessible(String path)
  {
    return new ValidationMessage("Template resource is not accessible: "+path);
  }

  /**
   * finds possible values for the file edited in the current editor,
   * which is referenced by the <code>ui:decorate template=""</code>.
   * 
   * The editor allows absolute and relative paths.
   */
  @Override
  public List<IPossibleValue> getPossibleValues()
  {
    // Proposals are offered only when the cursor context resolves to an attribute node; a missing
    // resolver or any other node kind yields an empty list.
    Optional<Attr> attr = getCurrentDom().map(IDOMContextResolver::getNode)
            .filter(Attr.class::isInstance).map(Attr.class::cast);
    
    if (attr.isEmpty())
    {
      return List.of();
    }
    
    var pathProposals = new ArrayList<IPossibleValue>();
    for(String pathName : getPossiblePathsForAttribute(attr.get()))
    {
      pathProposals.add(new PossibleValue(pathName));
    }
    return pathProposals;
  }
  
  private Optional<IDOMContextResolver> getCurrentDom()
  {
    IStructuredDocumentContext context = getStructuredDocumentContext();
    var resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getDOMContextResolver(context);
    return Optional.ofNullable(resolver);
  }

  private Set<String> getPossiblePathsForAttribute(final Attr node)
  {
    Set<String> possibleValues = new HashSet<>();
    
    // A blank attribute value becomes "/", so every built-in resource passes the prefix filter.
    var currentPathString = toPathString(node);
    // Each matching built-in resource is cut at the slash after the typed prefix, so the user sees
    // one more segment; distinct collapses resources that share that segment.
    FormResource.ALL.stream()
      .filter(res -> res.startsWith(currentPathString))
      .map(res -> nextSlash(currentPathString, res))
      .distinct()
      .forEach(possibleValues::add);
    
    // Sibling names are matched against the raw attribute text, not the "/" default, so an empty
    // value lists every other xhtml file in the same folder as a bare relative name.
    findSiblingViews(workspaceContext().getResource()).
      map(IFile::getName)
      .filter(name -> name.startsWith(node.getNodeValue()))
      .forEach(possibleValues::add);
      
    IPath currentPath = new Path(currentPathString);
    // Each involved project contributes the entries of the folder named by the typed value; a
    // partial segment such as /my/pa names no folder and contributes nothing.
    for (IProject involvedProject : getInvolvedProjects(getProject2()))
    {
      List<String> projectValues = getPossiblePathsForPrefix(involvedProject, currentPath);
      possibleValues.addAll(projectValues);
    }
    
    return possibleValues;
  }

  /**
   * Example: with prefix "/ivy-form" (length 9) the slash found at index 9 equals the length, so
   * the search restarts at 10 and "/ivy-form/layouts/form.xhtml" becomes "/ivy-form/layouts"; when
   * no slash follows, the whole resource is returned as a final proposal.
   */
  private static String nextSlash(String currentPathString, String res)
  {
    int nextSlash = Strings.CS.indexOf(res, "/", currentPathString.length());
    if (nextSlash == currentPathString.length())
    {
      nextSlash = Strings.CS.indexOf(res, "/", currentPathString.length()+1);      
    }
    if (nextSlash != -1)
    {
      return res.substring(0, nextSlash);
    }
    return res;
  }

  private static String toPathString(final Attr node)
  {
    String currentPathString = node.getNodeValue();
    if (StringUtils.isBlank(currentPathString))
    {
      return "/";
    }
    return currentPathString;
  }
  
  /**
   * Lists the other xhtml files beside the given resource; a CoreException while reading the
   * folder yields an empty stream instead of failing completion.
   */
  private static Stream<IFile> findSiblingViews(IResource resource) 
  {
    try
    {
      return Arrays.stream(resource.getParent().members())
        .filter(IFile.class::isInstance)
        .map(IFile.class::cast)
        .filter(file -> !Objects.equals(file, resource))
        .filter(file -> Objects.equals(TEMPLATE_FILE_EXTENSION, file.getFileExtension()));
    }
    catch(CoreException ex)
    {
      return Stream.of();
    }
  }

  /**
   *  /my/path/
   *  
   *  project1/webContent/my/path/*
   */
  private List<String> getPossiblePathsForPrefix(IProject project, IPath currentPathPrefix)
  {
    // Example: prefix /my/path in project p opens p/webContent/my/path; a subfolder sub gives
    // "/my/path/sub" and page.xhtml gives "/my/path/page.xhtml", while other files are skipped.
    IFolder webContentFolder = project.getFolder("webContent");
    IFolder folderInWebContent = webContentFolder.getFolder(currentPathPrefix.makeRelative());
    if (!folderInWebContent.exists())
    {
      return Collections.emptyList();
    }

    List<String> possibleValues = new ArrayList<>();
    try
    {
      for (IResource child : folderInWebContent.members())
      {
        if (child.exists())
        {
          var isFolderOrTemplate =
              child instanceof IContainer
              ||
              TEMPLATE_FILE_EXTENSION.equals(child.getFileExtension());
          if (isFolderOrTemplate)
          {
            // Made relative to webContent and then absolute, so proposals take the same form that
            // validateWebContentPath accepts.
            IPath pathRelativeToWebContent = 
                child.getProjectRelativePath().makeRelativeTo(webContentFolder.getProjectRelativePath());            
            String pathName = pathRelativeToWebContent.makeAbsolute().toPortableString();
            possibleValues.add(pathName);
          }
        }
      }
    }
    catch (CoreException ce)
    {
      // Entries gathered before the failure are still returned.
      FaceletCorePlugin.log("While trying possible values", ce);
    }
    return possibleValues;
  }


  @Override
  public List<IMetaDataEnabledFeature> getFeatureAdapters(Class processingFeature)
  {
    return super.getFeatureAdapters(processingFeature);
  }
  
}
