package com.altevio.psql.utilities.ui.wizards.newgroup;

import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;

/**
 * Model of the new group page: the group's name in the context database.
 */
public class CreateGroupWizardModel extends DatabaseContextModel
{
    private String groupName;

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
}
