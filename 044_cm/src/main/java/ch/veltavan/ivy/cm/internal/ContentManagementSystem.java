package ch.veltavan.ivy.cm.internal;

/**
 * A content management system as the persistency caches of the cm data see it: a cache hint
 * that names one system by its key, a {@link ch.veltavan.ivy.cm.internal.eclipse.CmKey} that
 * carries the system's id.
 */
public interface ContentManagementSystem
{
  /**
   * @return the key of the content management system, a CmKey for systems kept by the cm caches
   */
  Object getKey();
}
