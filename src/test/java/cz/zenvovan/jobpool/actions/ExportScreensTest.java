/*
 * Drives the export screens end to end through simulated browsers: an administrator builds or
 * edits export templates, and a developer, a submitter or another customer's administrator then
 * requests exports. The `template` helper posts the editor form and reads the new id from the
 * redirect. Each test builds its own pool with `TaskScreensTest.pool` and logs users in with
 * `login`. The PDF test briefly swaps the global `TaskpoolProperties` bundle and restores it
 * before asserting. `pdfText` and the ZIP reader decode binary responses that `Browser.bytes`
 * holds after a request.
 */
package cz.zenvovan.jobpool.actions;

import static cz.zenvovan.jobpool.actions.TaskScreensTest.find;
import static cz.zenvovan.jobpool.actions.TaskScreensTest.login;
import static cz.zenvovan.jobpool.actions.TaskScreensTest.pool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.actions.TaskScreensTest.Pool;
import cz.zenvovan.jobpool.beans.Job;

/** Export templates and their editor, the exports of the task list (CSV, PDF, RTF), the task's ZIP, the customer's files. */
public class ExportScreensTest {

	/**
	 * XSL-FO stylesheet for one A4 page that writes each `Task` element's `Name` as its own block,
	 * so an exported document should contain every listed task name.
	 */
	private static final String FO = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "
			+ "xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"A4\" page-height=\"29.7cm\" page-width=\"21cm\"><fo:region-body margin=\"2cm\"/>"
			+ "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"A4\"><fo:flow flow-name=\"xsl-region-body\">"
			+ "<xsl:for-each select=\"//Task\"><fo:block><xsl:value-of select=\"Name\"/></fo:block></xsl:for-each>"
			+ "</fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

