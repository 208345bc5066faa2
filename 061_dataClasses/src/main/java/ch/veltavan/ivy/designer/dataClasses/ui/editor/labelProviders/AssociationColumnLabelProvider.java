/*
 * Renders the association column of entity class fields as annotation-style text such as
 * "@NAME(cascade={A, B}, mappedBy=owner, removeOrphans=true)". The text is built from the field's
 * association, cascade types, mapped-by field name and orphan-removal flag. The inherited base
 * class supplies the error icon and the validation tooltip for association validation kinds. It
 * greys the cell whenever isDefault reports that the field uses default cascade types.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.CascadeTypeLabelProvider;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

public class AssociationColumnLabelProvider extends EntityClassColumnLabelProvider
{
  public AssociationColumnLabelProvider(Display display)
  {
    super(display, DataClassFieldValidationKind.getAssociationKinds());
  }

  @Override
  public String getToolTipText(Object element)
  {
    // The base tooltip is the first association validation message, or else the result of getText.
    // A blank result therefore means the field shows no association, so an explanation is returned
    // instead.
    String toolTipText = super.getToolTipText(element);
    if(StringUtils.isBlank(toolTipText))
    {
      return "Association properties are only available for fields which reference another Entity Class.";
    }
    return toolTipText;
  }
  
  @Override
  public String getText(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    StringBuilder text = new StringBuilder();
    
    text.append(getAssociationString(field));
    
    // An empty association string (field not persistent, or no association) skips the parentheses
    // entirely, so such a field shows an empty cell.
    if (text.length()>0)
    {
      text.append("(");
      String cascade = getCascadeString(field);
      if (StringUtils.isNotBlank(cascade))
      {
        text.append("cascade={").append(cascade).append("}");      
      }
      if (StringUtils.isNotBlank(field.getMappedByFieldName()))
      {
        // A '(' as the last character means nothing has been written inside the parentheses yet,
        // so no comma is needed. With no cascade types, the result is "@X(mappedBy=owner)".
        text.append(text.charAt(text.length()-1) == '(' ? "" : ", ").append("mappedBy=").append(field.getMappedByFieldName());
      }
      if (field.removeOrphans())
      {
        text.append(text.charAt(text.length()-1) == '(' ? "" : ", ").append("removeOrphans=true");
      }
      // The parentheses are closed even when nothing was added, so an association with no cascade,
      // mappedBy or orphan removal shows "@X()".
      text.append(")");
    }
    
    return text.toString();
  }


  /**
   * Returns "" unless the field has the PERSISTENT modifier and a non-null association, so a
   * non-persistent field never shows an association.
   */
  private static String getAssociationString(IEntityClassField field)
  {
    if (!field.hasModifier(DataClassFieldModifier.PERSISTENT))
    {
      return "";
    }
    EntityClassFieldAssociation association = field.getAssociation();
    if (association == null)
    {
      return "";
    }
    return new StringBuilder("@").append(association.name()).toString();
  }
  
  /**
   * Returns "" when there is no association or no cascade types, which lets getText omit the
   * cascade part.
   */
  private static String getCascadeString(IEntityClassField field)
  {
    if (field.getAssociation() == null)
    {
      return "";
    }
    if (field.getCascadeTypes().isEmpty())
    {
      return "";
    }
    List<String> typeNames = new ArrayList<String>();
    for (IvyScriptFieldInfo.IvyScriptFieldCascadeType type : field.getCascadeTypes())
    {
      // Each cascade type is shown by its CascadeTypeLabelProvider name, and the names are joined
      // with ", ".
      typeNames.add(new CascadeTypeLabelProvider(type).getName());
    }
    return StringUtils.join(typeNames,", ");
  }

  /**
   * The cell is grey whenever the field uses the default cascade types, even if it shows an
   * association.
   */
  @Override
  protected boolean isDefault(IEntityClassField field)
  {
    return field.isDefaultCascadeTypes();
  }

}
