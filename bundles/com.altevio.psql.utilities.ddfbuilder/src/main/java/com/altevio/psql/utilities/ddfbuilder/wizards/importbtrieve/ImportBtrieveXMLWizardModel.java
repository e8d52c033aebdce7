/*
 * Plain holder shared by the wizard and its pages. init sets the target data path, database and
 * server; SourceFilePage stores the source path, the parsed spec and its XML; TargetFilePage
 * stores the target name; finish reads them back. Every field starts null, and no setter checks
 * its argument.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;

import java.io.File;

/**
 * The model holds the settings for creating a Btrieve file from an
 * XML file definition.
 */
public class ImportBtrieveXMLWizardModel
{
	private IServer m_targetServer;
	private IServerDatabase m_targetDatabase;
	/**
	 * Its name is the directory prefix for the target file in both finish and
	 * TargetFilePage.overwriteFile.
	 */
	private DDFDataPath m_dataPath;
	private String m_sourceFile;
	/**
	 * Bare name relative to the data path, stored exactly as typed.
	 */
	private String m_targetFile;
	private FileSpec m_fileSpec;
	/**
	 * Filled from FileSpec.toXML in the same parse that sets m_fileSpec.
	 */
	private String m_xml;

	/** Constructor for ImportBtrieveXMLWizardModel */
	ImportBtrieveXMLWizardModel()
	{
	}

	public void setFileSpec(FileSpec s)
	{
		m_fileSpec = s;
	}
	public FileSpec getFileSpec()
	{
		return m_fileSpec;
	}

	public String getXML()
	{
		return m_xml;
	}
	public void setXML(String x)
	{
		m_xml = x;
	}

	/**
	 * Builds a new File on every call; if no source file is set, the File constructor receives
	 * null and throws NullPointerException.
	 */
	public File getSourceFileHandle()
	{
		return new File(getSourceFile());
	}

	public DDFDataPath getTargetDataPath()
	{
		return m_dataPath;
	}

	public void setTargetDataPath(DDFDataPath path)
	{
		m_dataPath = path;
	}

	public void setSourceFile(String name)
	{
		m_sourceFile = name;
	}

	public String getSourceFile()
	{
		return m_sourceFile;
	}

	public void setTargetFile(String file)
	{
		m_targetFile = file;
	}

	public String getTargetFile()
	{
		return m_targetFile;
	}

	public void setTargetServer(IServer server)
	{
		m_targetServer = server;
	}

	public IServer getTargetServer()
	{
		return m_targetServer;
	}

	public void setTargetDatabase(IServerDatabase db)
	{
		m_targetDatabase = db;
	}

	public IServerDatabase getTargetDatabase()
	{
		return m_targetDatabase;
	}
}
