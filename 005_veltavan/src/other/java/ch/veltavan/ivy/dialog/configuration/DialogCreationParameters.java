/*
 * Collects what creating a user dialog needs: the owning project, the dotted dialog id, the view
 * technology, optional view content, data class fields, caller and callee mappings with the start
 * signature, and free-form technology parameters. The constructor is private, so instances come
 * from the nested Builder. The Builder writes straight into one instance and returns that same
 * object from toCreationParams. The getters derive the dialog's simple name and its folder below
 * the project's dialog source folder from the id.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class DialogCreationParameters
{

  private final ProjectModel project;
  private final String dialogId;
  private String viewTechnologyId;
  private String viewContent;
  private Map<String, Object> viewTechSpecificParameters;
  /**
   * Starts as an empty immutable list, so getDataClassFields never returns null when the builder
   * sets no fields.
   */
  private List<VariableDesc> dataClassFields = Collections.emptyList();
  /**
   * Final and created eagerly because the builder changes it in place, both for the start
   * signature and for the four mapping lists.
   */
  private final ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();

  private DialogCreationParameters(ProjectModel project, String dialogId, String viewTechId)
  {
    this.project = project;
    this.dialogId = dialogId;
    this.viewTechnologyId = viewTechId;
  }

  /**
   * Builder for {@link DialogCreationParameters}
   */
  public static class Builder
  {

    private final DialogCreationParameters creationParams;

    public Builder(ProjectModel project, String userDialogId)
    {
      // JSF is the view technology until viewTechId replaces it.
      creationParams = new DialogCreationParameters(project, userDialogId, "JSF");
      // The start signature gets the name start up front; signature(CallSignature) later replaces
      // it wholly, while the UnaryOperator variant receives this renamed signature.
      creationParams.mappings.modifySignature((start)-> start.setName("start"));
    }

    public DialogCreationParameters.Builder viewTechId(String viewTechnologyId)
    {
      creationParams.viewTechnologyId = viewTechnologyId;
      return this;
    }

    public DialogCreationParameters.Builder viewContent(String viewContent)
    {
      this.creationParams.viewContent = viewContent;
      return this;
    }

    public DialogCreationParameters.Builder inMappings(List<Mapping> inMappings)
    {
      // Copies into an unmodifiable list, so later changes to the caller's list do not show up
      // here; a null argument fails with NullPointerException.
      List<Mapping> mapping = Collections.unmodifiableList(new ArrayList<>(inMappings));
      this.creationParams.mappings.setCallerInMappings(mapping);
      return this;
    }

    public DialogCreationParameters.Builder outMappings(List<Mapping> returnMappings)
    {
      List<Mapping> mapping = Collections.unmodifiableList(new ArrayList<>(returnMappings));
      this.creationParams.mappings.setCallerOutMappings(mapping);
      return this;
    }
    
    public DialogCreationParameters.Builder dataClassFields(List<VariableDesc> dataClassFields)
    {
      creationParams.dataClassFields = Collections.unmodifiableList(new ArrayList<>(dataClassFields));
      return this;
    }
    
    public DialogCreationParameters.Builder signature(CallSignature newSignature)
    {
      // Ignores the current signature, so the name start set by the constructor is dropped as
      // well.
      creationParams.mappings.modifySignature(oldSignature-> newSignature);
      return this;
    }
    
    public DialogCreationParameters.Builder signature(UnaryOperator<CallSignature> signatureModifier)
    {
      creationParams.mappings.modifySignature(signatureModifier);
      return this;
    }
    
    public DialogCreationParameters.Builder calleeParamMappings(List<Mapping> paramMappings)
    {
      List<Mapping> mapping = Collections.unmodifiableList(new ArrayList<>(paramMappings));
      this.creationParams.mappings.setCalleeParamMappings(mapping);
      return this;
    }
    
    public DialogCreationParameters.Builder calleeResultMappings(List<Mapping> returnMappings)
    {
      List<Mapping> mapping = Collections.unmodifiableList(new ArrayList<>(returnMappings));
      this.creationParams.mappings.setCalleeResultMappings(mapping);
      return this;
    }

    /**
     * Add technology specific creation parameter that can be later on accessed by the correct technology
     * @param key key to identify the specific parameter i.e. JSF
     * @param parameter the parameter value
     * @return builder
     */
    public DialogCreationParameters.Builder addCreationParameter(String key, Object parameter)
    {
      // The map is created lazily and stays null until the first parameter, which
      // getCreationParameter treats as no entry; adding an existing key again overwrites the
      // earlier value.
      if (creationParams.viewTechSpecificParameters == null)
      {
        creationParams.viewTechSpecificParameters = new HashMap<>();
      }
      creationParams.viewTechSpecificParameters.put(key, parameter);
      return this;
    }

    public DialogCreationParameters toCreationParams()
    {
      // Returns the instance the builder keeps changing, not a copy.
      return creationParams;
    }

  }

  public String getDialogId()
  {
    return dialogId;
  }

  public String getDialogName()
  {
    // Takes the part after the last dot, e.g. a.b.MyDialog gives MyDialog; an id without any dot
    // is returned whole, since lastIndexOf gives -1.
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
   * @return the process creation mappings
   */
  public ProcessCreationMappingParams getProcessCreationMappings()
  {
    return mappings;
  }
  
  public CallSignature getStartMethodSignature()
  {
    return mappings.getSignature();
  }

  /**
   * @param key technology specific key
   * @return the parameter for the given key, {@code null} if none exists.
   */
  public Object getCreationParameter(String key)
  {
    if (viewTechSpecificParameters != null)
    {
      return viewTechSpecificParameters.get(key);
    }
    return null;
  }

  /**
   * @return the folder of the dialog's view, data class, etc. to be created.
   */
  public FolderResource dialogFolder()
  {
    // Replaces dots by slashes, so a.b.MyDialog resolves to dialog/a/b/MyDialog under the project
    // root.
    var dialogPath = FilePath.of(dialogId.replace('.', '/'));
    return dialogRootFolder().folder(dialogPath);
  }

  /**
   * @return the root folder where the dialogs are created
   */
  public FolderResource dialogRootFolder()
  {
    return project.fs().root().folder(IViewTechnologyConfiguration.SRC_FOLDER);    
  }

  public ProjectModel getProject()
  {
    return project;
  }

}
