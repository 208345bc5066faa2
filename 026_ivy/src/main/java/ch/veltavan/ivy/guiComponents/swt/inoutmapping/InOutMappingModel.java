/*
 * Builds a tree of InOutMappingNode objects from a process data class, then answers mapping,
 * parameter, signature, UI-field and validation queries by walking that tree. The nested
 * Initializer descends depth-first through the visible fields, creating one child node per field
 * and expanding the field's Ivy-mapped type in turn. Field order comes from the project data class
 * when it can be found. Each query method creates an empty list or builder, hands it to the root
 * node to fill and returns it. fireNodeChanged passes a changed node to every registered listener
 * in registration order.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.type.TypeConverter;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * MVC: Model
 * 
 */
public class InOutMappingModel
{

  private static final Logger LOGGER = Logger.getPackageLogger(InOutMappingModel.class);
  
  /**
   * Set once by the constructor, which also links the node back to this model.
   */
  private InOutMappingNode rootNode;
  private List<IInOutMappingListener> listeners = new ArrayList<IInOutMappingListener>();
  /**
   * Only stored and returned in this class; defaults to false.
   */
  private boolean useFullAttributePathForCalleeMapping = false;

  /**
   * The whole node tree is built before the model is returned; a fresh Initializer per call means
   * the cycle-tracking set starts empty.
   */
  public static InOutMappingModel createModelFrom(IIvyClass<?> businessProcessDataClass, IIvyProject ivyProject)
  {
    return new Initializer(businessProcessDataClass, ivyProject).createInOutMappingModel();
  }

  private static class Initializer
  {
  
    private final IIvyClass<?> businessProcessDataClass;
    private final IProjectDataClassManager dataClassManager;
    private final IIvyScriptClassRepository ivyScriptClassRepository;
    /**
     * Holds the classes on the current recursion path, so a class that refers to itself directly
     * or through other classes is not expanded forever: a Person field of type Person gets its
     * node, but that node has no children.
     */
    private Set<IIvyClass<?>> analyzedDataClasses = new HashSet<>();

    public Initializer(IIvyClass<?> businessProcessDataClass, IIvyProject ivyProject)
    {
      this.businessProcessDataClass = businessProcessDataClass;
      // May be null; getOrderedFields then falls back to the field order of the Ivy class itself.
      this.dataClassManager = getProjectDataClassManagerFrom(ivyProject);
      this.ivyScriptClassRepository = ivyProject.getIvyScriptClassRepository();
    }

    /**
     * A ResourceDataModelException is logged at info level and turned into null, so model creation
     * goes on without declared field ordering.
     */
    private static IProjectDataClassManager getProjectDataClassManagerFrom(IIvyProject ivyProject)
    {
      IProjectDataClassManager dcManager = null;
      try
      {
        dcManager = ivyProject.getProjectDataClassManager();
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.info("Process Attributes may not be ordered properly.", ex);
      }
      return dcManager;
    }

    public InOutMappingModel createInOutMappingModel()
    {
      // The root attribute name is the decapitalized simple class name, for example "OrderData"
      // becomes "orderData"; Introspector leaves a name whose first two letters are upper case,
      // such as "URLData", unchanged.
      String rootAttributeName = Introspector.decapitalize(businessProcessDataClass.getSimpleName());  
      // The root has no parent and keeps the full class name as its type, while child nodes get
      // the simplified meta-type name.
      InOutMappingNode rootNode = new InOutMappingNode(rootAttributeName, businessProcessDataClass.getName(), null);
      createNodesForFields(rootNode, businessProcessDataClass);
      return new InOutMappingModel(rootNode);
    }

