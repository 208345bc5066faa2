/*
 * Holds a tag's metadata entity, its id and its list of sections. calculateSections fills the list
 * when both the entity and the QuickEditTabSections are given: one AttributeGroupSection with the
 * ids of the entity's child entities, in order. Otherwise the list is empty. getSections returns
 * that live list. dispose disposes each section and starts a new, empty list.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.pagedesigner.editors.properties.quickedittabsections.QuickEditTabSections;
import org.eclipse.ui.views.properties.tabbed.ISection;

/**
 * The sections of the quick edit tab for one tag (by its id). The sections are made by
 * {@link #calculateSections()}: one group of all attributes that the tag's metadata declares.
 */
@SuppressWarnings("restriction")
public class QuickEditTabSectionsDescriptor
{
  private Entity fTagEntity;
  private QName fTagId;
  private QuickEditTabSections fQuickEditTabSections;
  private List<ISection> fSections = new ArrayList<>();

  /**
   * Leaves entity and sections config null, so calculateSections yields an empty list.
   */
  protected QuickEditTabSectionsDescriptor()
  {
  }

  public QuickEditTabSectionsDescriptor(Entity tagEntity, QName tagId, QuickEditTabSections quickEditTabSections)
  {
    fTagEntity = tagEntity;
    fTagId = tagId;
    fQuickEditTabSections = quickEditTabSections;
  }

  public QName getTagId()
  {
    return fTagId;
  }

  public List<ISection> getSections()
  {
    return fSections;
  }

  public void calculateSections()
  {
    List<ISection> sections = new ArrayList<>();
    if (fTagEntity != null && fQuickEditTabSections != null)
    {
      List<String> attributes = new ArrayList<>();
      for (Entity attribute : fTagEntity.getChildEntities())
      {
        attributes.add(attribute.getId());
      }
      sections.add(new AttributeGroupSection(fTagEntity, attributes));
    }
    // The list is replaced rather than appended to, so repeated calls never add up sections.
    fSections = sections;
  }

  public void dispose()
  {
    List<ISection> sections = getSections();
    if (sections != null)
    {
      for (ISection section : sections)
      {
        section.dispose();
      }
    }
    // A fresh list lets the descriptor be calculated again after disposal.
    fSections = new ArrayList<>();
  }
}
