package com.altevio.psql.utilities.external;

import java.util.List;

/**
 * Contributed through the extension point com.altevio.psql.utilities.external.tools (elements
 * "tool", attribute "class"): adds tools to the external tools pull-down.
 */
public interface IToolContributor
{
    /**
     * The tools to list after the product's, each an IAction or
     * ExternalExecutableActionDelegate.SEPARATOR; null or empty adds nothing.
     */
    List getContributedTools();
}
