/*
 * Builds a Manifest from XML bytes with the forward-only helpers of AppXmlParser. loadManifest
 * loops over the info and operations children of the root at depth 2. loadInfo and loadVersions
 * read the from and to texts, and loadOperations turns each mkdir, add, update or delete child
 * into an Operation. Elements that are not in a searched set are skipped with their subtrees.
 */
package jp.prilevo.cloudnine9.parser;

import java.util.ArrayList;

import jp.prilevo.cloudnine9.datacontainer.manifest.Add;
import jp.prilevo.cloudnine9.datacontainer.manifest.Delete;
import jp.prilevo.cloudnine9.datacontainer.manifest.Info;
import jp.prilevo.cloudnine9.datacontainer.manifest.Manifest;
import jp.prilevo.cloudnine9.datacontainer.manifest.Mkdir;
import jp.prilevo.cloudnine9.datacontainer.manifest.Operation;
import jp.prilevo.cloudnine9.datacontainer.manifest.Operations;
import jp.prilevo.cloudnine9.datacontainer.manifest.Update;
import jp.prilevo.cloudnine9.datacontainer.manifest.Versions;

public class ManifestParser extends AppXmlParser {

	private static final String TAG_NAME_INFO             = "info";
	private static final String TAG_NAME_OPERATIONS       = "operations";
	
	private static final String TAG_NAME_VERSIONS          = "versions";
	private static final String TAG_NAME_FROM              = "from";
	private static final String TAG_NAME_TO                = "to";

	private static final String TAG_NAME_MKDIR             = "mkdir";
	private static final String TAG_NAME_ADD               = "add";
	private static final String TAG_NAME_UPDATE            = "update";
	private static final String TAG_NAME_DELETE            = "delete";
	
	/**
	 * waitTags returns 1-based positions in these arrays, and the TAG_ integer constants below
	 * must match them; the TAG_SET_OPERATION order fixes TAG_MKDIR at 1 through TAG_DELETE at 4.
	 */
	private static final String[] TAG_SET_MANIFEST = { TAG_NAME_INFO, TAG_NAME_OPERATIONS };
	private static final String[] TAG_SET_VERSIONS = { TAG_NAME_FROM, TAG_NAME_TO };
	
	private static final String[] TAG_SET_OPERATION = { TAG_NAME_MKDIR, TAG_NAME_ADD, TAG_NAME_UPDATE, TAG_NAME_DELETE };
	
	private final static String ATTR_NAME_HASH    = "hash";
	
	private static final int CONTENTS_START_DEPTH = 2;

	//parse基点タグ
	private static final int TAG_INFO       = 1;
	private static final int TAG_OPERATIONS = 2;
	
	// infoの子供タグ
	private static final int TAG_VERSIONS = 1;
	
	// versionsの子供タグ
	private static final int TAG_FROM = 1;
	private static final int TAG_TO = 2;
	
	// operationsの子供タグ
	private static final int TAG_MKDIR = 1;
	private static final int TAG_ADD = 2;
	private static final int TAG_UPDATE = 3;
	private static final int TAG_DELETE = 4;

	public ManifestParser(byte[] data){
		super(data);
	}

	/**
	 * info and operations may come in any order and may repeat; a later one replaces the earlier
	 * result.
	 */
	public Manifest loadManifest(){
		Manifest manifest = new Manifest();

		int tag = waitTags(CONTENTS_START_DEPTH, TAG_SET_MANIFEST);
		while (tag > 0) {
			switch (tag) {
			    case TAG_INFO:
			    	manifest.info = loadInfo(CONTENTS_START_DEPTH + 1);		    		
		    		break;
			    case TAG_OPERATIONS:
			    	manifest.operations = loadOperations(CONTENTS_START_DEPTH + 1);
			    	break;
			}
			tag = waitTags(CONTENTS_START_DEPTH, TAG_SET_MANIFEST);
		}

		return manifest;
	}	

	private Info loadInfo(int iBaseDepth){
		Info info = new Info();
		
		// Only versions is searched, so any hit is 1; a later versions replaces the earlier one.
		int tag = waitTags(iBaseDepth, TAG_NAME_VERSIONS);
		while (tag > 0) {
			switch (tag) {
			    case TAG_VERSIONS:
			    	info.versions = loadVersions(iBaseDepth + 1);		    		
		    		break;
			}
			tag = waitTags(iBaseDepth, TAG_NAME_VERSIONS);
		}
		
		return info;
	}	

	private Versions loadVersions(int iBaseDepth){
		Versions versions = new Versions();
		
		// from and to keep their text as read, with no parsing, and a repeated element overwrites
		// the earlier value.
		int tag = waitTags(iBaseDepth, TAG_SET_VERSIONS);
		while (tag > 0) {
			switch (tag) {
			    case TAG_FROM:
			    	versions.from = getText();
		    		break;
			    case TAG_TO:
			    	versions.to = getText();
		    		break;
			}
			tag = waitTags(iBaseDepth, TAG_SET_VERSIONS);
		}
		
		return versions;
	}
	
	/**
	 * Keeps operations in document order; the list is assigned only when at least one was read, so
	 * an empty operations element leaves that field as constructed.
	 */
	private Operations loadOperations(int iBaseDepth){
		Operations operations = new Operations();
		
		ArrayList<Operation> elements = new ArrayList<Operation>();
		
		Operation ope;
		int tag = waitTags(iBaseDepth, TAG_SET_OPERATION);
		while (tag > 0) {
			ope = null;
			switch (tag) {
			    case TAG_MKDIR:
			    	ope = loadMkdir();		    		
		    		break;
			    case TAG_ADD:
			    	ope = loadAdd();
		    		break;
			    case TAG_UPDATE:
			    	ope = loadUpdate();		    		
		    		break;
			    case TAG_DELETE:
			    	ope = loadDelete();		    		
		    		break;
			}
			if (ope != null) {
				elements.add(ope);
			}
			tag = waitTags(iBaseDepth, TAG_SET_OPERATION);
		}
		
		if ( elements.size() > 0 ) {
			operations.operations = elements;
		}
		
		return operations;
	}	
	
	private Mkdir loadMkdir(){
		
		Mkdir result = new Mkdir();
		
		result.text = getText();
		
		return result;
	}

	private Add loadAdd(){
		
		Add result = new Add();
		
		// The hash is read before getText because getText moves the parser off the start tag,
		// after which setAttributes would copy nothing; update and delete follow the same order.
		setAttributes(result, ATTR_NAME_HASH);
		result.text = getText();
		
		return result;
	}

	private Update loadUpdate(){
		
		Update result = new Update();
		
		setAttributes(result, ATTR_NAME_HASH);
		result.text = getText();
		
		return result;
	}

	private Delete loadDelete(){
		
		Delete result = new Delete();
		
		setAttributes(result, ATTR_NAME_HASH);
		result.text = getText();
		
		return result;
	}
}
