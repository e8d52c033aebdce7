/*
 * Wraps a raw byte array, rendering it as a Base64 XML element or reading a name from bytes 1 to
 * 8.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

public class BtrieveACS
{ 
    byte[] m_acs;
	
	public BtrieveACS(byte[] acs)
	{
	    m_acs = acs;
	}
	
	public byte[] getACS()
	{
	    return m_acs;
	}
	
	public void setACS(byte[] acs)
	{
	    m_acs = acs;
	}
	
	public void print()
	{
	    System.out.println("-------------------------------");
	    System.out.println("ACS      = " + m_acs);
	}

	public String toXML()
	{
		String xml = ""; //$NON-NLS-1$
		
		xml = xml + XMLHelper.startElement(BtrieveParser.ACS_TAG);
		
		String acs = Base64.encodeBytes( this.m_acs, 0, m_acs.length, 10 );
		xml = xml + XMLHelper.addAttribute(BtrieveParser.ACS_TAG, acs);
		xml = xml + XMLHelper.endElement(BtrieveParser.ACS_TAG);
		
		return xml;
	}
	
	public String getACSFileName()
	{
	    // Decodes 8 bytes from offset 1 with the default charset, so an array shorter than 9 bytes
	    // throws.
	    return new String(m_acs, 1, 8);
	}
}
