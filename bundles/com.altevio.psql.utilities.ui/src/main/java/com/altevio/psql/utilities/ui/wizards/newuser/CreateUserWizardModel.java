package com.altevio.psql.utilities.ui.wizards.newuser;

import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;

/**
 * Model of the new user wizard: name, password and group of the user in the context database.
 */
public class CreateUserWizardModel extends DatabaseContextModel
{
    private String userName;
    private String password;
    private String groupName;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
}