	/** The administrator saves a new template (its XSL uploaded, active, in the list) through the editor. @return its id */
	private static String template(Browser admin, Pool p, String name, String format, String xsl, String... more) throws Exception {
		// Opening the editor first checks that the administrator reaches it and that its form
		// posts to `saveTemplate.do`.
		assertTrue(admin.get("editTemplate.do").contains("action=\"/saveTemplate.do\""));
		String[] form = { "id", "0", "customerId", "" + p.c.getId(), "name", name, "format", format, "encoding", "ISO-8859-1",
				"status", "1", "inOverview", "on", "@sourceFile", xsl };
		// The extra name/value pairs are appended after the fixed form, so `more` can add fields
		// such as `use` or `showDeveloper`.
		String[] all = new String[form.length + more.length];
		System.arraycopy(form, 0, all, 0, form.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		admin.postMultipart("saveTemplate.do", all);
		// After the save the browser sits at `editTemplate.do?id=N`, and the regex returns N.
		return find("editTemplate\\.do\\?id=(\\d+)$", admin.location);
	}

	/** The administrator offers the customer's default CSV template in the pool; it exports the developer's list, a task a row. */
	@Test
	public void defaultCsvTemplateExportsList() throws Exception {
		Pool p = pool();
		TestData.task(p.id, p.cust, "Alpha", "1.1.2031", 1);
		TestData.task(p.id, p.cust, "Beta", "1.1.2031", 1);
		Browser admin = login(p, p.c.getUser());
		// The list page must offer the administrator the link to the template list before that
		// list is scraped.
		assertTrue(admin.get("list?xsl=lf.xsl&format=html").contains("href=\"listTemplates.do\""));
		// Picks the id of the customer's existing template whose link text is `CSV`.
		String id = find("editTemplate\\.do\\?id=(\\d+)\" target=\"_blank\">CSV<", admin.get("listTemplates.do"));
		String page = admin.get("editTemplate.do?id=" + id);
		assertTrue(page, page.contains("ID;Pool;Task") && page.contains("name=\"use\" value=\"" + p.id + "\">"));
		// Re-saves that template with an empty `@sourceFile`; the later export still yields the
		// `ID;Pool;Task` header, so the stored XSL is what gets used.
		admin.postMultipart("saveTemplate.do", "id", id, "customerId", "" + p.c.getId(), "name", "CSV", "format", "csv", "encoding",
				"windows-1250", "status", "1", "inOverview", "on", "use", "" + p.id, "showDeveloper", "" + p.id, "@sourceFile", "");

		Browser dev = login(p, p.dev);
		// The export link is taken from the developer's own list page, so the test also proves the
		// template is offered to developers of this pool.
		String csv = dev.get(find("href=\"(ExportServlet\\?templateId=" + id + "&page=1)\"", dev.get("list?xsl=lf.xsl&format=html")));
		String[] rows = csv.trim().split("\n");
		// One header row plus the two tasks Alpha and Beta gives 3 rows.
		assertEquals(csv, 3, rows.length);
		assertTrue(csv, rows[0].startsWith("ID;Pool;Task") && csv.contains(";Work;Alpha;") && csv.contains(";Work;Beta;"));
	}

	/**
	 * Templates giving XSL-FO export the list as a PDF (whatever the template's encoding) and as RTF; a broken one
	 * ends on the error page, and so does one over the exporting time, whose thread still ends.
	 */
	@Test
	public void pdfRtfAndBrokenTemplates() throws Exception {
		Pool p = pool();
		TestData.task(p.id, p.cust, "Alpha", "1.1.2031", 1);
		Browser admin = login(p, p.c.getUser());
		String pdf = template(admin, p, "PDF", "pdf", FO);
		String utf8 = template(admin, p, "PDF UTF-8", "pdf", FO);
		// Re-saves the second PDF template with only its encoding changed to UTF-8, to show the
		// PDF output does not depend on the encoding.
		admin.postMultipart("saveTemplate.do", "id", utf8, "customerId", "" + p.c.getId(), "name", "PDF UTF-8", "format", "pdf", "encoding",
				"UTF-8", "status", "1", "inOverview", "on", "@sourceFile", "");
		String rtf = template(admin, p, "RTF", "rtf", FO);
		// The stylesheet's root element is never closed, so parsing it fails and the export must
		// end on the error page.
		String broken = template(admin, p, "Broken", "html", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");

		Browser dev = login(p, p.dev);
		dev.get("ExportServlet?templateId=" + pdf);
		// The bytes are read as ISO-8859-1 so each byte maps to exactly one character, which lets
		// the `%PDF` header be checked.
		assertTrue(new String(dev.bytes, "ISO-8859-1").startsWith("%PDF") && pdfText(dev.bytes).contains("Alpha"));
		String page = dev.get("ExportServlet?templateId=" + rtf);
		assertTrue(page, page.startsWith("{\\rtf1") && page.contains("Alpha"));
		page = dev.get("ExportServlet?templateId=" + broken);
		assertTrue(page, dev.location.endsWith("errorExport.jsp") && page.contains("Broken") && page.contains("Exception"));
		dev.get("ExportServlet?templateId=" + utf8);
		assertTrue(new String(dev.bytes, "ISO-8859-1").startsWith("%PDF") && pdfText(dev.bytes).contains("Alpha"));

		final ResourceBundle settings = TaskpoolProperties.getResourceBundle();
		// Wraps the current bundle so that `exportTime` reads "0" and every other key comes from
		// the original settings, which forces the export to exceed its time limit.
		TaskpoolProperties.setResourceBundle(new ResourceBundle() {
			protected Object handleGetObject(String key) {
				return key.equals("exportTime") ? "0" : settings.getObject(key);
			}

			public Enumeration<String> getKeys() {
				return settings.getKeys();
			}
		});
		// The `finally` puts the original bundle back even if the request throws, so later tests
		// see the real export time.
		try {
			page = dev.get("ExportServlet?templateId=" + pdf);
		} finally {
			TaskpoolProperties.setResourceBundle(settings);
		}
		assertTrue(page, dev.location.endsWith("errorExport.jsp") && page.contains("taken too long time"));
		// Each thread whose class name ends in `ExportServlet$TransformThread` gets up to 10
		// seconds to finish and must then be dead, so a timed-out transform does not keep running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("ExportServlet$TransformThread")) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
	}

	/** The text of a PDF's streams, those FOP compresses inflated. */
	private static String pdfText(byte[] pdf) throws Exception {
		String raw = new String(pdf, "ISO-8859-1");
		StringBuffer text = new StringBuffer();
		// Visits each occurrence of `/FlateDecode` and inflates the stream data that follows it.
		for (int i = raw.indexOf("/FlateDecode"); i >= 0; i = raw.indexOf("/FlateDecode", i + 1)) {
			// 7 is the length of `stream\n`, so `start` is the first byte of the compressed data.
			int start = raw.indexOf("stream\n", i) + 7;
			Inflater inflater = new Inflater();
			inflater.setInput(pdf, start, pdf.length - start);
			// Each stream's inflated text is limited to 64 KiB, which is enough for the one-line
			// documents these tests produce.
			byte[] out = new byte[65536];
			text.append(new String(out, 0, inflater.inflate(out), "ISO-8859-1"));
		}
		return text.toString();
	}

	/**
	 * A template offered only in one pool and only to developers shows in the developer's list and in the detail of
	 * that pool's task, not to the submitter nor in another pool; its XSL downloads; deleted, it is gone.
	 */
	@Test
	public void templateOfferedToDevelopersOfOnePool() throws Exception {
		Pool p = pool();
		Job j = TestData.task(p.id, p.cust, "Alpha", "1.1.2031", 1);
		// A task in a second pool of the same customer, used to show that the template appears
		// only in its own pool.
		Job other = TestData.task(TestData.pool(p.c, "Other", false, p.dev, 8), p.cust, "Elsewhere", "1.1.2031", 1);
		Browser admin = login(p, p.c.getUser());
		// The extra fields put the template in task detail pages and limit it to developers of
		// this pool.
		String id = template(admin, p, "Developers", "html", FO, "inDetail", "on", "use", "" + p.id, "showDeveloper", "" + p.id);
		String link = "ExportServlet?templateId=" + id + "&";

		Browser dev = login(p, p.dev);
		assertTrue(dev.get("list?xsl=lf.xsl&format=html").contains(link));
		// Detail pages escape `&` as `&amp;` in the link, so the expected text is escaped the same
		// way.
		assertTrue(dev.get("showJob.do?id=" + j.getId()).contains(link.replace("&", "&amp;")));
		assertFalse(dev.get("showJob.do?id=" + other.getId()).contains(link.replace("&", "&amp;")));
		Browser cust = login(p, p.cust);
		assertFalse(cust.get("list?xsl=lf.xsl&format=html").contains(link));

		// The download must return the uploaded XSL unchanged.
		assertEquals(FO, admin.get("servlet/GetTemplateServlet?id=" + id));
		// A successful delete answers with the page containing `winclose`.
		assertTrue(admin.get("DeleteTemplateServlet?id=" + id).contains("id=\"winclose\""));
		assertFalse(admin.get("listTemplates.do").contains("editTemplate.do?id=" + id + "\""));
		assertFalse(dev.get("list?xsl=lf.xsl&format=html").contains(link));
	}

	/** A task with two attachments exports as a ZIP of the task's CSV and both files. */
	@Test
	public void taskExportsAsZipWithAttachments() throws Exception {
		Pool p = pool();
		Job j = TestData.task(p.id, p.cust, "Zipped", "1.1.2031", 1);
		Browser cust = login(p, p.cust);
		TaskScreensTest.save(cust, p, j, "-1", "First file", "@theFile=one.txt", "one bytes");
		TaskScreensTest.save(cust, p, j, "-1", "Second file", "@theFile=two.txt", "two bytes");
		// The ZIP link is scraped from the task's detail page and fetched; its bytes stay in
		// `cust.bytes`.
		cust.get(find("href=\"(ExportTaskServlet\\?idDetailTask=" + j.getId() + ")\"", cust.get("showJob.do?id=" + j.getId())));

		Map<String, String> entries = new HashMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(cust.bytes));
		// Reads each entry into a buffer of at most 64 KiB, looping because a single `read` may
		// return only part of the entry.
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			byte[] b = new byte[65536];
			int n = 0;
			for (int r; (r = zip.read(b, n, b.length - n)) > 0;) {
				n += r;
			}
			// Drops a leading numeric folder, for example `42/one.txt` becomes `one.txt`, so the
			// entries can be looked up by plain file name.
			entries.put(e.getName().replaceAll("^\\d+/", ""), new String(b, 0, n, "UTF-8"));
		}
		// Two attachments plus the task's `exportTask.csv` make 3 entries.
		assertEquals(entries.toString(), 3, entries.size());
		assertEquals("one bytes", entries.get("one.txt"));
		assertEquals("two bytes", entries.get("two.txt"));
		String csv = entries.get("exportTask.csv");
		assertTrue(csv, csv.contains(";Zipped;") && csv.contains("First file") && csv.contains("Second file"));
	}

