/*
 * Picks the session a request will run under by handing every choice to a shared
 * CommonSessionChooser. Each choice returns the request builder so the call chain can go on.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.RequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.SessionChooser;
import ch.veltavan.ivy.bpm.engine.client.internal.CommonSessionChooser;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

public class SessionChooserImpl implements SessionChooser
{
  private final CommonSessionChooser<RequestBuilder> chooser;

  public SessionChooserImpl(RequestBuilderImpl builder)
  {
    // The chooser gets the builder itself, its request and its context, so a chosen session is
    // written into the request that this builder executes later.
    this.chooser = new CommonSessionChooser<>(builder, builder.request(), builder.context());
  }

  @Override
  public RequestBuilder user(String userName)
  {
    return chooser.user(userName);
  }

  @Override
  public RequestBuilder user(IUser user)
  {
    return chooser.user(user);
  }

  @Override
  public RequestBuilder systemUser()
  {
    return chooser.systemUser();
  }

  @Override
  public RequestBuilder role(String roleName)
  {
    return chooser.role(roleName);
  }

  @Override
  public RequestBuilder role(IRole role)
  {
    return chooser.role(role);
  }

  @Override
  public RequestBuilder everybody()
  {
    return chooser.everybody();
  }

  @Override
  public RequestBuilder anonymous()
  {
    return chooser.anonymous();
  }

  @Override
  public RequestBuilder anonymousWithRole(IRole role)
  {
    return chooser.anonymous();
  }

  @Override
  public RequestBuilder anonymousWithRole(String roleName)
  {
    return chooser.anonymous();
  }

  @Override
  public RequestBuilder session(ISession session)
  {
    return chooser.session(session);
  }

}
