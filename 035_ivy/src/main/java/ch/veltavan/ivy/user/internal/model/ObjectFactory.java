/*
 * JAXB registry that creates empty instances of the three model classes; UserImpl uses it to build
 * new AdditionalProperty data.
 */
package ch.veltavan.ivy.user.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

    public UserConfig createUserConfig()
    {
        return new UserConfig();
    }

    public User createUser()
    {
        return new User();
    }

    public AdditionalProperty createAdditionalProperty()
    {
        return new AdditionalProperty();
    }
}
