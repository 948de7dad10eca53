package cz.zenvovan.jobpool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the web application once per test run, in-process in Jetty on a free port of 127.0.0.1,
 * against a database that bin/database.sh makes anew (system property test.db, default jobpool_test).
 * Its Spring context is the one the program runs on.
 */
public class TestApplication {
	/**
	 * Relative to the working directory, so the tests must run from the directory above 001_cz.
	 */
	public static final File WEBAPP = new File("001_cz/src/main/webapp");
	private static WebAppContext webapp;
	private static String url;

	/**
	 * @return the Spring context of the running web application
	 */
	public static synchronized ApplicationContext context() throws Exception {
		// Synchronized so that concurrent first calls start the application only once.
		start(true);
		return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
	}

	/**
	 * @return the address of the running web application, e.g. http://127.0.0.1:41234/
	 */
	public static synchronized String url() throws Exception {
		start(true);
		return url;
	}

	/** Starts the web application on the database of test.db as it is, in the JVM of startCopy. */
	public static void main(String[] args) throws Exception {
		start(false);
	}

	/**
	 * Starts the web application anew, as after a stop, in a JVM of its own (main, its output in target/copy.log)
	 * on a copy of the test database, test.db + "_copy".
	 * @return the JVM, to be destroyed
	 */
	public static Process startCopy() throws Exception {
		String db = System.getProperty("test.db", "jobpool_test");
		run("bin/database.sh", "--fresh", db + "_copy");
		// Goes through sh for the pipe of mysqldump into mysql.
		run("sh", "-c", "mysqldump " + db + " | mysql " + db + "_copy");
		// The child gets this JVM's java and classpath and runs main on the copy, with its output
		// and errors together in target/copy.log.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dtest.db=" + db + "_copy", TestApplication.class.getName()).redirectErrorStream(true).redirectOutput(new File("target/copy.log")).start();
	}

