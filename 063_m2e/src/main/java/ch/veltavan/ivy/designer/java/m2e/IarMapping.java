/*
 * Lifecycle mapping for the ivy packaging types, reusing the default mapping's behaviour
 * unchanged.
 */
package ch.veltavan.ivy.designer.java.m2e;

import org.apache.maven.lifecycle.mapping.DefaultLifecycleMapping;

public class IarMapping extends DefaultLifecycleMapping {
}
