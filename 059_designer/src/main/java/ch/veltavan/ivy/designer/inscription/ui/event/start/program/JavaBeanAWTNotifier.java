/*
 * Relays value changes of a Java class combo as java.beans PropertyChangeEvents to a single AWT
 * listener. notify hooks the combo, while listen stores the listener and fires at once with the
 * element's current class. Each event has the property name extBeanName and the class name as new
 * value. Its old value is the name of the matching $Editor class if that loads, or else a marker
 * string. Combo changes before listen is called are dropped, and a second listen replaces the
 * first listener.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;

/**
 * hooks into the UiComboModel Notification, to phrase it as an AWT PropertyEditor change 
 */
public class JavaBeanAWTNotifier
{

  private final JavaBeanConfigurator configurator;
  /**
   * Null until listen is called; only one listener is held at a time.
   */
  private PropertyChangeListener listener;

  public JavaBeanAWTNotifier(JavaBeanConfigurator configurator)
  {
    this.configurator = configurator;
  }

  public void notify(UiComboModel<JavaClass> combo)
  {
    combo.addUiModelListener( event -> 
    {
      // Other UI model events are ignored; only value changes are relayed.
      if (event instanceof ValueChangeEvent)
      {
        var awtEvt = toAwtEditorEvent(combo, combo.getSelection());
        if (listener != null) {
          listener.propertyChange(awtEvt);
        }
      }
    }
      );
  }

  public void listen(PropertyChangeListener awtListener)
  {
    this.listener = awtListener;
    // initially fire existing value
    var event= toAwtEditorEvent(configurator, configurator.getElement().getJavaClass());
    awtListener.propertyChange(event);
  }

  public PropertyChangeEvent toAwtEditorEvent(Object source, JavaClass javaClass)
  {
    var piImpl = javaClass.getClassName();
    // For a class named a.b.Start the looked up editor is a.b.Start$Editor, the binary name of a
    // nested class called Editor.
    String awtEditor = piImpl + "$Editor";
    Optional<JavaClassInfo> loadType = configurator.loadType(awtEditor);
    // old value is the editor class name, or a marker if the bean has no editor
    var oldValue = loadType.map(JavaClassInfo::name).orElse("validWithoutEditor");
    // The old value slot carries the editor class name or the marker, not a previous class.
    return new PropertyChangeEvent(source, "extBeanName", oldValue, piImpl);
  }
}
