/*
 * Rebuilds a table's column template when a commit changes its data-class binding attribute. The
 * bound member name is cut out of the expression after "data.". That member is resolved to a list
 * type, and its element type yields field names, either from the project's Ivy data class or from
 * a Java class's getter-backed fields. Old columns are removed before new column/outputText
 * children are added through AddSubNodeCommand. Each new child is bound through the var "row".
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.command.AddSubNodeCommand;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.types.impl.JavaListClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.pagedesigner.utils.JSPUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CommitDatasourceListener implements CommitListener
{
  private static final String PREFIX_GET = "get";
  private static final String PREFIX_IS = "is";
  private static final String CLASS = "class";
  /**
   * Used both as the table's var attribute and as the root of every cell expression, so the two
   * always name the same variable.
   */
  private static final String ROW_VAR_NAME = "row";

  private IDOMElement fTable;
  /**
   * The table's namespace, which is reused for the generated column elements so they share the
   * table's tag library.
   */
  private String fNameSpace;

  public CommitDatasourceListener(IDOMElement jsfNode)
  {
    this.fTable = jsfNode;
    this.fNameSpace = fTable.getNamespaceURI();
  }

  @Override
  public void commited(Map<String, String> valueMap)
  {
    String bindAttribute = BindingUtil.getSupportedDataClassAttribute(fTable);
    String bindValue = valueMap.get(bindAttribute);
    String currentValue = fTable.getAttribute(bindAttribute);
    // Columns are regenerated only when a non-null new binding differs from the attribute
    // currently on the table. Committing the same value keeps hand-edited columns.
    if (bindValue != null && !bindValue.equals(currentValue))
    {
      generateTemplate(bindValue);
    }
  }

  private void generateTemplate(String expression)
  {
    // Old columns are removed first, even when the new binding turns out to be unusable, so an
    // unusable binding leaves a table with no columns.
    removeExistingColumns();
    String dataClassMember = getDataClassMemberFromExpression(expression);
    // StringUtils.substringAfter returns "" when "data." is absent. Content "data.persons" gives
    // "persons", and content "persons" gives "", which removes var and stops.
    if (dataClassMember.isEmpty())
    {
      fTable.removeAttribute("var");
      return;
    }

    List<String> fields = getFieldsFromDataClassMember(expression);
    fTable.setAttribute("var", ROW_VAR_NAME);
    // No field names are found when the member is not a JavaListClass or its element type has no
    // qualifying fields. A single column then shows the whole row.
    if (fields.isEmpty())
    {
      insertColumnObject(dataClassMember);
    }
    else
    {
      insertColumnFieldsWithCapitalHeader(fields);
    }
  }

  private void insertColumnObject(String dataClassMember)
  {
    Map<String, String> columnAttributes = new HashMap<>();
    // For the member "persons" the header is "Persons".
    columnAttributes.put("headerText", StringUtils.capitalize(dataClassMember));
    IDOMElement columnElement = insertColumn(columnAttributes);

    // insertColumn may return null. In that case the cell content is skipped rather than added to
    // a missing column.
    if (columnElement != null)
    {
      insertCellContent("", columnElement);
    }
  }

  private void insertColumnFieldsWithCapitalHeader(List<String> fields)
  {
    Map<String, String> columnAttributes = new HashMap<>();
    fields.forEach(field -> 
    {
      // Each field gets its own column, headed by its capitalized name. For example, "firstName"
      // gets the header "FirstName" and a cell bound to row.firstName.
      columnAttributes.put("headerText", StringUtils.capitalize(field));
      IDOMElement columnElement = insertColumn(columnAttributes);
      if (columnElement != null)
      {
        insertCellContent(field, columnElement);
      }
    });
  }

  private IDOMElement insertColumn(Map<String, String> columnAttributes)
  {
    AddSubNodeCommand addColumnCommand = new AddSubNodeCommand(this.fTable, "column", this.fNameSpace,
            columnAttributes);
    addColumnCommand.execute();
    return addColumnCommand.getChildNode();
  }


  /**
   * An empty field name binds the cell to the row object itself. Otherwise the cell is bound to
   * row.<field>.
   */
  private void insertCellContent(String field, IDOMElement columnElement)
  {
    Map<String, String> outputTextAttrs = new HashMap<>();
    if (field.isEmpty())
    {
      outputTextAttrs.put("value", BindingUtil.getExpression(ROW_VAR_NAME));
    }
    else
    {
      outputTextAttrs.put("value", BindingUtil.getExpression(ROW_VAR_NAME + "." + field));
    }

    String jsfHtmlNamespace = "http://xmlns.jcp.org/jsf/html";
    // The newer jsf/html namespace is the default. If the page already declares a prefix for the
    // older java.sun.com URI, that URI is used so the outputText matches the existing taglib
    // declaration.
    if (JSPUtil.getPrefix(columnElement.getModel(), "http://java.sun.com/jsf/html") != null)
    {
      jsfHtmlNamespace = "http://java.sun.com/jsf/html";
    }
    new AddSubNodeCommand(columnElement, "outputText", jsfHtmlNamespace, outputTextAttrs).execute();
  }

  private List<String> getFieldsFromDataClassMember(String expression)
  {
    List<String> memberFields = new ArrayList<>();
    String dataClassMember = getDataClassMemberFromExpression(expression);
    IUserDialog userDialog = DataBindingUtil.getUserDialog(fTable);
    // The member is resolved against the table's user dialog. Only a JavaListClass result yields
    // fields, so a scalar member gives an empty list.
    IIvyClass<?> resolvedListClass = BindingUtil.resolve(userDialog, dataClassMember);
    if (resolvedListClass instanceof JavaListClass)
    {
      memberFields = getMemberFieldsName((JavaListClass<?, ?>) resolvedListClass);
    }
    return memberFields;
  }

  private String getDataClassMemberFromExpression(String expression)
  {
    String content = BindingUtil.getExpressionContent(expression);
    return StringUtils.substringAfter(content, "data.");
  }

  private List<String> getMemberFieldsName(JavaListClass<?, ?> javaListClass)
  {

    // The Ivy data class of the list's element type wins when the project's data class manager
    // finds one for its type name. Otherwise fields are read from the element's Java class.
    IDataClass memberIvyDataClass = findMemberIvyDataClass(javaListClass);
    if (memberIvyDataClass != null)
    {
      return getFieldsNameFromDataClass(memberIvyDataClass);
    }

    IIvyClass<?> memberClass = javaListClass.getMemberClass();
    return getFieldsNameFromJavaClass(memberClass);
  }

  private List<String> getFieldsNameFromDataClass(IDataClass ivyDataClass)
  {
    return ivyDataClass.getFields().stream().map((IDataClassField field) -> field.getName())
            .collect(Collectors.toList());
  }

  private List<String> getFieldsNameFromJavaClass(IIvyClass<?> javaClass)
  {
    List<String> methods = javaClass.getMethods().stream().map((IIvyMethod method) -> method.getName())
            .collect(Collectors.toList());
    List<String> fields = javaClass.getFields().stream().map((IIvyField field) -> field.getName())
            .filter((String field) ->
            {
              // A Java field counts only when a matching getter exists and its name is not
              // "class". For example, "name" needs getName, and "active" passes with isActive.
              if (!CLASS.equals(field)
                      && (methods.contains(PREFIX_GET + StringUtils.capitalize(field)) 
                              || methods.contains(PREFIX_IS + StringUtils.capitalize(field))))
              {
                return true;
              }
              return false;
            }).collect(Collectors.toList());
    return fields;
  }

  private IDataClass findMemberIvyDataClass(JavaListClass<?, ?> javaListClass)
  {
    IProject project = BindingUtil.getIvyProject(fTable).getProject();
    IProjectDataClassManager manager = DataClassNavigationUtil.getProjectDataClassManager(project);
    String classURI = javaListClass.getMemberClass().getDataClassFieldTypeName();
    return manager.findDataClass(classURI);
  }

  private void removeExistingColumns()
  {
    // Drops column elements from the table. When a blank text node sits directly between a column
    // and the next one, that node is removed too. DOMHelper then strips the remaining blank text
    // children so no stray whitespace is left.
    NodeList columnList = fTable.getElementsByTagNameNS(fNameSpace, "column");
    for (int i = 0; i < columnList.getLength(); i++)
    {
      Node column = columnList.item(i);
      if (i < columnList.getLength() - 1)
      {
        Node nextColumn = columnList.item(i + 1);
        Node nextSibling = column.getNextSibling();
        if (nextSibling instanceof Text && nextSibling.getNextSibling() == nextColumn
                && StringUtils.isBlank(nextSibling.getNodeValue()))
        {
          fTable.removeChild(nextSibling);
        }
      }
      fTable.removeChild(column);
    }
    DOMHelper.cleanBlankTextChildren(fTable);
  }
}
