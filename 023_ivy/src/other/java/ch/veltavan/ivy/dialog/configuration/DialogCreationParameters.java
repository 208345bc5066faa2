/*
 * Collects everything needed to create a user dialog: project, dialog id, view technology, view
 * content, data class fields, caller and callee mappings, and view-technology-specific extra
 * values. The nested Builder fills one instance in place, and toCreationParams hands that same
 * instance out. The getters then derive further values from the stored state. The dialog folder
 * comes from the id and the view technology's source folder, looked up through
 * ViewTechnologyConfigurationRegistry, and the start method signature comes from the input and
 * output arguments held in the mappings.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DialogCreationParameters
{

  private final IProject project;
  private final String dialogId;
  /**
   * Not final because the Builder can overwrite the default set in the constructor.
   */
  private String viewTechnologyId;
  private String viewContent;
  /**
   * Stays null until the first addCreationParameter call, which is why getCreationParameter checks
   * for null.
   */
  private Map<String, Object> viewTechSpecificParameters;
  /**
   * Defaults to an empty immutable list, so getDataClassFields returns a list even when the
   * builder never sets fields.
   */
  private List<VariableDesc> dataClassFields = Collections.emptyList();
  /**
   * Holds caller mappings, callee mappings and the input and output arguments;
   * getStartMethodSignature reads the arguments from here.
   */
  private ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();

  private DialogCreationParameters(IProject project, String dialogId, String viewTechId)
  {
    this.project = project;
    this.dialogId = dialogId;
    this.viewTechnologyId = viewTechId;
  }

  /**
   * Writes each value straight into one DialogCreationParameters instance, and every setter
   * returns the builder so calls can be chained.
   */
  public static class Builder
  {

    private final DialogCreationParameters creationParams;

    public Builder(IProject project, String richDialogId)
    {
      // The view technology defaults to "JSF" unless viewTechId is called.
      creationParams = new DialogCreationParameters(project, richDialogId, "JSF");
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

    public Builder inMappings(List<Mapping> mappings)
    {
      // Copying into a new list before wrapping it keeps later changes to the caller's list out of
      // the stored mappings; a null list throws NullPointerException here. The other list setters
      // follow the same pattern.
      List<Mapping> inMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      creationParams.mappings.setCallerInMappings(inMappings);
      return this;
    }

    public Builder outMappings(List<Mapping> mappings)
    {
      List<Mapping> outMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      creationParams.mappings.setCallerOutMappings(outMappings);
      return this;
    }

    public Builder dataClassFields(List<VariableDesc> dataClassFields)
    {
      creationParams.dataClassFields = Collections.unmodifiableList(new ArrayList<>(dataClassFields));
      return this;
    }

    public Builder inputArguments(List<VariableDesc> inputArgumentsFromWizard)
    {
      List<VariableDesc> inputArguments = Collections.unmodifiableList(new ArrayList<>(inputArgumentsFromWizard));
      creationParams.mappings.setInputArguments(inputArguments);
      return this;
    }

    public Builder outputArguments(List<VariableDesc> outputArgumentsFromWizard)
    {
      List<VariableDesc> outputArguments = Collections.unmodifiableList(new ArrayList<>(outputArgumentsFromWizard));
      creationParams.mappings.setOutputArguments(outputArguments);
      return this;
    }

    public Builder calleeParamMappings(List<Mapping> mappings)
    {
      List<Mapping> paramMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      creationParams.mappings.setCalleeParamMappings(paramMappings);
      return this;
    }

    public Builder calleeResultMappings(List<Mapping> mappings)
    {
      List<Mapping> resultMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      creationParams.mappings.setCalleeResultMappings(resultMappings);
      return this;
    }

    public Builder addCreationParameter(String key, Object value)
    {
      if (creationParams.viewTechSpecificParameters == null)
      {
        creationParams.viewTechSpecificParameters = new HashMap<>();
      }
      // A repeated key replaces the earlier value.
      creationParams.viewTechSpecificParameters.put(key, value);
      return this;
    }

    /**
     * Returns the built instance itself, not a copy, so builder calls made afterwards still change
     * the returned object.
     */
    public DialogCreationParameters toCreationParams()
    {
      return creationParams;
    }

  }

  public String getDialogId()
  {
    return dialogId;
  }

  public String getDialogName()
  {
    return RichDialogNameUtil.getSimpleName(dialogId);
  }

  public String getViewTechnologyId()
  {
    return this.viewTechnologyId;
  }

  public String getViewContent()
  {
    return viewContent;
  }

  public List<VariableDesc> getDataClassFields()
  {
    return dataClassFields;
  }

  public ProcessCreationMappingParams getProcessCreationMappings()
  {
    return mappings;
  }

  public Object getCreationParameter(String key)
  {
    if (viewTechSpecificParameters != null)
    {
      // Null means the key is absent, no parameter was ever added, or the key was stored with a
      // null value.
      return viewTechSpecificParameters.get(key);
    }
    return null;
  }

  public IFolder getDialogFolder()
  {
    // Dots in the id become path separators, e.g. "a.b.MyDialog" becomes a/b/MyDialog under the
    // root folder.
    IPath dialogPath = new Path(dialogId.replace('.', '/'));
    return this.getDialogRootFolder().getFolder(dialogPath);
  }

  public IFolder getDialogRootFolder()
  {
    // A blank id makes the registry fall back to "ULC"; an unregistered id returns null.
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId);
    // The assert runs only with assertions enabled; without it, a missing technology fails with
    // NullPointerException on the next line.
    assert viewTech != null : "ViewTechnology " + viewTechnologyId + " is not installed!";
    IPath dialogFolderPath = viewTech.getSourceFolder();
    return project.getFolder(dialogFolderPath);
  }

  public MethodSignature getStartMethodSignature()
  {
    // Input parameters follow the order of the input arguments and use their type names, e.g.
    // arguments of types String and Integer give two input parameters in that order; output
    // parameters are built the same way.
    MethodSignatureBuilder methodBuilder = new MethodSignatureBuilder("start");
    for (VariableDesc inputArg : mappings.getInputArguments())
    {
      methodBuilder.addInputParam(inputArg.getType().getName());
    }
    for (VariableDesc outputArg : mappings.getOutputArguments())
    {
      methodBuilder.addOutputParam(outputArg.getType().getName());
    }
    return methodBuilder.toMethodSignature();
  }
}
