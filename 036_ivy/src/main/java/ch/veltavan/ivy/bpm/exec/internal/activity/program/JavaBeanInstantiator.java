package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

/**
 * Creates instances of classes
 */
class JavaBeanInstantiator {

 @Inject private IProcessModelVersion pmv;
 @Inject private IJavaConfiguration java;
 @Inject private IProcessElement processElement;

 /**
  * Gets a new instance of a class.
  *
  * @param javaClass the class to instantiate
  * @return instance of the class
  * @throws ClassNotFoundException if the class could not be found
  * @throws ReflectiveOperationException if a class could not be created
  */
 public Object instantiateBean(JavaClass javaClass)
         throws ClassNotFoundException, ReflectiveOperationException {

   // Without a configured class nothing is loaded, so callers still receive a non-null instance.
   if (javaClass.isEmpty()) {
     return new IProcessExtension() {}; // "mock" extension class that implements nothing
   }

   try {
     // Loads and initializes the class through the configured Java class loader. It needs an
     // accessible no-argument constructor, otherwise a ReflectiveOperationException follows.
     return Class.forName(javaClass.getClassName(), true, java.getClassLoader())
           .getDeclaredConstructor().newInstance();
   } catch (ClassNotFoundException ex) {
     // Load and construction failures are written to the runtime log, the first with the element's
     // id, and then rethrown unchanged.
     getRuntimeLog().error("Cannot load java class {0} configured in process element {1}",
             ex, javaClass, processElement.getId().getRawPid());
     throw ex;
   } catch (ReflectiveOperationException ex) {
     getRuntimeLog().error("Cannot create process extension {0}", ex, javaClass);
     throw ex;
   }
 }

 private Logger getRuntimeLog() {
  return pmv.getRuntimeLog(RuntimeLogCategory.PROCESS);
 }

}
