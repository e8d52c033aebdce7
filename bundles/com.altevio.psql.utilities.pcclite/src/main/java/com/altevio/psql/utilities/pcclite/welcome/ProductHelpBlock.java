package com.altevio.psql.utilities.pcclite.welcome;

/**
 * The product help heading of PCC Lite's welcome page, and the image loader its blocks call.
 */
public class ProductHelpBlock extends com.altevio.psql.utilities.ui.welcome.ProductHelpBlock
{
}