    private void createNodesForFields(InOutMappingNode parentNode, IIvyClass<?> dataClass)
    {
      // The class is already being expanded higher up this path, so recursing again would never
      // end.
      if (analyzedDataClasses.contains(dataClass))
      {
        return;
      }
      analyzedDataClasses.add(dataClass);
      List<IIvyField> orderedFields = getOrderedFields(dataClass);
      for (IIvyField field : orderedFields)
      {
        if (isVisible(field))
        {
          IIvyClass<?> mappedFieldType = IvyAdapterRuleRepository.getInstance().mapClassToIvy(field.getType(), ivyScriptClassRepository);
          InOutMappingNode node = new InOutMappingNode(field.getName(), TypeConverter.simplify(field.getType().getMetaType().getName()), parentNode);
          createNodesForFields(node, mappedFieldType);
        }
      }
      // Removing the class after its children are done blocks repetition only along one path; two
      // sibling fields of the same type, such as two Address fields, are both expanded.
      analyzedDataClasses.remove(dataClass);
    }

    /**
     * Prefers the field order declared in the project data class, looking each field up by name on
     * the Ivy class.
     */
    private List<IIvyField> getOrderedFields(IIvyClass<?> dataIvyClass)
    {
      if (dataClassManager != null)
      {
        try
        {
          IDataClass dataClass = dataClassManager.findDataClass(dataIvyClass.getName());
          if (dataClass != null)
          {
            List<IIvyField> orderedFields = new ArrayList<IIvyField>();
            for (IDataClassField dataClassField : dataClass.getFields())
            {
              orderedFields.add(dataIvyClass.getField(dataClassField.getName()));
            }
            return orderedFields;
          }
        }
        catch (ResourceDataModelException ex)
        {
          LOGGER.info("Process Attributes may not be ordered properly.", ex);
        }
      }
      // Reached when there is no manager, when the class is not a project data class, or when the
      // lookup failed.
      return dataIvyClass.getFields();
    }

    private static boolean isVisible(IIvyField field)
    {
      // A field is shown only if it is non-static and its visibility level is one of the GUI
      // visibility levels.
      if (!field.isStatic() && Arrays.asList(VisibilityLevel.getGuiVisibilityLevels()).contains(field.getVisibilityLevel()))
      {
        return true;
      }
      return false;
    }
    
  }

  public void setUseFullAttributePathForCalleeMapping(boolean useFullAttributePathForCalleeMapping)
  {
    this.useFullAttributePathForCalleeMapping = useFullAttributePathForCalleeMapping;
  }

  public boolean useFullAttributePathForCalleeMapping()
  {
    return useFullAttributePathForCalleeMapping;
  }

  /**
   * Package-private so models come from createModelFrom; setModel gives the root access back to
   * this model.
   */
  InOutMappingModel(InOutMappingNode rootNode)
  {
    super();
    this.rootNode = rootNode;
    rootNode.setModel(this);
  }

  public void addInOutMappingListener(IInOutMappingListener listener)
  {
    listeners.add(listener);
  }

  public void removeInOutMappingListener(IInOutMappingListener listener)
  {
    listeners.remove(listener);
  }

  InOutMappingNode getRootNode()
  {
    return rootNode;
  }

  /**
   * Like the other mapping getters below, it passes the object names unchanged to the root node,
   * which appends the mappings it and its subtree produce to the fresh list.
   */
  public List<Mapping> getCallerInMappings(String inObjectName,
          String paramObjectName)
  {
    List<Mapping> inMappings = new ArrayList<>();
    rootNode.addCallerInMappings(inMappings, inObjectName, paramObjectName);
    return inMappings;
  }

  public List<Mapping> getCalleeParamMappings(String paramObjectName,
          String outObjectName)
  {
    List<Mapping> paramMappings = new ArrayList<>();
    rootNode.addCalleeParamMappings(paramMappings, paramObjectName, outObjectName);
    return paramMappings;
  }

  public List<Mapping> getCallerOutMappings(String outObjectName,
          String resultObjectName)
  {
    List<Mapping> outMappings = new ArrayList<>();
    rootNode.addCallerOutMappings(outMappings, outObjectName, resultObjectName);
    return outMappings;
  }

  public List<Mapping> getCalleeResultMappings(String inObjectName,
          String resultObjectName)
  {
    List<Mapping> resultMappings = new ArrayList<>();
    rootNode.addCalleeResultMappings(resultMappings, inObjectName, resultObjectName);
    return resultMappings;
  }

  public List<VariableDesc> getInternalDataClassFields()
  {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addInternalDataClassFields(fields);
    return fields;
  }

