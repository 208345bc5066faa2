/*
 * Presents a java List as a sortable SmartTable source whose rows are the list's items. When an
 * item is itself a List, a cell is read by column position; otherwise a cell is read by walking a
 * dot-separated path of fields, getters or no-arg methods on the item, resolved through the Ivy
 * class repository. The member class comes from the list's declared meta type or from an Ivy
 * script List. When it is known, it types the column variables, so `value` gets the result type of
 * the column path. When it is unknown, those variables are typed as Object.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.renderer.smart.table.ISortableTableSource;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * A SmartTable source that works on {@link List}s.
 * 
 */
public class ListSource extends AbstractSortableSmartTableSource<List<?>> implements
        ISortableTableSource {

  /**
   * Ivy class of the list's items. It stays null when the item type is unknown, so cell lookups
   * use each item's runtime class and column variables are typed as Object.
   */
  private IIvyClass<?> memberClass = null;
  /**
   * Supplies the `it` variable on request: the item at the row index returned by
   * getCurrentOriginalRowIndex at that moment, or null for an out-of-range index through getItem.
   */
  private IValueFactory itemValue = new IValueFactory() {

    @Override
    public Object createValue(Class<?> type) {
      return getItem(getCurrentOriginalRowIndex());
    }

  };
  private IIvyClass<?> listType;

  /**
   * Type-only constructor with no source list: it records the list type and, when that type is a
   * list meta type, the class of its members, so variables can be declared without data.
   */
  public ListSource(IIvyScriptClassRepository _classRepository, IIvyClass<?> _listType) {
    super(_classRepository);
    listType = _listType;
    MetaType<?> memberType = _listType.getMetaType();
    if (memberType instanceof MetaType.MetaTypeList) {
      MetaType<?> metaMemberType = ((MetaType.MetaTypeList)memberType).getMemberType();
      memberClass = (getClassRepository().getIvyClassForMetaType(metaMemberType));
    }
  }

  @SuppressWarnings("unchecked")
  public ListSource(IIvyScriptClassRepository _classRepository, IIvyScriptContext _baseContext, List<?> _sourceObject) {
    super(_classRepository, _baseContext, _sourceObject);
    listType = _classRepository.getIvyClassForType(List.class);
    // The row count is taken once from the list size, and getItem checks bounds against this
    // stored value.
    this.rowCount = sourceObject.size();
    // Only Ivy script Lists carry a member meta type; a plain java List leaves memberClass null.
    if (_sourceObject instanceof ch.veltavan.ivy.scripting.objects.List) {
      ch.veltavan.ivy.scripting.objects.List<?> list = (ch.veltavan.ivy.scripting.objects.List<?>)_sourceObject;
      MetaType<?> memberType = list.getMemberType();
      memberClass = (getClassRepository().getIvyClassForMetaType(memberType));
    }
  }

  @Override
  protected int getColumnIndex(String columnName, int defaultColumnIndex) {
    // Column names are numbers: "2" gives 2, while a non-numeric name such as "name" falls back to
    // defaultColumnIndex.
    return NumberUtils.toInt(columnName, defaultColumnIndex);
  }

  @Override
  public String getColumnName(int columnIndex) {
    // Mirror of getColumnIndex: column 3 is named "3".
    return String.valueOf(columnIndex);
  }

  @Override
  protected Object getCellValue(int rowIndex, int columnIndex, String column) {
    // A row out of range or a null entry gives a null cell.
    Object item = getItem(rowIndex);
    if (item != null) {
      return getCellValueOfItem(item, columnIndex, column);
    }
    return null;
  }

  private Object getCellValueOfItem(Object item, int index, String name) {
    if (item instanceof List<?>) {
      @SuppressWarnings("unchecked")
      List<Object> l = (List<Object>)item;
      // A position outside the inner list gives null, e.g. index 5 on a 3-element list.
      if (index >= 0 && index < l.size()) {
        return l.get(index);
      }
    }
    else {
      // The declared member class, when known, is used instead of the item's runtime class.
      IIvyClass<?> itemType = memberClass != null ? memberClass : getClassRepository().getIvyClassOf(item);
      if (name != null) {
        return getCellValue(item, itemType, name);
      }
    }
    return null;
  }

  /**
   * Resolves the declared result type of a path such as "address.city". Each segment is looked up
   * on the type produced by the previous segment, and any segment that cannot be found makes the
   * result null.
   */
  private IIvyClass<?> getCellValueType(IIvyClass<?> itemType, String path) {
    if (itemType != null && path != null) {
      IClassMember classMember = null;
      IIvyClass<?> classMemberType = itemType;
      for (String pathSegment : StringUtils.split(path, '.')) {
        classMember = getClassMember(classMemberType, pathSegment);
        if (classMember == null) {
          return null;
        }
        classMemberType = getTypeOfClassMember(classMember);
      }
      // For a path with no segments classMember stays null, so this returns null.
      return getTypeOfClassMember(classMember);
    }
    return null;
  }

  /**
   * Same walk as getCellValueType, but it also reads each member's value from the previous value.
   * For example, "a.b()" reads field or getter a on the item, then calls b() on that result.
   */
  private Object getCellValue(Object item, IIvyClass<?> itemType, String path) {
    if (itemType != null && path != null) {
      IClassMember classMember = null;
      IIvyClass<?> classMemberType = itemType;
      Object classMemberValue = item;
      try {
        for (String pathSegment : StringUtils.split(path, '.')) {
          classMember = getClassMember(classMemberType, pathSegment);
          if (classMember == null) {
            return null;
          }
          classMemberType = getTypeOfClassMember(classMember);
          // Type and value advance together, so the next segment is looked up on this member's
          // declared type.
          classMemberValue = getValueOfClassMember(classMember, classMemberValue);
        }
        return classMemberValue;
      }
      catch (IvyScriptException ex) {
        // Script failures are logged and turn into a null cell instead of propagating.
        LOGGER.error("Could not get the value object with name '" + path + "'.", ex);
      }
    }
    return null;
  }

  /**
   * Lookup order for each segment: a name ending in "()" is a no-arg method call; otherwise a
   * field of that name is tried first, then a no-arg getter. For example, "name" tries field name,
   * then getName().
   */
  private IClassMember getClassMember(IIvyClass<?> ivyType, String memberName) {
    if (ivyType != null && memberName != null) {
      // Memver name as method call
      if (memberName.endsWith("()")) {
        return ivyType.getMethod(memberName.substring(0, memberName.length() - 2), Collections.<IIvyClass<?>> emptyList());
      }
      // Field
      IIvyField field = ivyType.getField(memberName);
      if (field != null) {
        return field;
      }
      // Getter
      return ivyType.getMethod("get" + StringUtils.capitalize(memberName), Collections.<IIvyClass<?>> emptyList());
    }
    return null;
  }

  /**
   * Fields are read and methods are invoked with no arguments; any other member kind gives null.
   */
  private static Object getValueOfClassMember(IClassMember classMember, Object target) throws IvyScriptException {
    if (classMember instanceof IIvyField) {
      return ((IIvyField)classMember).get(target);
    }
    else if (classMember instanceof IIvyMethod) {
      return ((IIvyMethod)classMember).invoke(target, new Object[0]);
    }
    return null;
  }

  /**
   * Declared type of the member: the field type or the method return type.
   */
  private IIvyClass<?> getTypeOfClassMember(IClassMember classMember) {
    if (classMember instanceof IIvyField) {
      return ((IIvyField)classMember).getType();
    }
    else if (classMember instanceof IIvyMethod) {
      return ((IIvyMethod)classMember).getReturnType();
    }
    return null;
  }

  private Object getItem(int rowIndex) {
    if (rowIndex < 0 || rowIndex >= rowCount) {
      return null;
    }
    return sourceObject.get(rowIndex);
  }

  @Override
  public void declareTableVariables(List<Variable> variables, IIvyScriptClassRepository repository) {
    // The whole list is published under LIST, typed by listType.
    addVariable(variables, IvyScriptProcessVariables.LIST, listType);
  }

  @Override
  protected void setTableVariableValues(IIvyScriptContext context) {
    setVariable(context, IvyScriptProcessVariables.LIST.getVariableName(), sourceObject);
  }

  @Override
  public void delareColumnVariables(List<Variable> variables, IIvyScriptClassRepository repository, int columnIndex,
      String columnName) {
    // Without a member class, `it` and `value` are typed as Object.
    if (memberClass == null) {
      addVariable(variables, IvyScriptProcessVariables.IT, repository.getObjectClass());
      addVariable(variables, IvyScriptProcessVariables.INDEX, repository);
      addVariable(variables, IvyScriptProcessVariables.ORIGINAL_INDEX, repository);
      addVariable(variables, IvyScriptProcessVariables.VALUE, repository.getObjectClass());
    }
    else {
      addVariable(variables, IvyScriptProcessVariables.IT, memberClass);
      addVariable(variables, IvyScriptProcessVariables.INDEX, repository);
      addVariable(variables, IvyScriptProcessVariables.ORIGINAL_INDEX, repository);
      // `value` gets the type the column path resolves to, e.g. String for a column "name" whose
      // getter returns String; a path that cannot be resolved falls back to Object.
      IIvyClass<?> valueClass = getCellValueType(memberClass, columnName);
      if (valueClass == null) {
        valueClass = repository.getObjectClass();
      }
      addVariable(variables, IvyScriptProcessVariables.VALUE, valueClass);
    }
  }

  @Override
  protected void setColumnVariables(IIvyScriptContext context, String columnName, int columnIndex) {
    // Value factories are passed instead of values; itemValue reads the current row each time it
    // is asked.
    setActiveVariable(context, IvyScriptProcessVariables.IT, itemValue);
    setActiveVariable(context, IvyScriptProcessVariables.INDEX, rowIndexValue);
    setActiveVariable(context, IvyScriptProcessVariables.ORIGINAL_INDEX, originalRowIndexValue);
    setActiveVariable(context, IvyScriptProcessVariables.VALUE, valueValue);
  }

}
