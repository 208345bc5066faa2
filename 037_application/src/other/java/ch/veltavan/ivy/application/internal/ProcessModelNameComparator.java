/*
 * Orders process models by name without regard to case; the stored application is never used by
 * compare.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IProcessModel;

import java.util.Comparator;

class ProcessModelNameComparator implements Comparator<IProcessModel>
{
  final Application application;
  
  ProcessModelNameComparator(Application app)
  {
    application = app;
  }
  
  @Override
  public int compare(IProcessModel pm1, IProcessModel pm2)
  {
    // A null name on either side throws a NullPointerException.
    return pm1.getName().compareToIgnoreCase(pm2.getName());
  }
}
