/*
 * Builds the client's coder registry: the superclass registers its default coders first, then this
 * adds coders for the two Ivy error object types and one that decodes Swing ColorUIResource
 * values, so values of these types can be read from the stream.
 */
package ch.veltavan.ivy.ulc.client.coders;

import ch.veltavan.ivy.ulc.shared.coders.IvyErrorObjectCoder;
import ch.veltavan.ivy.ulc.shared.coders.IvyTableErrorObjectCoder;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.IvyTableErrorObject;

import com.solvozo.base.client.streamcoder.DefaultClientCoderRegistryProvider;
import com.solvozo.base.shared.CoderRegistry;

import javax.swing.plaf.ColorUIResource;

public class IvyClientCoderRegistryProvider extends DefaultClientCoderRegistryProvider
{
  @Override
  protected void initializeRegistry(CoderRegistry aRegistry)
  {
    super.initializeRegistry(aRegistry);

    aRegistry.registerCoder(IvyErrorObject.class, new IvyErrorObjectCoder());
    aRegistry.registerCoder(IvyTableErrorObject.class, new IvyTableErrorObjectCoder());

    aRegistry.registerCoder(ColorUIResource.class, new IvyColorUIResourceCoder());
  }

}
