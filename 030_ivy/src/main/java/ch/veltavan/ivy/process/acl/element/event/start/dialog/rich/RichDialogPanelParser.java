/*
 * Parses Java source text and finds the rich dialogs embedded in it. The constructor builds a JDT
 * syntax tree and walks it once, so both maps are filled before any getter runs. Import
 * declarations feed a map from simple class name to qualifier. Annotated ULCContainer fields feed
 * a map from field name to panel class name. getEmbeddedDialogs joins the two maps into field ids
 * paired with dialog ids.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetDialogFieldId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeLiteral;

public class RichDialogPanelParser extends ASTVisitor
{
  /**
   * Key is the last segment of an import and value is everything before it; import a.b.FooPanel
   * gives FooPanel -> a.b.
   */
  private Map<String, String> simpleClassToQualifiedImport = new HashMap<>();
  private Map<String,String> fieldNameToSimpleClass = new HashMap<>();

  public RichDialogPanelParser(String javaSourceFileContent)
  {
    ASTParser astParser = ASTParser.newParser(ASTParser.K_COMPILATION_UNIT);
    astParser.setSource(javaSourceFileContent.toCharArray());
    astParser.setKind(ASTParser.K_COMPILATION_UNIT);
    ASTNode ast = astParser.createAST(new NullProgressMonitor());
    // Visiting happens here, inside the constructor, so a parser instance is fully populated once
    // it exists.
    ast.accept(this);
  }

  public Map<TargetDialogFieldId, UserDialogId> getEmbeddedDialogs()
  {
    Map<TargetDialogFieldId, UserDialogId> embeddees = new HashMap<>();
    for (Map.Entry<String, String> fieldToClass : fieldNameToSimpleClass.entrySet())
    {
      TargetDialogFieldId fieldName = new TargetDialogFieldId(fieldToClass.getKey());
      // The panel's simple name is looked up among the imports; a panel class with no matching
      // import passes null to UserDialogId.create.
      UserDialogId dialogId = UserDialogId.create(
              simpleClassToQualifiedImport.get(fieldToClass.getValue()));
      embeddees.put(fieldName, dialogId);
    }
    return embeddees;
  }

  @Override
  public boolean visit(ImportDeclaration node)
  {
    Name name = node.getName();
    if (name instanceof QualifiedName)
    {
      QualifiedName qualifiedName = (QualifiedName) name;
      simpleClassToQualifiedImport.put(
              qualifiedName.getName().getIdentifier(),
              qualifiedName.getQualifier().getFullyQualifiedName());
    }
    // Returning true keeps the walk going into child nodes.
    return true;
  }

  @Override
  public boolean visit(FieldDeclaration node)
  {
    // Each check below either records the field or returns true and skips it; all four conditions
    // must hold, in this order.
    if (!isUlcContainerDeclaration(node.getType()))
    {
      return true;
    }
    
    SingleMemberAnnotation annotation = getEmbeddedRdAnnotation(node.modifiers());
    if (annotation == null)
    {
      return true;
    }

    String panelType = getPanelTypeValue(annotation);
    if (panelType == null)
    {
      return true;
    }

    String fieldName = getDeclaredFieldName(node.fragments());
    if (fieldName == null)
    {
      return true;
    }

    // Remember: EmbeddedRichDialogs are just fields of type ULCContainer or any sub class of ULCContainer
    //  That's why we strictly have to search for ULCContainers.
    //  PanelTypeName is only the simpleName of the panel.class
    fieldNameToSimpleClass.put(fieldName, panelType);
    return true;
  }

  private static boolean isUlcContainerDeclaration(Type fieldType)
  {
    if (!(fieldType instanceof SimpleType))
    {
      return false;
    }
    Name typeName = ((SimpleType) fieldType).getName();
    // The match is purely textual on the simple name, so a type written as a qualified name such
    // as x.ULCContainer, or under any other name, is not matched.
    return typeName.getFullyQualifiedName().equals("ULCContainer");
  }

  private static SingleMemberAnnotation getEmbeddedRdAnnotation(List modifiers)
  {
    for (Object modifier : modifiers)
    {
      if (modifier instanceof SingleMemberAnnotation)
      {

        SingleMemberAnnotation annotation = (SingleMemberAnnotation) modifier;
        String annotationTypeName = annotation.getTypeName().getFullyQualifiedName();
        // Only the single-member form @EmbeddedRichDialog(value) is recognised, and the name must
        // be written unqualified.
        if (annotationTypeName.equals("EmbeddedRichDialog"))
        {
          return annotation;
        }
      }
    }
    return null;
  }

  private static String getPanelTypeValue(SingleMemberAnnotation annotation)
  {
    Expression value = annotation.getValue();
    // The value must be a class literal such as FooPanel.class; any other expression is ignored.
    if (!(value instanceof TypeLiteral))
    {
      return null;
    }

    Type embeddedRdPanelType = ((TypeLiteral) value).getType();
    if (!(embeddedRdPanelType instanceof SimpleType))
    {
      return null;
    }

    Name panelTypeName = ((SimpleType) embeddedRdPanelType).getName();
    return panelTypeName.getFullyQualifiedName();
  }

  private static String getDeclaredFieldName(List fragments)
  {
    // A declaration with several variables, as in "ULCContainer a, b;", is skipped.
    if (fragments.size() != 1)
    {
      return null;
    }

    String fieldInitialization = fragments.get(0).toString();
    // The fragment text is cut at "=", so "panel=new X()" gives "panel"; without an initializer
    // the separator is absent and the whole text is kept.
    String fieldName = StringUtils.substringBefore(fieldInitialization, "=");
    return fieldName;
  }
}
