/*
 * Stand-in for the JAM2 HTTP server (o5.aeiou.http.TeleServer), which is not
 * in the sources: it only holds view definitions registered by name.
 */
package o5.aeiou.http;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TeleServer {

	protected Map views = new HashMap();

	public void addViewDefinition(String name, ViewDefinition vd) {
		views.put(name, vd);
	}

	public ViewDefinition getViewDefinition(String name) {
		return (ViewDefinition)views.get(name);
	}

	/**
	 * A view: its columns (field names), the form that shows a record and
	 * the filter of its records.
	 */
	public static class ViewDefinition {

		protected Collection columns;
		protected String defaultForm;
		protected String filter;

		public ViewDefinition(Collection columns, String defaultForm, String filter) {
			this.columns = columns;
			this.defaultForm = defaultForm;
			this.filter = filter;
		}

		public Collection getColumns() {
			return columns;
		}

		public String getDefaultForm() {
			return defaultForm;
		}

		public String getFilter() {
			return filter;
		}
	}
}
