/*
 * Stand-in for com.easycar.taglib.Jam2DataTag, the base of the easycar JSP
 * tags that read JAM2 data, which no registry serves. It gives its tags the
 * engines of the teledata Manager kept in the application attribute
 * "Jam2Manager".
 */
package com.easycar.taglib;

import javax.servlet.jsp.tagext.TagSupport;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.teledata.TelespaceException;

public class Jam2DataTag extends TagSupport {

	public static final String MANAGER = "Jam2Manager";

	/**
	 * Returns an engine of the telespace of that name.
	 */
	protected RecordSetEngine getEngine(String telespace, String engine) throws RecordSetException {
		Manager manager = (Manager)pageContext.getServletContext().getAttribute(MANAGER);
		try {
			return manager.getTelespaceByName(telespace).getEngine(engine);
		} catch (TelespaceException e) {
			throw new RecordSetException();
		}
	}
}
