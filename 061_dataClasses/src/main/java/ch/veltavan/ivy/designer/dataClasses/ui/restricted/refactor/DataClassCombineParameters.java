/*
 * Carries the inputs of the data class combine refactoring: the fields chosen from one data class,
 * plus the target namespace, class name and field name, which are set later through setters. From
 * these it derives a regex that matches textual accesses to the fields, the runtime script fields
 * resolved through the project's data class manager, and the set made of the data class's project
 * and its dependent projects. The script fields and the project set are computed on first request
 * and cached.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;

/**
 * Holds the parameters of the data class combine refactoring.
 */
public class DataClassCombineParameters extends RefactoringArguments
{
  private final IDataClass dataClass;
  private final List<IDataClassField> fieldsToExtract;
  private Set<IIvyField> scriptFieldsToExtract;
  private Set<IIvyProject> currentAndDependentProjects;
  private String combinedDataClassNamespace;
  private String combinedDataClassName;
  private String combinedDataClassFieldName;

  /**
   * Initialize a new instance with the given parameters.
   *
   * @param fieldsToExtract
   *            the fields to extract to combined attribute class.
   */
  public DataClassCombineParameters(List<IDataClassField> fieldsToExtract)
  {
    this.fieldsToExtract = fieldsToExtract;
    // The list must not be empty, and only the first field's data class is used as the source
    // class.
    dataClass = fieldsToExtract.get(0).getDataClass();
    // The target namespace defaults to the source class's namespace until
    // setCombinedDataClassNamespace changes it.
    combinedDataClassNamespace = dataClass.getNamespace();
  }

  public IDataClass getDataClass()
  {
    return dataClass;
  }

  public List<IDataClassField> getFieldsToExtract()
  {
    return fieldsToExtract;
  }

  /**
   * Builds an alternation of each field name and its capitalized getter and setter name. For
   * example, fields street and zip give street|(get|set)Street|zip|(get|set)Zip.
   */
  public String getFieldsToExtractAccessRegex()
  {
    List<String> possibleAttributeReferences = new ArrayList<>();
    for(IDataClassField field : getFieldsToExtract())
    {
      String name = field.getName();
      possibleAttributeReferences.add(name);
      possibleAttributeReferences.add("(get|set)" + StringUtils.capitalize(name));
    }
    return StringUtils.join(possibleAttributeReferences, "|");
  }

  public Set<IIvyField> getScriptFieldsToExtract()
  {
    // Resolved once and cached: the data class is looked up by name in the project's script class
    // repository, and each extracted field name is mapped to its runtime field. The resulting set
    // keeps no order.
    if (scriptFieldsToExtract == null)
    {
      IIvyClass<?> runtimeType = IProjectDataClassManager.of(getProject().project())
              .getIvyScriptEngine()
              .getClassRepository()
              .getIvyClassForName(getDataClass().getName());
      scriptFieldsToExtract = new HashSet<>();
      for (String fieldToExtract : getNamesOfFieldsToExtract())
      {
        scriptFieldsToExtract.add(runtimeType.getField(fieldToExtract));
      }
    }
    return scriptFieldsToExtract;
  }

  public List<String> getNamesOfFieldsToExtract()
  {
    List<String> fieldNames = new ArrayList<>();
    for(IDataClassField field : getFieldsToExtract())
    {
      fieldNames.add(field.getName());
    }
    return fieldNames;
  }

  public String getCombinedDataClassNamespace()
  {
    return combinedDataClassNamespace;
  }

  public void setCombinedDataClassNamespace(String combinedDataClassNamespace)
  {
    this.combinedDataClassNamespace = combinedDataClassNamespace;
  }

  public String getCombinedDataClassName()
  {
    return combinedDataClassName;
  }

  public void setCombinedDataClassName(String combinedDataClassName)
  {
    this.combinedDataClassName = combinedDataClassName;
  }

  public String getCombinedDataClassFieldName()
  {
    return combinedDataClassFieldName;
  }

  public void setCombinedDataClassFieldName(String combinedDataClassFieldName)
  {
    this.combinedDataClassFieldName = combinedDataClassFieldName;
  }

  public String getFullQualifiedNameOfCombineClass()
  {
    // Joins namespace and name with a dot, so com.acme and Address give com.acme.Address.
    return getCombinedDataClassNamespace() + "." + getCombinedDataClassName();
  }

  /**
   * Find the ivy project the data class element is located in.
   *
   * @return the ivy project
   */
  public IIvyProject getProject()
  {
    // Resolved anew on every call, unlike the cached project set.
    return IvyProjectNavigationUtil.getIvyProject(getDataClass());
  }

  public Set<IIvyProject> getCurrentAndDependentProjects()
  {
    // Built once from the data class's own project plus all its dependent projects, then wrapped
    // unmodifiable so callers cannot alter the cached set.
    if (currentAndDependentProjects == null)
    {
      Set<IIvyProject> projects = new HashSet<>();
      IIvyProject project = getProject();
      projects.add(project);
      projects.addAll(project.getAllDependentProjects());
      currentAndDependentProjects = Collections.unmodifiableSet(projects);
    }
    return currentAndDependentProjects;
  }

}