	/**
	 * Only the customer's administrator reaches its templates and files; another customer's template neither
	 * downloads nor exports; a new template needs a name and an XSL.
	 */
	@Test
	public void templatesOnlyForTheirCustomersAdministrator() throws Exception {
		Pool p = pool();
		Browser admin = login(p, p.c.getUser());
		String csv = find("editTemplate\\.do\\?id=(\\d+)\"", admin.get("listTemplates.do"));
		Browser dev = login(p, p.dev);
		// A developer who is not the administrator is shown the login form instead of the template
		// and file lists.
		assertTrue(dev.get("listTemplates.do").contains("action=\"login.do\""));
		assertTrue(dev.get("listUserFiles.do?action=LIST").contains("action=\"login.do\""));
		assertTrue(dev.get("editTemplate.do?id=" + csv).contains("id=\"winclose\""));
		// An empty body means the template source was not handed out.
		assertEquals("", dev.get("servlet/GetTemplateServlet?id=" + csv));
		// A second pool belongs to a different customer, whose administrator must not reach the
		// first customer's template.
		Pool q = pool();
		Browser stranger = login(q, q.c.getUser());
		assertEquals("", stranger.get("servlet/GetTemplateServlet?id=" + csv));
		assertEquals("", stranger.get("ExportServlet?templateId=" + csv));

		// A new template with a blank name and no file must report both errors at once.
		String page = admin.postMultipart("saveTemplate.do", "id", "0", "customerId", "" + p.c.getId(), "name", "", "format", "csv", "@sourceFile", "");
		assertTrue(page, page.contains("The template name is required.") && page.contains("The template file is required."));
	}

