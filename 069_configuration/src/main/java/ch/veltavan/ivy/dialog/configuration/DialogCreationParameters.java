/*
 * Holds everything needed to create a user dialog: the target project, the dotted dialog id, the
 * view technology id, optional view content, data class fields, free-form technology parameters
 * and the process mappings with the start signature. Only the nested Builder writes the fields. It
 * mutates one instance created in its constructor and hands that same instance out from
 * toCreationParams, so builder calls made after that still change the returned object. The folder
 * getters look up the view technology in ViewTechnologyConfigurationRegistry and append the dialog
 * id, with dots turned into slashes, to that technology's source folder.
 */
package ch.veltavan.ivy.dialog.configuration;

import static ch.veltavan.ivy.dialog.configuration.UserDialogConstants.DEFAULT_START_METHOD_NAME;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Data class for technology specific parameter which influence the creation of a dialog. 
 * <p>
 * Create a new instance via {@link Builder}.
 */
public class DialogCreationParameters
{
  private final Project project;
  private final String dialogId;
  private String viewTechnologyId;
  private String viewContent;
  private Map<String, Object> viewTechSpecificParameters;
  /**
   * Starts as an empty immutable list, so getDataClassFields returns an empty list rather than
   * null when the builder never sets fields.
   */
  private List<VariableDesc> dataClassFields = Collections.emptyList();
  /**
   * Created once per instance and changed in place by the builder; getProcessCreationMappings and
   * getStartMethodSignature return this same object.
   */
  private final ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();
  
  private DialogCreationParameters(Project project, String dialogId, String viewTechId)
  {
    this.project = project;
    this.dialogId = dialogId;
    this.viewTechnologyId = viewTechId;
  }
  
  /**
   * Builder to create {@link DialogCreationParameters}.
   */
  public static class Builder
  {
    private final DialogCreationParameters creationParams;

    /**
     * @param project the project into which the dialog will be created
     * @param userDialogId the complete name of the new dialog including the namespace
     */
    public Builder(Project project, String userDialogId)
    { 
      // The view technology is "JSF" unless viewTechId replaces it later.
      this.creationParams = new DialogCreationParameters(project, userDialogId, "JSF");
      // Names the initial start signature "start", so a dialog built without signature(...) still
      // has that start name. A later signature(CallSignature) replaces the whole signature, this
      // name included, while signature(UnaryOperator) receives the already renamed signature.
      creationParams.mappings.modifySignature(start -> start.setName(DEFAULT_START_METHOD_NAME));
    }

    public Builder viewTechId(String viewTechnologyId)
    {
      creationParams.viewTechnologyId = viewTechnologyId;
      return this;
    }
    
    public Builder viewContent(String viewContent)
    {
      creationParams.viewContent = viewContent;
      return this;
    }
    
    public Builder inMappings(List<Mapping> inMappings)
    {
      // Copying before wrapping keeps later changes to the caller's list out of the parameters,
      // and the wrapper blocks changes through the stored list. A null argument makes the
      // ArrayList constructor throw NullPointerException. The other list setters follow the same
      // pattern.
      List<Mapping> inMap = Collections.unmodifiableList(new ArrayList<>(inMappings));
      creationParams.mappings.setCallerInMappings(inMap);
      return this;
    }
    public Builder outMappings(List<Mapping> outMappings)
    {
      List<Mapping> outMap = Collections.unmodifiableList(new ArrayList<>(outMappings));
      creationParams.mappings.setCallerOutMappings(outMap);
      return this;
    }
    
    public Builder dataClassFields(List<VariableDesc> dataClassFields)
    {
      creationParams.dataClassFields = Collections.unmodifiableList(new ArrayList<>(dataClassFields));
      return this;
    }
    
    public Builder signature(CallSignature signature)
    {
      // The operator ignores the current signature, so the default "start" name from the
      // constructor is dropped with it.
      creationParams.mappings.modifySignature(old -> signature);
      return this;
    }
    
    public Builder signature(UnaryOperator<CallSignature> signatureModifier)
    {
      creationParams.mappings.modifySignature(signatureModifier);
      return this;
    }
    
