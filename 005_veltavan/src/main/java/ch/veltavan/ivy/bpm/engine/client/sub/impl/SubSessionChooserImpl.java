/*
 * Maps the sub-process session API onto a shared CommonSessionChooser, which acts on the owning
 * builder's request using its context. Each choice delegates directly and returns whatever the
 * common chooser returns, typed as the sub builder.
 */
package ch.veltavan.ivy.bpm.engine.client.sub.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.CommonSessionChooser;
import ch.veltavan.ivy.bpm.engine.client.sub.SubRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.SubSessionChooser;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

public class SubSessionChooserImpl implements SubSessionChooser {

  private final CommonSessionChooser<SubRequestBuilder> chooser;

  public SubSessionChooserImpl(SubRequestBuilderImpl subSubRequestBuilder) {
    // The builder is passed together with its request and context, which the common chooser needs
    // in order to act on this call.
    this.chooser = new CommonSessionChooser<>(subSubRequestBuilder, subSubRequestBuilder.request(),
            subSubRequestBuilder.context());
  }

  @Override
  public SubRequestBuilder user(String userName) {
    return chooser.user(userName);
  }

  @Override
  public SubRequestBuilder user(IUser user) {
    return chooser.user(user);
  }

  @Override
  public SubRequestBuilder systemUser() {
    return chooser.systemUser();
  }

  @Override
  public SubRequestBuilder role(String roleName) {
    return chooser.role(roleName);
  }

  @Override
  public SubRequestBuilder role(IRole role) {
    return chooser.role(role);
  }

  @Override
  public SubRequestBuilder everybody() {
    return chooser.everybody();
  }

  @Override
  public SubRequestBuilder anonymous() {
    return chooser.anonymous();
  }

  @SuppressWarnings("removal")
  @Override
  @Deprecated(since = "13.1.0", forRemoval = true)
  public SubRequestBuilder anonymousWithRole(IRole role) {
    // The role argument is ignored, so this behaves exactly like anonymous().
    return chooser.anonymous();
  }

  @SuppressWarnings("removal")
  @Override
  @Deprecated(since = "13.1.0", forRemoval = true)
  public SubRequestBuilder anonymousWithRole(String roleName) {
    // The role name is ignored in the same way, and the call falls back to anonymous().
    return chooser.anonymous();
  }

  @Override
  public SubRequestBuilder session(ISession session) {
    return chooser.session(session);
  }

}
