package com.melneren.brochure.auris.sb;

import java.util.HashMap;
import java.util.List;

/**
 * @desc Class represents versions
 * of product features.
 */

public class SpecificationsVersion {

	/**
	 * Each map holds one key: "columns", "section_name" or "row".
	 */
	public List<HashMap<String, String>> rows;
	public Boolean hasBodyType = false;
	
}