    public Builder calleeParamMappings(List<Mapping> calleeParamMappings)
    {
      List<Mapping> calledParam = Collections.unmodifiableList(new ArrayList<>(calleeParamMappings));
      creationParams.mappings.setCalleeParamMappings(calledParam);
      return this;
    }

    public Builder calleeResultMappings(List<Mapping> calleeReslutMappings)
    {
      List<Mapping> calledResult = Collections.unmodifiableList(new ArrayList<>(calleeReslutMappings));
      creationParams.mappings.setCalleeResultMappings(calledResult);
      return this;
    }
    
    /**
     * Maps parameter name to their value
     * 
     * @param paramName the name of the parameter
     * @param paramValue the value to which the parameter will be set
     * @return the {@link Builder} this builder
     */
    public Builder addCreationParameter(String paramName, Object paramValue)
    {
      // The map is created on the first parameter only, and getCreationParameter treats a null map
      // as empty. Adding a name twice keeps only the last value.
      if (creationParams.viewTechSpecificParameters == null)
      {
        creationParams.viewTechSpecificParameters = new HashMap<>();
      }
      creationParams.viewTechSpecificParameters.put(paramName, paramValue);
      return this;
    }
    
    /**
     * Returns the view technology specific {@link DialogCreationParameters}
     * 
     * @return the view technology specific {@link DialogCreationParameters}
     */
    public DialogCreationParameters toCreationParams() 
    {
      // Returns the builder's own instance, not a copy, so calling this twice yields the same
      // object.
      return creationParams;
    }

  }
  
  public String getDialogId()
  {
    return dialogId;
  }
  
  public String getDialogName()
  {
    // Takes the text after the last dot, so "a.b.MyDialog" gives "MyDialog". An id without a dot
    // is returned whole, because lastIndexOf returns -1.
    return UserDialogNameUtil.getSimpleName(dialogId);
  }
  
  public String getViewTechnologyId()
  {
    return viewTechnologyId;
  }
  
  public String getViewContent()
  {
    return viewContent;
  }
  
  public List<VariableDesc> getDataClassFields()
  {
    return dataClassFields;
  }  
  
  /**
   * Returns the mapping, that should be set on the process, once this dialog is created
   * @return the mapping, that should be set on the process, once this dialog is created
   */
  public ProcessCreationMappingParams getProcessCreationMappings()
  {
    return mappings;
  }
  
  public Object getCreationParameter(String paramName)
  {
    if (viewTechSpecificParameters != null)
    {
      return viewTechSpecificParameters.get(paramName);
    }
    return null;
  }
  
  public IFolder getDialogFolder()
  {
    // Each dot becomes a path segment, so "a.b.MyDialog" resolves to a/b/MyDialog below
    // getDialogRootFolder.
    IPath dialogPath = new Path(dialogId.replace('.', '/'));
    return getDialogRootFolder().getFolder(dialogPath);
  }
  
  public IFolder getDialogRootFolder()
  {
    // A blank viewTechnologyId falls back to the first registered technology. An id with no
    // registered technology yields null, and the next line then throws NullPointerException.
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId);
    IPath dialogFolderPath = viewTech.getSourceFolder();
    // Maps the project to its Eclipse form and resolves the technology's source folder there,
    // "src_hd" unless the technology overrides getSourceFolder.
    return EclipseProjectMapper.from(project).getFolder(dialogFolderPath);
  }
  
  public FolderResource dialogFolder()
  {
    FilePath dialogPath = FilePath.of(dialogId.replace('.', '/'));
    // Same layout as getDialogFolder, expressed with the project's own resource types instead of
    // Eclipse folders.
    return dialogRootFolder().folder(dialogPath);
  }
  
  public FolderResource dialogRootFolder()
  {
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId);
    // Uses sourceFolder() rather than getSourceFolder(), so both folder styles point to the same
    // place only when a technology returns the same path from the two methods.
    return project.fs().root()
            .folder(viewTech.sourceFolder());
  }

  public CallSignature getStartMethodSignature()
  {
    return mappings.getSignature();
  }
}