  public List<VariableDesc> getInParameters()
  {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addInParameters(fields);
    return fields;
  }

  public List<VariableDesc> getOutParameters()
  {
    List<VariableDesc> fields = new ArrayList<>();
    rootNode.addOutParameters(fields);
    return fields;
  }

  /**
   * Input and output parameters are collected first and then, in qualifyInParams, both lists get
   * their types resolved through the repository.
   */
  public CallSignature getSignature(String methodName, IIvyScriptClassRepository repo)
  {
    List<VariableDesc> inParams = getInParameters();
    CallSignature signature = new CallSignature(methodName)
        .setInputParameters(inParams)
        .setOutputParameters(getOutParameters());
    
    return qualifyInParams(signature, repo);
  }

  private static CallSignature qualifyInParams(CallSignature start, IIvyScriptClassRepository repo)
  {
    // The repository is bound into one operator so the same resolution is applied to inputs and
    // outputs.
    UnaryOperator<VariableDesc> qualifyType = var -> qualify(var, repo);
    List<VariableDesc> ins = qualify(qualifyType, start.getInputParameters());
    List<VariableDesc> outs = qualify(qualifyType, start.getOutputParameters());
    
    return start
        .setInputParameters(ins)
        .setOutputParameters(outs);
  }

  private static List<VariableDesc> qualify(UnaryOperator<VariableDesc> qualify, List<VariableDesc> vars)
  {
    return vars.stream().map(qualify).collect(Collectors.toList());
  }

  /**
   * Returns the result of setType with the resolved type; an unresolvable type stays as given.
   */
  public static VariableDesc qualify(VariableDesc var, IIvyScriptClassRepository repo)
  {
    QualifiedType qualified = qualify(var.getType(), repo);
    return var.setType(qualified);
  }
  
  /**
   * A raw type the repository does not know is returned unchanged; a non-generic type becomes its
   * meta-type name; a generic type is rebuilt with each parameter resolved recursively, so in
   * List<Person> both List and Person are looked up.
   */
  private static QualifiedType qualify(QualifiedType mayQualified, IIvyScriptClassRepository repo)
  {
    IIvyClass<?> ivyClass = repo.getIvyClassForName(mayQualified.getRawType());
    if (ivyClass == null)
    {
      return mayQualified;
    }
    String typeName = ivyClass.getMetaType().getName();

    if (!mayQualified.isGeneric())
    {
      return new QualifiedType(typeName);
    }
    
    List<QualifiedType> qualifiedParams = new ArrayList<>();
    for (QualifiedType param : mayQualified.getParameters())
    {
      qualifiedParams.add(qualify(param, repo));
    }
    
    // get fully qualified component, the ivy List type is resolved by hand
    String name = new QualifiedType(ivyClass.getMetaType().getName()).getRawType();
    // When the meta type yields only the simple name of the Ivy List class, that name is replaced
    // with the class's fully qualified name.
    if (ch.veltavan.ivy.scripting.objects.List.class.getSimpleName().equals(name))
    {
      name = ch.veltavan.ivy.scripting.objects.List.class.getName();
    }

    return new QualifiedType(name, qualifiedParams);
  }

  /**
   * Collects the fields the root node and its subtree report as UI fields.
   */
  public List<VariableDesc> getUiFields()
  {
    List<VariableDesc> editableFields = new ArrayList<>();
    rootNode.addUiFields(editableFields);
    return editableFields;
  }

  /**
   * Messages from the whole tree go into one builder, so one result covers all nodes.
   */
  public ValidationResult getValidationResult()
  {
    ValidationResultBuilder builder = ValidationResult.build();
    rootNode.addValidationMessages(builder);
    return builder.toResult();
  }
   
  /**
   * A listener must not add or remove listeners inside nodeChanged, since the ArrayList iterator
   * would then throw ConcurrentModificationException.
   */
  void fireNodeChanged(InOutMappingNode changedNode)
  {
    for (IInOutMappingListener listener: listeners)
    {
      listener.nodeChanged(changedNode);
    }
  }
  
}
