package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.IServer;

/**
 * Model of a wizard that works on one server, chosen on a ServerContextPage or given.
 */
public class ServerContextModel
{
    private IServer server;

    public IServer getServer()
    {
        return server;
    }

    public void setServer(IServer server)
    {
        this.server = server;
    }
}