	/**
	 * Only the first call starts anything, so fresh takes effect only then.
	 */
	private static void start(boolean fresh) throws Exception {
		if (webapp != null) {
			return;
		}
		String db = System.getProperty("test.db", "jobpool_test");
		if (fresh) {
			run("bin/database.sh", "--fresh", db);
		}
		// Set before the server starts so the application reads it at startup. UTF-8 keeps
		// accented texts as typed.
		System.setProperty("db.string", "jdbc:mysql://127.0.0.1:3306/" + db
				+ "?useUnicode=true&characterEncoding=UTF-8&useSSL=false&readOnlyPropagatesToServer=false");
		// the MarkTime stand-in's address (MarkTimeServer; the tests start it on that port when they need it)
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The port is held just long enough to read it. Closing it lets the server the tests start
		// bind it.
		System.setProperty("marktime.url", "http://127.0.0.1:" + free.getLocalPort());
		free.close();
		// Port 0 lets the system choose; the real port is read after start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		webapp = new WebAppContext(WEBAPP.getPath(), "/");
		// Classes of the test classpath take priority over those under WEB-INF.
		webapp.setParentLoaderPriority(true);
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration(),
				new JettyWebXmlConfiguration() });
		// Of the container classpath's jars, only the struts jars are scanned.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
		// A web application that fails to deploy does not make start throw, so the test checks for
		// it here.
		if (webapp.getUnavailableException() != null) {
			throw new IllegalStateException("the web application did not start", webapp.getUnavailableException());
		}
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	public static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("failed: " + command[0]);
		}
	}

	/**
	 * Uses the web application as a browser does: keeps its cookies and follows redirects.
	 */
	public static class Browser {
		public final CookieManager cookies = new CookieManager();
		/** address of the last page */
		public String location;
		/** bytes of the last page */
		public byte[] bytes;

		/**
		 * @param path path below the application, with its query
		 * @return the page
		 */
		public String get(String path) throws Exception {
			return request(new URL(url() + path), null, null);
		}

		/**
		 * @param nameValues names and values of the form fields
		 * @return the page
		 */
		public String post(String path, String... nameValues) throws Exception {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < nameValues.length; i += 2) {
				// Only values are URL-encoded, so names must need no encoding and nameValues must
				// be of even length.
				body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			return request(new URL(url() + path), body.toString(), "application/x-www-form-urlencoded");
		}

		/**
		 * Posts a multipart form, as a form with a file field does.
		 * @param nameValues names and values of the fields; a name "@field" is a file field whose
		 *        value is the file's content, sent as the file "field.txt" ("@field=name": as "name")
		 * @return the page
		 */
		public String postMultipart(String path, String... nameValues) throws Exception {
			// A value holding the boundary would end its part early.
			String boundary = "----b" + System.nanoTime();
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < nameValues.length; i += 2) {
				String name = nameValues[i];
				body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"");
				if (name.startsWith("@")) {
					// The appended default makes split give "field.txt" when no name is given.
					// "@doc=a.pdf" gives the field doc and the file a.pdf.
					String[] file = (name.substring(1) + "=" + name.substring(1) + ".txt").split("=");
					body.append(file[0]).append("\"; filename=\"").append(file[1]).append("\"\r\nContent-Type: text/plain");
				} else {
					body.append(name).append('"');
				}
				body.append("\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
			}
			body.append("--").append(boundary).append("--\r\n");
			return request(new URL(url() + path), body.toString(), "multipart/form-data; boundary=" + boundary);
		}

		/**
		 * The fields that the page's form posting to the action sends as a browser shows it: its inputs (check
		 * boxes and radio buttons when ticked; no files or buttons), the selected option of each select (else
		 * its first), its text areas.
		 * @param changes names and values that the user types or chooses: each replaces the field's value, or is added
		 * @return names and values, for post or postMultipart
		 */
		public static String[] fields(String page, String action, String... changes) {
			// The action goes into the regex as is, so its dots match any character. The first
			// form whose action contains it is used.
			Matcher form = Pattern.compile("<form[^>]*action=\"[^\"]*" + action + "[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(page);
			if (!form.find()) {
				throw new IllegalStateException("no form of " + action + " in\n" + page);
			}
			List<String> fields = new ArrayList<String>();
			// \1 closes a tag of the same name. Inputs have no closing tag, so their group 3 stays
			// empty.
			Matcher m = Pattern.compile("<(input|select|textarea)\\b([^>]*)>(?:(.*?)</\\1>)?", Pattern.DOTALL).matcher(form.group(1));
			while (m.find()) {
				String type = attribute(m.group(2), "type", "text");
				String value = attribute(m.group(2), "value", "");
				if (m.group(1).equals("select")) {
					Matcher option = Pattern.compile("<option[^>]*?value=\"([^\"]*)\"[^>]*>").matcher(m.group(3));
					for (boolean first = true; option.find(); first = false) {
						// The first option is taken, and each selected one replaces it, so the
						// last selected wins.
						value = first || option.group().contains(" selected") ? option.group(1) : value;
					}
				} else if (m.group(1).equals("textarea")) {
					value = m.group(3);
				} else if (type.matches("file|submit|button|reset|image") || type.matches("checkbox|radio") && !m.group(2).contains(" checked")) {
					continue;
				}
				fields.add(attribute(m.group(2), "name", ""));
				// &amp; is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
				fields.add(value.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			}
			for (int i = 0; i < changes.length; i += 2) {
				int at = 0;
				// Steps by two over names only, so the first field of that name is the one
				// changed.
				while (at < fields.size() && !fields.get(at).equals(changes[i])) {
					at += 2;
				}
				// An unknown name is appended with an empty value, which the next line sets.
				if (at == fields.size()) {
					fields.add(changes[i]);
					fields.add("");
				}
				fields.set(at + 1, changes[i + 1]);
			}
			return fields.toArray(new String[0]);
		}

		private static String attribute(String tag, String name, String otherwise) {
			Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
			return m.find() ? m.group(1) : otherwise;
		}

		/** Posts a body of the given type (a SOAP request). @return the answer */
		public String send(String path, String body, String contentType) throws Exception {
			return request(new URL(url() + path), body, contentType);
		}

		private String request(URL address, String body, String contentType) throws Exception {
			HttpURLConnection c = (HttpURLConnection) address.openConnection();
			// Redirects are followed here so that each answer's cookies are stored before the next
			// request.
			c.setInstanceFollowRedirects(false);
			for (Map.Entry<String, List<String>> e : cookies.get(address.toURI(), Collections.<String, List<String>> emptyMap()).entrySet()) {
				for (String value : e.getValue()) {
					c.addRequestProperty(e.getKey(), value);
				}
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = c.getResponseCode();
			// Stored before following a redirect, so a session set by a login redirect goes with
			// the next request.
			cookies.put(address.toURI(), c.getHeaderFields());
			if (status >= 300 && status < 400) {
				// escaped as a browser does where the address holds characters a URL cannot (SaveAbc's redirect)
				String location = c.getHeaderField("Location").replace(" ", "%20").replace("<", "%3C").replace(">", "%3E");
				// A relative Location is resolved against the current address. The redirect is
				// followed as a GET without a body.
				return request(new URL(address, location), null, null);
			}
			location = address.toString();
			// On an error status the body comes from getErrorStream, which can be null, hence the
			// check in the loop.
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				page.write(buffer, 0, n);
			}
			bytes = page.toByteArray();
			if (status >= 400) {
				// An error status fails the test, with the page's text.
				throw new IllegalStateException(status + " " + address + "\n" + page.toString("UTF-8"));
			}
			return page.toString("UTF-8");
		}
	}
}