	/** The administrator uploads two files, downloads one by its address, overwrites one only when asked and deletes one. */
	@Test
	public void userFilesUploadedOverwrittenDeleted() throws Exception {
		Pool p = pool();
		Browser admin = login(p, p.c.getUser());
		assertTrue(admin.get(find("href=\"(listUserFiles\\.do\\?action=LIST)\"", admin.get("list?xsl=lf.xsl&format=html"))).contains("id=\"files\""));
		// the files stay on disk, the test database does not: names of this run
		String a = "a" + System.nanoTime() + ".txt", b = "b" + System.nanoTime() + ".txt";
		admin.postMultipart("listUserFiles.do", "action", "UPLOAD", "@userFile=" + a, "first");
		String page = admin.postMultipart("listUserFiles.do", "action", "UPLOAD", "@userFile=" + b, "second");
		assertTrue(page, page.contains(">" + a + "<") && page.contains(">" + b + "<"));
		// The page lists an absolute download address; the regex keeps only the path after the
		// host, and `&amp;` is unescaped for the request.
		String url = find("href=\"https?://[^/]+/(servlet/GetUserFileServlet\\?customerId=\\d+&amp;filename=" + a + ")\"", page).replace("&amp;", "&");
		assertEquals("first", admin.get(url));

		// Uploading an existing name without `overwrite` is refused, and the stored content stays
		// `first`.
		page = admin.postMultipart("listUserFiles.do", "action", "UPLOAD", "@userFile=" + a, "changed");
		assertTrue(page, page.contains("The file already exists."));
		assertEquals("first", admin.get(url));
		admin.postMultipart("listUserFiles.do", "action", "UPLOAD", "overwrite", "on", "@userFile=" + a, "changed");
		assertEquals("changed", admin.get(url));

		// The delete link for `b` is taken from the last listing and unescaped before it is
		// requested.
		page = admin.get(find("href=\"(listUserFiles\\.do\\?action=DELETE&amp;userFilename=" + b + ")\"", page).replace("&amp;", "&"));
		assertTrue(page, page.contains(">" + a + "<") && !page.contains(">" + b + "<"));
	}
}
