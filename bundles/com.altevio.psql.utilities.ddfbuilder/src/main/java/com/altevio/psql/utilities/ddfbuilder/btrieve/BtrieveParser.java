/*
 * Reads a Btrieve file description from an XML file and turns it into a FileSpec. The constructor
 * does all the work in one pass. It parses the document with DOM and reads the attributes of the
 * first filespec element. It groups the key elements nested under it into BtrieveKey objects by
 * key_id, and decodes the nested acs elements from Base64. Only after every step succeeds are the
 * results handed to FileSpec.setAttributes.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;

import java.io.File;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class BtrieveParser {

	/**
	 * Tag and attribute names matched against the XML. Tag names are searched as descendants, so
	 * key and acs elements must sit inside the filespec element.
	 */
	public static String FILE_NAME = "name";
	public static String DATA_TAG = "data";
	public static String DATA_VALUE = "value";
	public static String DATA_ENCODING = "encoding";
	public static String DATA_LENGTH = "length";
	public static String DATA_ENCODING_BASE64 = "Base64";
	public static String DATA_ENCODING_BASE64_GZIP = "Base64.GZIP";

	public static String KEY_TAG = "key";
	public static String FILE_TAG = "file";

	public static String FILESPEC_TAG = "filespec";
	public static String FILESPEC_RECLEN = "reclen";
	public static String FILESPEC_PAGESIZE = "pagesize";
	public static String FILESPEC_NUMKEYS = "numkeys";
	public static String FILESPEC_NUMSEGMENTS = "numsegments";
	public static String FILESPEC_VERSION = "version";
	public static String FILESPEC_NUMRECS = "numrecs";
	public static String FILESPEC_FLAGS = "flags";
	public static String FILESPEC_DUPLICATEPOINTERS = "duplicatepointers";
	public static String FILESPEC_RESERVED = "reserved";
	public static String FILESPEC_PREALLOCATEDPAGES = "preallocatedpages";
	public static String FILESPEC_NUMACS = "numacs";

	public static String KEYS_OFFSET = "offset";
	public static String KEYS_SIZE = "size";
	public static String KEYS_FLAGS = "flags";
	public static String KEYS_EXTENDED = "extended";
	public static String KEYS_NUL = "nul";
	public static String KEYS_KEYNUM = "key_id";
	public static String KEYS_SEGNUM = "segment_id";
	public static String KEYS_ACSNUM = "acs_id";

	public static String ACS_TAG = "acs";
	public static String ACS_VALUE = "acs";

	/**
	 * Set when the object is created, so getFileSpec never returns null. If the constructor fails,
	 * this stays an unfilled FileSpec, because setAttributes is the last step.
	 */
	private FileSpec spec = new FileSpec();

	private BtrieveKey[] keys = null;

	private BtrieveACS[] acs = null;

	public BtrieveParser(String file) {
		try {

			File f = new File(file);
			URI uri = f.toURI();
			String urlPath = uri.toString();
			// external entities are not resolved
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = dbf.newDocumentBuilder().parse(urlPath);
			Element docEle = doc.getDocumentElement();

			// filespec
			Element element = (Element) docEle.getElementsByTagName(FILESPEC_TAG).item(0);
			// getAttribute returns an empty string for a missing attribute. For numkeys that makes
			// parseInt throw, and the exception is logged.
			String reclen = element.getAttribute(FILESPEC_RECLEN);
			String pagesize = element.getAttribute(FILESPEC_PAGESIZE);
			String numkeys = element.getAttribute(FILESPEC_NUMKEYS);
			String numsegments = element.getAttribute(FILESPEC_NUMSEGMENTS);
			String version = element.getAttribute(FILESPEC_VERSION);
			String numrecs = element.getAttribute(FILESPEC_NUMRECS);
			String flags = element.getAttribute(FILESPEC_FLAGS);
			String duplicatepointers = element.getAttribute(FILESPEC_DUPLICATEPOINTERS);
			String reserved = element.getAttribute(FILESPEC_RESERVED);
			String preallocatedpages = element.getAttribute(FILESPEC_PREALLOCATEDPAGES);
			String numacs = element.getAttribute(FILESPEC_NUMACS);

			// keys
			NodeList nl = null;
			// The array length comes from numkeys, not from the key elements. It must be at least
			// the number of distinct key_id values, or the copy loop below throws. Any extra slots
			// stay null.
			keys = new BtrieveKey[Integer.parseInt(numkeys)];

			Hashtable ht = new Hashtable();
			nl = element.getElementsByTagName(KEY_TAG);
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				String offset = e.getAttribute(KEYS_OFFSET);
				String size = e.getAttribute(KEYS_SIZE);
				String flags2 = e.getAttribute(KEYS_FLAGS);
				String extended = e.getAttribute(KEYS_EXTENDED);
				String nul = e.getAttribute(KEYS_NUL);
				String key_id = e.getAttribute(KEYS_KEYNUM);
				String segment_id = e.getAttribute(KEYS_SEGNUM);
				String acs_id = e.getAttribute(KEYS_ACSNUM);

				// Segments that share a key_id join one BtrieveKey, in document order. For
				// example, key elements with key_id 0, 0 and 1 give two keys, and key 0 holds two
				// segments.
				BtrieveKey k = (BtrieveKey) ht.get(new Integer(key_id));
				if (k == null) {
					k = new BtrieveKey(Integer.parseInt(key_id));
					ht.put(new Integer(key_id), k);
				}

				BtrieveSegment segment = new BtrieveSegment(offset, size, flags2, extended, nul, key_id, segment_id, acs_id);
				k.addSegment(segment);
			}

			// The array takes the Hashtable's enumeration order, which the code does not sort by
			// key_id.
			Enumeration en = ht.elements();
			int kIndex = 0;
			while (en.hasMoreElements()) {
				keys[kIndex] = (BtrieveKey) en.nextElement();
				kIndex++;
			}

			// acs
			if ((numacs != null) && (!numacs.equals(""))) {
				acs = new BtrieveACS[Integer.parseInt(numacs)];
			} else {
				acs = new BtrieveACS[0];
			}
			nl = element.getElementsByTagName(ACS_TAG);
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String a = e.getAttribute(ACS_VALUE);
				byte[] ac = Base64.decode(a);
				BtrieveACS acE = new BtrieveACS(ac);
				acs[i] = acE;
			}

			// add elements
			spec.setAttributes(reclen, pagesize, numkeys, numsegments, version, numrecs, flags, duplicatepointers, reserved,
					preallocatedpages, keys, acs);

		} catch (SAXParseException err) {
			// Parse errors go to standard error with their line number. Every other exception goes
			// to the plugin log, and the constructor returns normally in both cases.
			System.err.println(err.getMessage() + " at line number " + err.getLineNumber());
		} catch (Exception e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
	}

	public FileSpec getFileSpec() {
		return spec;
	}
}
