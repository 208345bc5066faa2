/*
 * Backs BpmPublicErrorBuilder.create by binding the generic builder implementation to the public
 * builder type.
 */
package ch.veltavan.ivy.bpm.error;

public class BpmPublicErrorBuilderImpl extends BpmErrorBuilderImpl<BpmPublicErrorBuilder> implements BpmPublicErrorBuilder
{
  static BpmPublicErrorBuilder create() {
    return new BpmPublicErrorBuilderImpl();
  }
}
