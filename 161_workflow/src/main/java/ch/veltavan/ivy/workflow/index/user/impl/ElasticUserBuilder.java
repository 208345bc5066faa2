/*
 * Holds a user name and turns it into an ElasticUser, giving null when the name is null.
 */
package ch.veltavan.ivy.workflow.index.user.impl;

public class ElasticUserBuilder {
  private final String userName;

  public ElasticUserBuilder(String user) {
    this.userName = user;
  }
  
  public ElasticUser toElasticUser() {
    if(userName == null) return null;
    return new ElasticUser(userName);
  }
}
