package ch.veltavan.ivy.designer.java.refactor.internal.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.core.refactoring.CompilationUnitChange;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.internal.corext.refactoring.RefactoringSearchEngine;
import org.eclipse.jdt.internal.corext.refactoring.SearchResultGroup;
import org.eclipse.jdt.internal.ui.search.JavaSearchScopeFactory;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * This class invokes refactoring of Java elements 
 * and initialize the list of modifications.
 * the refactoring is like 
 * <code>
 *   // Generated getters and setters 
 *   public Geschaeftspartner getGeschaeftspartner()  {}
 *   public void setGeschaeftspartner(Geschaeftspartner geschaeftspartner) {}
 *   
 *   // replace
 *   myinstance.getGeschaeftspartner().setAnrede("Herr")
 *   // with  
 *   myinstance.getGeschaeftspartner().getAddress().setAnrede("Herr")
 * </code>
 */
public class JavaReferenceChange extends CompositeChange
{
  private final DataClassCombineParameters parameters;
  
  public JavaReferenceChange(DataClassCombineParameters parameters)
  {
    super("Modify Java references");
    this.parameters = parameters;
  }
  
  /**
   * search for java elements and initialize the composite refactoring.
   */
  @Override
  public void initializeValidationData(IProgressMonitor pm)
  {
    // Without a matching getter or setter there is nothing to rewrite, so no child changes are
    // added.
    List<IMethod> methods = getJavaMethodsToExtract();
    if (methods.isEmpty())
    {
      return;
    }
    for (SearchResultGroup searchResultGroup : findJavaReferences(methods))
    {
      try
      {
        // One compilation unit change is added per search result group. If building one fails,
        // that unit is skipped and the remaining groups are still added.
        add(modifyCombinedReferences(searchResultGroup));
      }
      catch (CoreException ex)
      {
        ex.printStackTrace();
      }
    }
    // Called after the children are added, so the composite also initializes the children it just
    // received.
    super.initializeValidationData(pm);
  }

  /**
   * find getter and setter for refactoring those methods from Java file
   * @return Java Methods of getter and setter
   */
  public List<IMethod> getJavaMethodsToExtract() {
    try
    {
      IJavaProject javaProject = JavaCore.create(parameters.getDataClass().getStorage().getProject());
      // The type is looked up by the data class name. Method names come from the field names:
      // field "address" gives "setAddress" and "getAddress".
      IType dataClassType = javaProject.findType(parameters.getDataClass().getName());
      List<String> searchMethodNames = new ArrayList<>();
      for (IDataClassField field : parameters.getFieldsToExtract())
      {
        String capitalizedFieldName = StringUtils.capitalize(field.getName());
        searchMethodNames.add("set"+capitalizedFieldName);
        searchMethodNames.add("get"+capitalizedFieldName);
      }

      List<IMethod> getSetters = new ArrayList<>();
      for (IMethod method : dataClassType.getMethods())
      {
        // Matching is by name only, so every overload with a matching name is included.
        if (searchMethodNames.contains(method.getElementName()))
        {
          getSetters.add(method);
        }
      }
      return getSetters;
    }
    catch (JavaModelException ex)
    {
      // Any Java model failure yields no methods, and the caller then adds no changes.
      return Collections.emptyList();
    }
  }
  
  /**
   * search for java references of combined classes
   * @param combineChangeMethods combined methods
   * @return SearchResultGroup with all matches where the Methods are used.
   */
  public SearchResultGroup[] findJavaReferences(List<IMethod> combineChangeMethods)
  {
    IJavaSearchScope scope = JavaSearchScopeFactory.getInstance().createWorkspaceScope(false);
    // A single OR pattern over all methods lets one search find references to any of them.
    SearchPattern methodPattern = RefactoringSearchEngine.createOrPattern(combineChangeMethods.toArray(new IJavaElement[combineChangeMethods.size()]), Integer.MAX_VALUE);
    try
    {
      return RefactoringSearchEngine.search(methodPattern, scope, new NullProgressMonitor(), new RefactoringStatus());
    }
    catch (JavaModelException ex)
    {
      // On a Java model failure no groups are returned, so no unit is edited.
      return new SearchResultGroup[0];
    }
  }

  /**
   * modify java references to the combined dataclass
   * @param searchResultGroup the modification details
   * @return the change of the compilation unit holding the references
   * @throws JavaModelException 
   * @throws CoreException 
   */
  private CompilationUnitChange modifyCombinedReferences(SearchResultGroup searchResultGroup) throws JavaModelException, CoreException
  {
    ICompilationUnit compilationUnit = searchResultGroup.getCompilationUnit();
    ImportRewrite rewrite = ImportRewrite.create(compilationUnit, true);
    rewrite.addImport(parameters.getFullQualifiedNameOfCombineClass());
    
    // The import edit is the root edit. Reference insertions are added as its children, so each
    // unit is changed through one edit tree.
    TextEdit importTextEdit = rewrite.rewriteImports(null);
   
    // A combined field "address" gives "getAddress()".
    String combinedDataClassGetter = "get"+StringUtils.capitalize(parameters.getCombinedDataClassFieldName())+"()";
    
    
    for (SearchMatch match : searchResultGroup.getSearchResults())
    {
      int methodStartPos = match.getOffset();
      // Inserts at the start of the matched method name, so "x.getStreet()" becomes
      // "x.getAddress().getStreet()".
      importTextEdit.addChild(new InsertEdit(methodStartPos, combinedDataClassGetter+"."));
    }
   
    CompilationUnitChange compilationUnitChange = new CompilationUnitChange("Update attribute references in Java unit", compilationUnit);
    compilationUnitChange.setEdit(importTextEdit);
    return compilationUnitChange;
  }
  
}
