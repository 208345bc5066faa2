/*
 * Creates the inline editor part for an attribute descriptor in one of two ways. When smart button
 * classes are listed, the editor class named by the descriptor is built by reflection, or
 * InputTextEditor when none is named, and each smart action is attached. Otherwise, the
 * attribute's property page descriptor is looked up for the current source element, and the first
 * factory that supports it builds the editor. One shared instance serves every caller. Because
 * getInstance rebinds its source element each time, a build uses the element from the latest
 * getInstance call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory.BooleanInlineEditorFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory.IInlineEditorFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory.MethodInlineEditorFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory.NumberInlineEditorFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory.ValueInlineEditorFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.InputTextEditor;
import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.w3c.dom.Element;

public final class AttributeEditorBuilder
{
  private static final Logger LOGGER = Logger.getLogger(AttributeEditorBuilder.class);
  private static final String DEFAULT_ATTR_EDITOR_PART_CLASS = InputTextEditor.class.getName();
  private static AttributeEditorBuilder fInstance; 
  private List<IInlineEditorFactory> fFactories;
  private Element fSourceElement;
  
  private AttributeEditorBuilder()
  {
    fFactories = new ArrayList<IInlineEditorFactory>();
    // Order matters: the first supporting factory wins, so the method factory is checked before
    // the value, boolean and number ones.
    fFactories.add(new MethodInlineEditorFactory()); // has highest priority!
    fFactories.add(new ValueInlineEditorFactory());
    fFactories.add(new BooleanInlineEditorFactory());
    fFactories.add(new NumberInlineEditorFactory());
  }
  
  private void setSourceElement(Element sourceElement)
  {
    fSourceElement = sourceElement;
  }
  
  public static AttributeEditorBuilder getInstance(Element sourceElement)
  {
    if (fInstance==null)
    {
      fInstance = new AttributeEditorBuilder();
    }
    fInstance.setSourceElement(sourceElement);
    return fInstance;
  }
  
  public IAttributeEditorPart buildEditorFor(AttributeDescriptor attr, AbstractCompositeEditor parent)
  {
    // The smart button list must not be null. An empty list selects the factory path.
    if (attr.getSmartButtonClasses().isEmpty())
    {
      return buildWithRuntimeType(parent, attr);
    }
    return buildWithDefinition(parent, attr);
  }
  
  private IAttributeEditorPart buildWithDefinition(AbstractCompositeEditor parent, AttributeDescriptor attr)
  {
    IAttributeEditorPart editor = initializeEditor(parent, attr);
    
    for(Class<?> smartButtonClass : attr.getSmartButtonClasses())
    {
      try
      {
        // Each smart button class needs a public constructor taking the editor part. A class that
        // fails is logged and skipped, and the remaining ones are still added.
        Constructor<?> constructor = smartButtonClass.getConstructor(IAttributeEditorPart.class);
        editor.addSmartActions((Action)constructor.newInstance(editor));
        editor.setValue(attr.getAttributeValue()); // ensures right selection of the previous created SmartActions
      }
      catch(Exception e)
      {
        LOGGER.error("Can't create smart button for "+attr.getAttributeName(), e);
      }
    }
    return editor;
  }
  
  private IAttributeEditorPart initializeEditor(AbstractCompositeEditor parent, AttributeDescriptor attr)
  {
    IAttributeEditorPart editor = getAttributeEditorPart(parent, attr);
    editor.initControl();
    editor.setPromptText(attr.getHint());
    
    return editor;
  }
  
  private IAttributeEditorPart getAttributeEditorPart(AbstractCompositeEditor parent, AttributeDescriptor attr)
  {
    try
    {
      String editorClass = attr.getEditor();
      if (StringUtils.isBlank(editorClass))
      {
          editorClass = DEFAULT_ATTR_EDITOR_PART_CLASS;
      }
      Class<?> clazz = Class.forName(editorClass);
      // The editor class needs a public constructor taking the parent editor and the attribute
      // name. Any reflection failure is logged, and null is returned.
      Constructor<?> constructor = clazz.getConstructor(AbstractCompositeEditor.class, String.class);
      return (IAttributeEditorPart)constructor.newInstance(parent, attr.getAttributeName());
    }
    catch(Exception e)
    {
      LOGGER.error("Can't create editor for attribute "+attr.getAttributeName(), e);
    }
    
    return null;
  }
  
  private IAttributeEditorPart buildWithRuntimeType(AbstractCompositeEditor parent, AttributeDescriptor attr)
  {
    IPropertyPageDescriptor pageDescriptor = PropertyPageDescriptorQuery.getInstance(fSourceElement).buildDescriptorFor(attr.getAttributeName());
    for(IInlineEditorFactory factory : fFactories)
    {
      if (factory.support(pageDescriptor))
      {
        IAttributeEditorPart editor = factory.createEditor(parent, attr);
        // Factory-built editors get the current value here, but no hint text and no initControl
        // call.
        editor.setValue(attr.getAttributeValue());
        
        return editor;
      }
    }
    // Null when no factory supports the attribute's page descriptor.
    return null;
  }
}
