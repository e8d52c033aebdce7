package com.altevio.psql.utilities.ddfbuilder.wizards.exportbtrieve;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

/**
 * The Model for the Export Btrieve XML Wizard.
 */
public class ExportBtrieveXMLWizardModel 
{
	private IMetaData m_meta;

	/**
	 * Null until TargetFilePage.applyPage stores the user's path. finish writes to this file.
	 */
	private String m_targetFile;
	
	/**
	 * Set once in init. The preview shows it and finish writes it.
	 */
	private String m_xml;

	/**
	 * Creates a <code>ExportBtrieveXMLWizardModel</code>.
	 */
	ExportBtrieveXMLWizardModel() {
	}

	/**
	 * Returns the btrieve schema xml.
	 */
	public String getXML() {
		return m_xml;
	}

	/**
	 * Sets the btrieve schema xml
	 */
	public void setXML(String xml) {
		m_xml = xml;
	}
	
	/**
	 * Returns the IMetaData
	 */
	public IMetaData getMetaData() {
		return m_meta;
	}

	/**
	 * Sets the schema IMetaData
	 */
	public void setMetaData(IMetaData meta) {
		m_meta = meta;
	}

	/**
	 * Sets the target file
	 */
	public void setTargetFile(String targetFile)
	{
		m_targetFile = targetFile;
	}
	
	/**
	 * Gets the target file.
	 */
	public String getTargetFile() {
		return m_targetFile;
	}
}
