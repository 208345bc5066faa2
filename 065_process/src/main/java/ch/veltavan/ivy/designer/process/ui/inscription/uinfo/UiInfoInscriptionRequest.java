/*
 * Builds the inscription editor for a process element by reflection: createEditor looks up the UI
 * info registered for the element's legacy class, takes its editor class, finds a public
 * constructor shaped (BaseElement, IIvyProject) and invokes it with the element and the current
 * project. A missing constructor raises a RuntimeException wrapping NoSuchMethodException, and any
 * failure while instantiating is wrapped in an IvyRuntimeException naming the UI info class.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.uinfo;

import ch.veltavan.ivy.designer.inscription.ui.InscriptionRequest;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.process.ui.info.UIInfo;
import ch.veltavan.ivy.designer.process.ui.info.UIInfoFactory;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Constructor;

public class UiInfoInscriptionRequest extends InscriptionRequest
{
  public UiInfoInscriptionRequest(BaseElement processElement, IModifyable modificationMode)
  {
    // Delegates with a tab index of -1.
    this(processElement, modificationMode, -1);
  }

  public UiInfoInscriptionRequest(BaseElement processElement, IModifyable modificationMode, int tabToSelect)
  {
    super(processElement, modificationMode, tabToSelect);
  }

  @Override
  public BasicInscriptionEditor<?> createEditor()
  {
    UIInfo uiInfo = UIInfoFactory.getSingleton().getUIInfoFor(processElement.getLegacyAPI().getZClass());
    return createEditorInstance(uiInfo, getConstructor(uiInfo));
  }

  private BasicInscriptionEditor<?> createEditorInstance(UIInfo uiInfo, Constructor<? extends BasicInscriptionEditor<?>> constructor)
  {
    try
    {
      // The argument order must match the parameter shape checked in getConstructor: element
      // first, project second.
      Object[] initArgs = new Object[] { processElement, getIvyProject() };
      return constructor.newInstance(initArgs);
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Could not create inscription editor for "+uiInfo.getClass().getSimpleName(), ex);
    }
  }

  private Constructor<? extends BasicInscriptionEditor<?>> getConstructor(UIInfo uiInfo)
  {
    Class<? extends BasicInscriptionEditor<?>> editorClass = uiInfo.getEditor();
    // Only public constructors are scanned and the first match is returned. The first parameter
    // may be BaseElement or a subtype of it, so a constructor declared for a narrower subtype also
    // matches; if the element is not of that subtype, newInstance throws and the error is wrapped
    // above.
    for (Constructor<?> constructor : editorClass.getConstructors())
    {
      if (constructor.getParameterCount() == 2 &&
          BaseElement.class.isAssignableFrom(constructor.getParameterTypes()[0]) &&
          IIvyProject.class.isAssignableFrom(constructor.getParameterTypes()[1]))
      {
        return (Constructor<? extends BasicInscriptionEditor<?>>)constructor;
      }
    }
    throw new RuntimeException(new NoSuchMethodException("No matching constructor found"));
  }
}
