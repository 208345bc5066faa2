package ch.veltavan.ivy.designer.java.m2e;

import org.apache.maven.lifecycle.mapping.LifecycleMapping;
import org.apache.maven.model.building.ModelBuilder;
import org.eclipse.m2e.core.internal.embedder.IMavenComponentContributor;

/**
 * <h3>Customize the Maven components via the Maven IDE plugin</h3>
 * Overwrite Maven components within the m2e Maven wiring description.
 * 
 * <h4>Lifecycle usage</h4>
 * Registers the lifecycle mapping for the ivy packaging types
 * and replaces the default {@link ModelBuilder}.
 */
public class DesignerMavenComponents implements IMavenComponentContributor {

  /**
   * These values are the packaging names bound to IarMapping and matched by IvyPomModelBuilder, so
   * changing one affects both places.
   */
  public interface IvyPackaging {
    String IAR = "iar";
    String TEST = "iar-integration-test";
  }

  @Override
  public void contribute(IMavenComponentBinder binder) {
    binder.bind(LifecycleMapping.class, IarMapping.class, IvyPackaging.IAR);
    binder.bind(LifecycleMapping.class, IarMapping.class, IvyPackaging.TEST);
    // The null hint binds without a role hint, so this takes the place of the unnamed ModelBuilder
    // for all poms.
    binder.bind(ModelBuilder.class, IvyPomModelBuilder.class, null);
  }

}
