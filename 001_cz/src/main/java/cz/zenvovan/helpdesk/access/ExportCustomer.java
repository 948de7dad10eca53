/*
 * Exports one customer's data into a single zip archive, driven by a servlet that starts, stops
 * and collects a background thread. A GET with an id starts ExportCustomerThread. Its run() writes
 * a fixed sequence of XML entries into customer.zip, gathers attachment files into a separate
 * logos.zip, and finally nests that archive inside customer.zip. Progress reaches the page through
 * the static output list: each step appends one line and then overwrites it in place. The static
 * status string tells doGet which request is allowed next. The thread's listId field carries ids
 * from one step to the next, so the export steps must run in the order run() calls them.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbstractComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.middle.HelpdeskFilter;
import cz.zenvovan.helpdesk.middle.HelpdeskMapping;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilter;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Autotask;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.DfOnDfTransitionDbBean;
import cz.zenvovan.jobpool.beans.DfOnWfDbBean;
import cz.zenvovan.jobpool.beans.DynamicFieldValue;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.JobpoolUser;
import cz.zenvovan.jobpool.beans.LabelValueBean2;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.UseTemplate;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.beans.WfOnDfDbBean;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Autotasks;
import cz.zenvovan.jobpool.logic.Pop3Mappings;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Servlet whose static fields are shared by every request and by the export thread, so only one
 * export is tracked at a time. A page reads the progress through getOutput().
 */
public class ExportCustomer extends HttpServlet {
	/**
	 * Progress lines shown to the user. Each export step adds one line and keeps rewriting the
	 * last element as it advances, so the newest value of the current step is always at the end. A
	 * fresh list replaces it when an export starts and when the finished result is collected.
	 */
	static List<String> output = new ArrayList<String>();
	/**
	 * The export in progress or just finished. doGet uses it to stop the export or to read the
	 * folder of the finished file, and sets it back to null afterwards.
	 */
	static ExportCustomerThread thread = null;

	public static final String NOT_ACTIVE = "exportCustomerNotAction";
	public static final String RUNNING = "exportCustomerRunning";
	public static final String DONE = "exportCustomerDone";

	/**
	 * Goes from NOT_ACTIVE to RUNNING when a thread is constructed, and from RUNNING to DONE when
	 * run() completes every step. It returns to NOT_ACTIVE on stop (through kill) or when the done
	 * result is collected.
	 */
	public static String status = NOT_ACTIVE;

	protected void doGet(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {

		// The id parameter starts an export for that customer, stop aborts a running one, and done
		// collects a finished one. For stop and done only their presence counts; their values are
		// ignored.
		String idString = httpServletRequest.getParameter("id");
		boolean buttonStop = httpServletRequest.getParameter("stop") != null;
		boolean buttonDone = httpServletRequest.getParameter("done") != null;

		// Without an id the request must carry stop or done; otherwise the plain error text is the
		// whole response and nothing changes.
		if (idString == null || idString.equals("")) {
			if (!buttonStop && !buttonDone) {
				httpServletResponse.getOutputStream().write(
						"ERROR parameters".getBytes());
				return;
			}
		}

		// A new export starts only when none is RUNNING, which includes the case where a previous
		// one is DONE but not yet collected. An id sent during a run, like a stop sent when
		// nothing runs, falls through to the redirect below. A non-numeric id makes
		// Integer.parseInt throw NumberFormatException.
		if (idString != null && !idString.equals("")
				&& !status.equals(RUNNING)) {
			thread = new ExportCustomerThread(Integer.parseInt(idString));
			thread.start();
		} else if (buttonStop && status.equals(RUNNING)) {
			// kill() runs on this request thread. It resets the status, closes the export's
			// streams and deletes its folder before interrupting the export thread.
			httpServletResponse.getOutputStream().write("EXPORT STOPED".getBytes());
			thread.kill();
			thread = null;
			return;
		} else if (buttonDone && status.equals(DONE)) {
			// Collecting the result resets progress and status so the next id request can start a
			// new export. The response names the zip relative to the logos directory, as
			// logos/__export__ followed by the milliseconds, then /customer.zip.
			output = new ArrayList<String>();
			httpServletResponse.getOutputStream().write(("EXPORT DONE - file: logos/" + thread.directory + "/" + thread.zipFile).getBytes());
			status = NOT_ACTIVE;
			thread = null;
			return;
		}

		// Start requests, and any stop or done request that matched no branch, end on the progress
		// page, which then polls getOutput.
		httpServletResponse.sendRedirect("exportCustomer.jsp");
	}

	/**
	 * Returns the live list, not a copy; the export thread keeps adding and overwriting lines
	 * while callers read it.
	 */
	public static List<String> getOutput() {
		return output;
	}

	/**
	 * Background export of one customer. Each xxx2Xml step opens a new entry in customerZip,
	 * replaces the shared writer with a new XMLStreamWriter on that stream, writes one root
	 * element and flushes. ZipOutputStream.putNextEntry closes the previous entry. Each step must
	 * therefore flush before the next step opens its entry, or buffered XML would end up in the
	 * wrong entry.
	 */
	class ExportCustomerThread extends Thread {

		/**
		 * Source of the helpdesk components read by the helpdesk-side steps: pool mappings,
		 * filters, user filters, dynamic fields and the Abc components written as escalations.
		 */
		ComponentBuilder builder;

		String zipFile;
		ZipOutputStream customerZip; // customer.xml, users.xml, accesslist.xml,
										// pools.xml, hdpop3mapping.xml, tppop3mapping.xml,
										// filters.xml, dynfields.xml, escalations.xml, jobs.xml,
										// historystate.xml, autotasks.xml, templates.xml, logos.zip
		ZipOutputStream logosZip = null; // all attachments
		/**
		 * Name of the folder for this export under the logos path. It holds customer.zip and,
		 * while the export runs, the temporary logos.zip.
		 */
		String directory;

		/**
		 * Set by customer2Xml and read by users2Xml to mark the admin user, so customer2Xml must
		 * run first.
		 */
		Customer customer; // all informations from customer
		/**
		 * Hand-over list between steps. users2Xml fills it with user ids for access2Xml. pools2Xml
		 * refills it with pool ids for hdPop3Mapping2Xml and jobs2Xml. jobs2Xml refills it with
		 * job ids for historyState2Xml. Each filling step clears it first.
		 */
		List<Integer> listId;
		Logger log = Logger.getLogger(ExportCustomer.class);
		/**
		 * The current writer. Every step replaces it, and writeRight and the cleanup in run() and
		 * kill() use whichever writer is current at that moment.
		 */
		XMLStreamWriter writer = null; // XML writer
		int customerId;

		/**
		 * Marks the export RUNNING and empties the shared progress list as soon as the thread
		 * object is built, before start(). From then on doGet refuses to start a second export.
		 */
		ExportCustomerThread(int customerId) {
			ExportCustomer.status = RUNNING;
			ExportCustomer.output = new ArrayList<String>();
			this.zipFile = "customer.zip";
			// The millisecond suffix keeps the folders of successive exports apart, so an earlier
			// export's files are never overwritten.
			this.directory = "__export__" + System.currentTimeMillis();
			this.builder = HelpdeskFactory.newInstance().getComponentBuilder();
			this.listId = new LinkedList<Integer>();
			this.customerId = customerId;
		}

		/**
		 * Writes the customer's own record as customer.xml, the first entry of customer.zip. Logo
		 * holds only the bare file name from getFileName, which also copies the logo into logosZip
		 * under the prefix c followed by the customer id.
		 */
		private void customer2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT LICENCE");
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The loaded customer is kept in the field because users2Xml needs its admin user
			// later.
			customer = TaskpoolLowLevelDomain.getInstance().getCustomers()
					.getCustomer(id);

			// Unlike the list steps, this progress line is added once and never rewritten.
			output.add("EXPORT LICENCE - " + customer.getName() + ", ID:" + customer.getId());

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Customer");

			writer.writeStartElement("ID");
			// Every value goes through getValue, so a null property becomes an empty element
			// instead of an exception or the text null.
			writer.writeCharacters(getValue(customer.getId()));
			writer.writeEndElement();

			writer.writeStartElement("Name");
			writer.writeCharacters(getValue(customer.getName()));
			writer.writeEndElement();

			writer.writeStartElement("StatusID");
			writer.writeCharacters(getValue(customer.getStatusid()));
			writer.writeEndElement();

			writer.writeStartElement("Users");
			writer.writeCharacters(getValue(customer.getUsers()));
			writer.writeEndElement();

			writer.writeStartElement("ExpirationDate");
			writer.writeCharacters(getValue(customer.getExpirationDate()));
			writer.writeEndElement();

			writer.writeStartElement("DevUsers");
			writer.writeCharacters(getValue(customer.getDevUsers()));
			writer.writeEndElement();

			writer.writeStartElement("Jobpools");
			writer.writeCharacters(getValue(customer.getJobpools()));
			writer.writeEndElement();

			writer.writeStartElement("Jobs");
			writer.writeCharacters(getValue(customer.getJobs()));
			writer.writeEndElement();

			writer.writeStartElement("Hash");
			writer.writeCharacters(getValue(customer.getHash()));
			writer.writeEndElement();

			writer.writeStartElement("Url");
			writer.writeCharacters(getValue(customer.getUrl()));
			writer.writeEndElement();

			writer.writeStartElement("Logo");
			writer.writeCharacters(getFileName(customer.getLogo(), "c", customer.getId()));
			writer.writeEndElement();

			writer.writeStartElement("Hdpools");
			writer.writeCharacters(getValue(customer.getHdpools()));
			writer.writeEndElement();

			writer.writeStartElement("Code");
			writer.writeCharacters(getValue(customer.getCode()));
			writer.writeEndElement();

			writer.writeStartElement("LdapActive");
			writer.writeCharacters(getValue(customer.isLdapActive()));
			writer.writeEndElement();

			// The LDAP host, login, search and mapping elements are written only when LDAP is
			// active, so a reader of customer.xml must treat them as optional.
			if (customer.isLdapActive()) {
				writer.writeStartElement("LdapHostname");
				writer.writeCharacters(getValue(customer.getLdapHostname()));
				writer.writeEndElement();

				writer.writeStartElement("LdapLogin");
				writer.writeCharacters(getValue(customer.getLdapLogin()));
				writer.writeEndElement();

				writer.writeStartElement("LdapPassword");
				writer.writeCharacters(getValue(customer.getLdapPassword()));
				writer.writeEndElement();

				writer.writeStartElement("LdapBase");
				writer.writeCharacters(getValue(customer.getLdapBase()));
				writer.writeEndElement();

				writer.writeStartElement("LdapSearch");
				writer.writeCharacters(getValue(customer.getLdapSearch()));
				writer.writeEndElement();

				writer.writeStartElement("LdapSearchUser");
				writer.writeCharacters(getValue(customer.getLdapSearchUser()));
				writer.writeEndElement();

				writer.writeStartElement("LdapUseDN");
				writer.writeCharacters(getValue(customer.isLdapUseDN()));
				writer.writeEndElement();

				writer.writeStartElement("LdapMapLogin");
				writer.writeCharacters(getValue(customer.getLdapMapLogin()));
				writer.writeEndElement();

				writer.writeStartElement("LdapMapFirstname");
				writer.writeCharacters(getValue(customer.getLdapMapFirstname()));
				writer.writeEndElement();

				writer.writeStartElement("LdapMapLastname");
				writer.writeCharacters(getValue(customer.getLdapMapLastname()));
				writer.writeEndElement();

				writer.writeStartElement("LdapMapPhone");
				writer.writeCharacters(getValue(customer.getLdapMapPhone()));
				writer.writeEndElement();

				writer.writeStartElement("LdapMapEmail");
				writer.writeCharacters(getValue(customer.getLdapMapEmail()));
				writer.writeEndElement();
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			// Pushes the buffered XML into the customer.xml entry now. The entry itself is closed
			// by the putNextEntry call in users2Xml.
			writer.flush();
		}

		/**
		 * Writes every user of the customer as users.xml and records their ids in listId for
		 * access2Xml.
		 */
		private void users2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT USERS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			List<User> users = TaskpoolLowLevelDomain.getInstance().getUsers()
					.getUsers(id);
			// Depends on customer from customer2Xml. Only the user whose id equals the customer's
			// own user id gets admin="true".
			int adminId = customer.getUser().getId();
			// Removes any ids left in the list before refilling it with user ids.
			listId.clear();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Users");

			// Progress is a percentage: count grows by 100 per user and is divided by the total.
			// With 4 users the line reads Users 25.0%, Users 50.0%, Users 75.0% and Users 100.0%.
			// With no users the loop never runs, so there is no division.
			double countAll = users.size();
			double count = 0.0;
			output.add("Users 0%");

			for (User user : users) {
				count += 100.0;
				writer.writeStartElement("User");
				// The admin flag is an attribute of User, not a child element, so it sits beside
				// the ID element rather than inside the list of fields.
				writer.writeAttribute("admin", adminId == user.getId() ? "true" : "false");
				listId.add(user.getId());

				writer.writeStartElement("ID");
				writer.writeCharacters(getValue(user.getId()));
				writer.writeEndElement();

				writer.writeStartElement("Username");
				writer.writeCharacters(getValue(user.getUsername()));
				writer.writeEndElement();

				writer.writeStartElement("Password");
				writer.writeCharacters(getValue(user.getPassword()));
				writer.writeEndElement();

				writer.writeStartElement("Firstname");
				writer.writeCharacters(getValue(user.getFirstname()));
				writer.writeEndElement();

				writer.writeStartElement("Lastname");
				writer.writeCharacters(getValue(user.getLastname()));
				writer.writeEndElement();

				writer.writeStartElement("Email");
				writer.writeCharacters(getValue(user.getEmail()));
				writer.writeEndElement();

				writer.writeStartElement("StatusID");
				writer.writeCharacters(getValue(user.getStatusid()));
				writer.writeEndElement();

				writer.writeStartElement("ActiveJobpoolID");
				writer.writeCharacters(getValue(user.getActiveJobpoolId()));
				writer.writeEndElement();

				writer.writeStartElement("Langid");
				writer.writeCharacters(getValue(user.getLangid()));
				writer.writeEndElement();

				writer.writeStartElement("Ownnotif");
				writer.writeCharacters(getValue(user.isOwnnotif()));
				writer.writeEndElement();

				writer.writeStartElement("NotifType");
				writer.writeCharacters(getValue(user.getNotifType()));
				writer.writeEndElement();

				writer.writeStartElement("NotifInterval");
				writer.writeCharacters(getValue(user.getNotifInterval()));
				writer.writeEndElement();

				writer.writeStartElement("NotifStart");
				writer.writeCharacters(getValue(user.getNotifStart()));
				writer.writeEndElement();

				writer.writeStartElement("NotifStop");
				writer.writeCharacters(getValue(user.getNotifStop()));
				writer.writeEndElement();

				writer.writeStartElement("LdapSync");
				writer.writeCharacters(getValue(user.isLdapSync()));
				writer.writeEndElement();

				writer.writeStartElement("AutomaticLogin");
				writer.writeCharacters(getValue(user.isAutomaticLogin()));
				writer.writeEndElement();

				writer.writeStartElement("TimeOfRememberMe");
				writer.writeCharacters(getValue(user.getTimeOfRememberMe()));
				writer.writeEndElement();

				writer.writeStartElement("LastTasks");
				writer.writeCharacters(getValue(user.getLastTasks()));
				writer.writeEndElement();

				writer.writeEndElement();

				// Overwrites the line added before the loop instead of appending, so each step
				// adds exactly one line to the progress list.
				output.set(output.size() - 1, "Users " + (count / countAll) + "%");
			}

			// Set after the loop so the step ends on Users 100% even when there was no user to
			// count.
			output.set(output.size() - 1, "Users 100%");

			writer.writeEndElement();
			writer.writeEndDocument();
			writer.flush();
		}

		/**
		 * Uses the user ids collected by users2Xml. For each user it writes one empty AccessList
		 * element per jobpool the user can access, with the jobpool, role and user ids as
		 * attributes. A user with no jobpools contributes nothing.
		 */
		private void access2Xml(List<Integer> usersId, String fileName) throws Exception {
			log.info("EXPORT ACCESSLIST");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			AccessLists als = TaskpoolLowLevelDomain.getInstance()
					.getAccessLists();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("AccessLists");

			output.add("Accesslist 0%");
			double count = 0.0;
			double countAll = usersId.size();

			for (int userId : usersId) {
				count += 100.0;
				// Output follows the order of usersId, then the iteration order of each user's
				// jobpool set.
				AccessList al = als.getAccessList(userId);
				Set<Integer> poolsId = al.getJobpools();

				for (int poolId : poolsId) {
					writer.writeStartElement("AccessList");
					writer.writeAttribute("JobpoolID", getValue(poolId));
					writer.writeAttribute("RoleID", getValue(al.getJobpoolRight(poolId)));
					writer.writeAttribute("UserID", getValue(userId));
					writer.writeEndElement();
				}

				output.set(output.size() - 1, "Accesslist " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Accesslist 100%");
			writer.flush();
		}

		// export metatag for HELPDESK
		private void content2Xml(XMLStreamWriter writer, AbstractComponent component) throws Exception {

			// A null component writes nothing at all, not even an empty Contents element, so
			// callers can pass a lookup result directly.
			if (component == null) {
				return;
			}

			// Writes the component id as an attribute, then one Content element per associated
			// metatag, with the metatag key as attribute and its value as text.
			writer.writeStartElement("Contents");
			writer.writeAttribute("ID", String.valueOf(component.getComponentId()));

			Collection contentsColl = component.getAssocMetatags();
			for (Object metatagObj : contentsColl) {
				// Every associated metatag key must be an Integer; any other type makes this cast
				// throw ClassCastException and aborts the export.
				Integer metatag = (Integer) metatagObj;
				writer.writeStartElement("Content");
				writer.writeAttribute("metatagID", String.valueOf(metatag));
				writer.writeCharacters(getValue(component.getMetatag(metatag.intValue())));
				writer.writeEndElement();
			}

			writer.writeEndElement();
		}

		/**
		 * Writes every jobpool of the customer with its settings, right maps, used dynamic fields,
		 * jobpool users and helpdesk content, and replaces listId with the pool ids. The listId
		 * parameter is the thread's own field, passed in by run(). Clearing it here drops the user
		 * ids, which access2Xml has already used.
		 */
		private void pools2Xml(int id, List<Integer> listId, String fileName) 
				throws Exception {
			log.info("EXPORT POOLS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			List<Jobpool> jps = TaskpoolLowLevelDomain.getInstance()
					.getJobpools().getJobpools(id);
			listId.clear();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Pools");

			output.add("Pools 0%");
			double count = 0.0;
			double countAll = jps.size();

			for (Jobpool jp : jps) {
				writer.writeStartElement("Pool");
				count += 100.0;

				writer.writeStartElement("ID");
				writer.writeCharacters(getValue(jp.getId()));
				writer.writeEndElement();
				// Pool ids are collected for hdPop3Mapping2Xml and jobs2Xml, which run after this
				// step.
				listId.add(jp.getId());

				writer.writeStartElement("Name");
				writer.writeCharacters(getValue(jp.getName()));
				writer.writeEndElement();

				writer.writeStartElement("StatusID");
				writer.writeCharacters(getValue(jp.getStatusId()));
				writer.writeEndElement();

				writer.writeStartElement("CustomerID");
				writer.writeCharacters(getValue(jp.getCustomerId()));
				writer.writeEndElement();

				writer.writeStartElement("Logo");
				// The logo's bytes go into logosZip under p followed by the pool id; the XML keeps
				// only the file name.
				writer.writeCharacters(getFileName(jp.getLogo(), "p", jp.getId()));
				writer.writeEndElement();

				writer.writeStartElement("Date");
				writer.writeCharacters(getValue(jp.getDate()));
				writer.writeEndElement();

				writer.writeStartElement("Type");
				writer.writeCharacters(getValue(jp.getType()));
				writer.writeEndElement();

				writer.writeStartElement("Days");
				writer.writeCharacters(getValue(jp.getDays()));
				writer.writeEndElement();

				writer.writeStartElement("Email");
				writer.writeCharacters(getValue(jp.getEmail()));
				writer.writeEndElement();

				writer.writeStartElement("OwnNotif");
				writer.writeCharacters(getValue(jp.isOwnnotif()));
				writer.writeEndElement();

				writer.writeStartElement("NotifType");
				writer.writeCharacters(getValue(jp.getNotifType()));
				writer.writeEndElement();

				writer.writeStartElement("NotifInterval");
				writer.writeCharacters(getValue(jp.getNotifInterval()));
				writer.writeEndElement();

				writer.writeStartElement("NotifStart");
				writer.writeCharacters(getValue(jp.getNotifStart()));
				writer.writeEndElement();

				writer.writeStartElement("NotifStop");
				writer.writeCharacters(getValue(jp.getNotifStop()));
				writer.writeEndElement();

				writer.writeStartElement("PoolType");
				writer.writeCharacters(getValue(jp.isPoolType()));
				writer.writeEndElement();

				writer.writeStartElement("InvoiceLoop");
				writer.writeCharacters(getValue(jp.isInvoiceLoop()));
				writer.writeEndElement();

				writer.writeStartElement("CanBeAssigned");
				writer.writeCharacters(getValue(jp.isCanBeAssigned()));
				writer.writeEndElement();

				writer.writeStartElement("CanBeTaken");
				writer.writeCharacters(getValue(jp.getCanBeTaken()));
				writer.writeEndElement();

				writer.writeStartElement("ReturnTo");
				writer.writeCharacters(getValue(jp.getReturnTo()));
				writer.writeEndElement();

				writer.writeStartElement("AutoArchiv");
				writer.writeCharacters(getValue(jp.isAutoArchiv()));
				writer.writeEndElement();

				writer.writeStartElement("PropDev");
				writer.writeCharacters(getValue(jp.getPropDev()));
				writer.writeEndElement();

				writer.writeStartElement("PropDevS");
				writer.writeCharacters(getValue(jp.getPropDevS()));
				writer.writeEndElement();

				writer.writeStartElement("PropZad");
				writer.writeCharacters(getValue(jp.getPropZad()));
				writer.writeEndElement();

				writer.writeStartElement("DevCanCreate");
				writer.writeCharacters(getValue(jp.isDevCanCreate()));
				writer.writeEndElement();

				writer.writeStartElement("MarktimeSyncState");
				writer.writeCharacters(getValue(jp.getMarktimeSyncState()));
				writer.writeEndElement();

				writer.writeStartElement("MarktimeTemplateId");
				writer.writeCharacters(getValue(jp.getMarktimeTemplateId()));
				writer.writeEndElement();

				writer.writeStartElement("ShortLoop");
				writer.writeCharacters(getValue(jp.isShortLoop()));
				writer.writeEndElement();

				writer.writeStartElement("CmApproveReal");
				writer.writeCharacters(getValue(jp.isCmApproveReal()));
				writer.writeEndElement();

				writer.writeStartElement("SmApproveReal");
				writer.writeCharacters(getValue(jp.isSmApproveReal()));
				writer.writeEndElement();

				writer.writeStartElement("Category");
				writer.writeCharacters(getValue(jp.getCategory()));
				writer.writeEndElement();

				// Each right block has one child per role, and each child lists a boolean per
				// state id; writeRight writes the children.
				writer.writeStartElement("DeadlineRight");
				writeRight(jp.getDeadlineRightCustomer(), "Customer");
				writeRight(jp.getDeadlineRightCustomerManager(), "CustomerManager");
				writeRight(jp.getDeadlineRightServiceManager(), "ServiceManager");
				writeRight(jp.getDeadlineRightDeveloper(), "Developer");
				writer.writeEndElement();

				writer.writeStartElement("PriceRight");
				writeRight(jp.getPriceRightCustomer(), "Customer");
				writeRight(jp.getPriceRightCustomerManager(), "CustomerManager");
				writeRight(jp.getPriceRightServiceManager(), "ServiceManager");
				writeRight(jp.getPriceRightDeveloper(), "Developer");
				writer.writeEndElement();

				writer.writeStartElement("PriorityRight");
				writeRight(jp.getPriorityRightCustomer(), "Customer");
				writeRight(jp.getPriorityRightCustomerManager(), "CustomerManager");
				writeRight(jp.getPriorityRightServiceManager(), "ServiceManager");
				writeRight(jp.getPriorityRightDeveloper(), "Developer");
				writer.writeEndElement();

				// used dynamic fields and all access objects
				writer.writeStartElement("UsedDynamicFieldss");
				// One Field element per dynamic field used in this pool, with the field id and its
				// sort position as attributes.
				List<UsedDynamicFieldBean> usedList = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(jp.getId());
				for (UsedDynamicFieldBean udfb : usedList) {
					writer.writeStartElement("Field");
					writer.writeAttribute("id", getValue(udfb.getIdDynamicField()));
					writer.writeAttribute("sort", getValue(udfb.getSort()));

					writer.writeStartElement("Accesses");
					// getAccess maps a role to a map of state to value. Each Access element
					// therefore lists the stored value for every state, for one role.
					for (Object label : udfb.getAccess().keySet()) {
						Set states = ((Map) udfb.getAccess().get(label)).keySet();
						writer.writeStartElement("Access");
						writer.writeAttribute("roleId", String.valueOf(label));
						for (Object state : states) {
							writer.writeStartElement("State");
							writer.writeAttribute("id", (String.valueOf(state)));
							writer.writeCharacters(getValue((((Map) udfb.getAccess().get(label))).get(state)));
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					writer.writeEndElement();

					writer.writeStartElement("Visibles");
					// The visibility maps hold one value per role. The overview variant reuses the
					// Visible element name under a different parent, so a reader must tell them
					// apart by the parent element.
					for (Object label : udfb.getVisible().keySet()) {
						writer.writeStartElement("Visible");
						writer.writeAttribute("roleId", String.valueOf(label));
						writer.writeCharacters(getValue((udfb.getVisible().get(label))));						
						writer.writeEndElement();
					}
					writer.writeEndElement();

					writer.writeStartElement("VisiblesInOverview");
					for (Object label : udfb.getVisibleInOverview().keySet()) {
						writer.writeStartElement("Visible");
						writer.writeAttribute("roleId", String.valueOf(label));
						writer.writeCharacters(getValue((udfb.getVisibleInOverview().get(label))));
						writer.writeEndElement();
					}
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				// jobpool users
				List<JobpoolUser> listJU = TaskpoolLowLevelDomain.getInstance().getJobpoolUsers().getJobpoolUsers(jp.getId());
				// Only notification settings and the user id are written for each jobpool user;
				// the jobpool is implied by the enclosing Pool element.
				writer.writeStartElement("JobpoolUsers");
				for (JobpoolUser ju : listJU) {
					writer.writeStartElement("JobpoolUser");

					writer.writeStartElement("NotifBy");
					writer.writeCharacters(getValue(ju.getNotifBy()));
					writer.writeEndElement();

					writer.writeStartElement("NotifInterval");
					writer.writeCharacters(getValue(ju.getNotifInterval()));
					writer.writeEndElement();

					writer.writeStartElement("NotifStart");
					writer.writeCharacters(getValue(ju.getNotifStart()));
					writer.writeEndElement();

					writer.writeStartElement("NotifStop");
					writer.writeCharacters(getValue(ju.getNotifStop()));
					writer.writeEndElement();

					writer.writeStartElement("NotifType");
					writer.writeCharacters(getValue(ju.getNotifType()));
					writer.writeEndElement();

					writer.writeStartElement("UserId");
					writer.writeCharacters(getValue(ju.getUserId()));
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				// metatag's from JP
				int componentId = 0;
				// Finds this pool's helpdesk component by scanning every helpdesk mapping. The
				// first mapping whose metatag 48 equals the pool id supplies the component id from
				// its metatag 49. Each mapping is closed whether or not it matches, and the scan
				// stops at the first match.
				for (Object o : builder.getHelpdeskMappingCollection()) {
					int tempId = ((Integer) o).intValue();
					HelpdeskMapping mapping = builder.getHelpdeskMapping(tempId);
					int poolId = mapping.getMetatagAsInt(48);
					if (poolId == jp.getId()) {
						componentId = mapping.getMetatagAsInt(49);
						mapping.close();
						break;
					}
					mapping.close();
				}
				// If no mapping matched, component id 0 is looked up. When that lookup yields
				// null, content2Xml writes no Contents element for this pool.
				content2Xml(writer, builder.getHelpdeskPool(componentId));

				writer.writeEndElement();

				output.set(output.size() - 1, "Pools " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Pools 100%");
			writer.flush();
		}

		/**
		 * Writes one element named after the role, with a State child per map key and the key's
		 * boolean as text. It always uses the field writer, so it must be called while that writer
		 * is the current one. An empty map gives an empty role element.
		 */
		private void writeRight(Map<Integer, Boolean> right, String elementName) throws Exception {
			writer.writeStartElement(elementName);
			for (Integer state : right.keySet()) {
				writer.writeStartElement("State");
				writer.writeAttribute("id", getValue(state));
				writer.writeCharacters(getValue(right.get(state)));
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}

		/**
		 * Writes every helpdesk filter that belongs to one of the customer's users, with the
		 * filter's content and the per-user filter records attached to it.
		 */
		private void filters2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT FILTERS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			List<User> usersList = TaskpoolLowLevelDomain.getInstance().getUsers().getUsers(id);

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Filters");

			// User ids become strings in a set before they are passed as the value of condition
			// 212; repeated ids collapse into one entry.
			Set<String> usersId = new HashSet<String>();
			for (User user : usersList) {
				usersId.add(String.valueOf(user.getId()));
			}

			// The condition map is an IdentityHashMap, so its keys are compared by reference
			// rather than by equals. The map is cleared before each reuse with a different
			// condition.
			Map<Integer, Object> podminky = new IdentityHashMap<Integer, Object>();
			podminky.put(212, usersId);
			// Component ids of the helpdesk filters that match condition 212; their count drives
			// the progress line.
			Collection list = builder.getHelpdeskFilterCollection(podminky);

			output.add("Filters 0%");
			double count = 0.0;
			double countAll = list.size();

			for (Object componentId : list) {
				writer.writeStartElement("Filter");
				count += 100.0;
				HelpdeskFilter hf = builder.getHelpdeskFilter(((Integer)componentId).intValue());

				content2Xml(writer, hf);

				// Without this clear, the user condition 212 would still be in the map when the
				// user filters are queried by condition 214.
				podminky.clear();
				// Condition 214 takes the component id of the current filter and so selects the
				// user filters attached to that filter.
				podminky.put(214, hf.getComponentId());
				Collection listHUF = builder.getHelpdeskUserFilterCollection(podminky);

				writer.writeStartElement("UserFilters");
				for (Object hufId : listHUF) {
					HelpdeskUserFilter huf = builder.getHelpdeskUserFilter(((Integer)hufId).intValue());

					writer.writeStartElement("UserFilter");
					// The owning user id goes on UserFilter as an attribute, and the user filter's
					// content is nested inside as a Contents element.
					writer.writeAttribute("userId", String.valueOf(huf.getUser_id()));
					content2Xml(writer, huf);
					writer.writeEndElement();
				}
				writer.writeEndElement();

				writer.writeEndElement();
				output.set(output.size() - 1, "Filters " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Filters 100%");
			writer.flush();
		}

		/**
		 * Writes every helpdesk dynamic field selected by condition 234 with the customer id. Each
		 * field gets its content, per-language labels, options and the three transition lists.
		 */
		private void dynamicFields2Xml(int id, String fileName) throws Exception { 
			log.info("EXPORT DYNAMIC FIELDS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("DynamicFields");

			Map<Integer, Object> podminky = new IdentityHashMap<Integer, Object>();
			podminky.put(234, id);
			Collection list = builder.getHelpdeskDynamicFieldCollection(podminky);

			output.add("Dynamic fields 0%");

			double count = 0.0;
			double countAll = list.size();

			for (Object componentId : list) {
				count += 100.0;
				writer.writeStartElement("DynamicField");
				HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(((Integer)componentId).intValue());
				// The labels and options are loaded into the component here, before getLabelsMap
				// and getOptionsSet are read below.
				hdf.loadLabels();
				hdf.loadOptions();

				content2Xml(writer, hdf);

				// util labels
				writer.writeStartElement("Labels");
				// One Label element per language, whose id attribute is the language id of the
				// LabelBean.
				for (Object label : hdf.getLabelsMap().keySet()) {
					writer.writeStartElement("Label");
					LabelBean lb = (LabelBean) hdf.getLabelsMap().get(label);					
					writer.writeAttribute("id", String.valueOf(lb.getIdLang()));
					writer.writeCharacters(lb.getValue());
					writer.writeEndElement();
				}
				writer.writeEndElement();

				// util options
				writer.writeStartElement("Options");
				// Each option carries active, sort and optionIdent attributes, then an
				// ExtendedLabel element and one Label per language for the option itself.
				for (Object label : hdf.getOptionsSet()) {
					writer.writeStartElement("Option");
					OptionDynamicFieldBean odfb = (OptionDynamicFieldBean)label;
					writer.writeAttribute("active", String.valueOf(odfb.isActive()));
					writer.writeAttribute("sort", String.valueOf(odfb.getSort()));
					writer.writeAttribute("optionIdent", odfb.getOptionIdent());
					writer.writeStartElement("ExtendedLabel");
					writer.writeCharacters(odfb.getExtendedLabel());
					writer.writeEndElement();

					Set labelsOption = odfb.getLabels().keySet();
					for (Object labelOption : labelsOption) {
						writer.writeStartElement("Label");
						LabelBean lb = odfb.getLabels().get(labelOption);					
						writer.writeAttribute("id", String.valueOf(lb.getIdLang()));
						writer.writeCharacters(lb.getValue());
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}
				writer.writeEndElement();

				// The bean form of the field supplies the three transition lists: value-to-value
				// transitions with their active flag, workflow-on-field items and
				// field-on-workflow items.
				DynamicFieldBean dfb = hdf.getAsBean();
				// transition on df
				writer.writeStartElement("TransitionsDfValues");
				writer.writeAttribute("active", String.valueOf(dfb.isActiveTransitions()));
				List<DfOnDfTransitionDbBean> listTrans = dfb.getDfOnDfTransitionsBean().getTransitionsAsList();
				for (DfOnDfTransitionDbBean bean : listTrans) {
					writer.writeStartElement("Transition");

					writer.writeStartElement("Source");
					writer.writeCharacters(bean.getSourceDfValue());
					writer.writeEndElement();

					writer.writeStartElement("Target");
					writer.writeCharacters(bean.getTargetDfValue());
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				// WF on Df transitions
				writer.writeStartElement("WfOnDfTransitions");
				List<WfOnDfDbBean> listWD = dfb.getWfOnDfBean().getItemsAsList();
				for (WfOnDfDbBean bean : listWD) {
					writer.writeStartElement("Transition");

					writer.writeStartElement("TargetWf");
					writer.writeCharacters(String.valueOf(bean.getTargetWfState()));
					writer.writeEndElement();

					writer.writeStartElement("TargetDf");
					writer.writeCharacters(bean.getTargetDfValue());
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				// Df on Wf transitions
				writer.writeStartElement("DfOnWfTransitions");
				List<DfOnWfDbBean> listDW = dfb.getDfOnWfBean().getItemsAsList();
				for (DfOnWfDbBean bean : listDW) {
					writer.writeStartElement("Transition");

					writer.writeStartElement("SourceDf");
					writer.writeCharacters(bean.getSourceDfValue());
					writer.writeEndElement();

					writer.writeStartElement("TargetDf");
					writer.writeCharacters(bean.getTargetDfValue());
					writer.writeEndElement();

					writer.writeStartElement("TargetWf");
					writer.writeCharacters(String.valueOf(bean.getTargetWfState()));
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				writer.writeEndElement();

				output.set(output.size() - 1, "Dynamic fields " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Dynamic fields 100%");
			writer.flush();                                                           
		}

		/**
		 * Writes each Abc component selected by condition 239 with the customer id as an
		 * Escalation element that wraps the component's content.
		 */
		private void escalations2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT ESCALATIONS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			Map<Integer, Integer> podminky = new IdentityHashMap<Integer, Integer>();
			podminky.put(239, id);
			Collection list = builder.getAbcCollection(podminky);

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Escalations");

			output.add("Escalations 0%");
			double count = 0.0;
			double countAll = list.size();

			for (Object componentId : list) {
				count += 100.0;
				writer.writeStartElement("Escalation");
				content2Xml(writer, builder.getAbcComponent(((Integer)componentId).intValue()));
				writer.writeEndElement();
				output.set(output.size() - 1, "Escalations " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Escalations 100%");
			writer.flush();                                                           
		}


		/**
		 * Writes every job in the pools collected by pools2Xml, then replaces listId with the
		 * exported job ids for historyState2Xml.
		 */
		private void jobs2Xml(List<Integer> listId, String fileName) 
				throws Exception { // all jobs from specified JP
			log.info("EXPORT TASKS");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			Map<String, String> p = new HashMap<String, String>();
			// The IN clause is built from the pool ids before listId is cleared below. Reversing
			// these two steps would query with an empty list.
			p.put("inJobpoolId", Utils.inWhere(listId));

			List<Job> jobs = TaskpoolLowLevelDomain.getInstance().getJobs()
					.getAllJobs(p);
			listId.clear();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Jobs");

			output.add("Tasks 0%");
			double count = 0.0;
			double countAll = jobs.size();

			for (Job j : jobs) {
				count += 100.0;
				writer.writeStartElement("Job");

				writer.writeStartElement("ID");
				writer.writeCharacters(getValue(j.getId()));
				// Job ids are collected while writing, so historyState2Xml receives exactly the
				// ids of the jobs that were exported.
				listId.add(j.getId());
				writer.writeEndElement();

				writer.writeStartElement("JobSeqID");
				writer.writeCharacters(getValue(j.getJobSeqId()));
				writer.writeEndElement();

				writer.writeStartElement("JobPoolID");
				writer.writeCharacters(getValue(j.getJobpoolId()));
				writer.writeEndElement();

				writer.writeStartElement("StateID");
				writer.writeCharacters(getValue(j.getStateId()));
				writer.writeEndElement();

				writer.writeStartElement("Deadline");
				writer.writeCharacters(getValue(j.getDeadline()));
				writer.writeEndElement();

				writer.writeStartElement("Name");
				writer.writeCharacters(getValue(j.getName()));
				writer.writeEndElement();

				writer.writeStartElement("Description");
				writer.writeCharacters(getValue(j.getDescription()));
				writer.writeEndElement();

				writer.writeStartElement("CreatedBy");
				// The creating user is written as an id only, not as a nested user record.
				writer.writeCharacters(getValue(j.getCreatedBy().getId()));
				writer.writeEndElement();

				writer.writeStartElement("CreatedDate");
				writer.writeCharacters(getValue(j.getCreatedDate()));
				writer.writeEndElement();

				writer.writeStartElement("TakenBy");
				// A job that nobody has taken is written with 0 as TakenBy.
				writer.writeCharacters(getValue(j.getTakenBy() != null ? j.getTakenBy().getId() : 0));
				writer.writeEndElement();

				writer.writeStartElement("TakenDate");
				writer.writeCharacters(getValue(j.getTakenDate()));
				writer.writeEndElement();

				writer.writeStartElement("IDX");
				writer.writeCharacters(getValue(j.getIdx()));
				writer.writeEndElement();

				writer.writeStartElement("Invoice");
				writer.writeCharacters(getValue(j.getInvoice()));
				writer.writeEndElement();

				writer.writeStartElement("Price");
				writer.writeCharacters(getValue(j.getPrice()));
				writer.writeEndElement();

				writer.writeStartElement("Currency");
				writer.writeCharacters(getValue(j.getCurrency()));
				writer.writeEndElement();

				writer.writeStartElement("Dph");
				writer.writeCharacters(getValue(j.getDph()));
				writer.writeEndElement();

				writer.writeStartElement("NewPrice");
				writer.writeCharacters(getValue(j.getNewPrice()));
				writer.writeEndElement();

				writer.writeStartElement("NewCurrency");
				writer.writeCharacters(getValue(j.getNewCurrency()));
				writer.writeEndElement();

				writer.writeStartElement("NewDeadline");
				writer.writeCharacters(getValue(j.getNewDeadline()));
				writer.writeEndElement();

				writer.writeStartElement("HdUserId");
				writer.writeCharacters(getValue(j.getHelpdeskUserId()));
				writer.writeEndElement();

				writer.writeStartElement("HdPlace");
				writer.writeCharacters(getValue(j.getHelpdeskPlace()));
				writer.writeEndElement();

				writer.writeStartElement("Handover");
				writer.writeCharacters(getValue(j.getHandover()));
				writer.writeEndElement();

				writer.writeStartElement("Approved");
				writer.writeCharacters(getValue(j.getApproved()));
				writer.writeEndElement();

				writer.writeStartElement("Finished");
				writer.writeCharacters(getValue(j.getFinished()));
				writer.writeEndElement();

				writer.writeStartElement("Archived");
				writer.writeCharacters(getValue(j.getArchived()));
				writer.writeEndElement();

				writer.writeStartElement("Confirmed");
				writer.writeCharacters(getValue(j.getConfirmed()));
				writer.writeEndElement();

				writer.writeStartElement("LastComment");
				writer.writeCharacters(getValue(j.getLastCommentDate()));
				writer.writeEndElement();

				writer.writeStartElement("ComponentId");
				writer.writeCharacters(getValue(j.getComponentId()));
				writer.writeEndElement();

				writer.writeStartElement("MarktimeTaskId");
				writer.writeCharacters(getValue(j.getMarktimeTaskId()));
				writer.writeEndElement();

				writer.writeStartElement("MarktimeTaskState");
				writer.writeCharacters(getValue(j.getMarktimeTaskState()));
				writer.writeEndElement();

				writer.writeStartElement("HdUserName");
				writer.writeCharacters(getValue(j.getHelpdeskUserName()));
				writer.writeEndElement();

				writer.writeStartElement("HdEmail");
				writer.writeCharacters(getValue(j.getHelpdeskEmail()));
				writer.writeEndElement();

				writer.writeStartElement("hdCompany");
				writer.writeCharacters(getValue(j.getHelpdeskCompany()));
				writer.writeEndElement();

				writer.writeStartElement("HdPrefLang");
				writer.writeCharacters(getValue(j.getHelpdeskPrefLang()));
				writer.writeEndElement();

				writer.writeStartElement("HdPhone");
				writer.writeCharacters(getValue(j.getHelpdeskPhone()));
				writer.writeEndElement();

				writer.writeStartElement("HdNote");
				writer.writeCharacters(getValue(j.getHelpdeskNote()));
				writer.writeEndElement();

				writer.writeStartElement("Priority");
				writer.writeCharacters(getValue(j.getPriority()));
				writer.writeEndElement();

				writer.writeStartElement("PrevState");
				writer.writeCharacters(getValue(j.getPrevState()));
				writer.writeEndElement();

				writer.writeStartElement("Price2");
				writer.writeCharacters(getValue(j.getPrice2()));
				writer.writeEndElement();

				writer.writeStartElement("HdAuthentication");
				writer.writeCharacters(getValue(j.getHelpdeskAuthentication()));
				writer.writeEndElement();

				// dynamic fields
				writer.writeStartElement("DynamicFields");
				List<DynamicFieldValue> dynamicFields = TaskpoolLowLevelDomain.getInstance().getDynamicFields().getDynamicFields(j.getId());
				// A null list from the lookup yields an empty DynamicFields element for the job.
				if (dynamicFields != null) {
					for (DynamicFieldValue df : dynamicFields) {
						writer.writeStartElement("DynamicField");
						writer.writeAttribute("ID", String.valueOf(df.getDynamicFieldId()));

						writer.writeStartElement("ValueString");
						writer.writeCharacters(getValue(df.getValueString()));
						writer.writeEndElement();

						// An unset radio, number or date value leaves its element empty, so each
						// DynamicField always has all four value elements.
						writer.writeStartElement("ValueRadioSelect");
						if(df.getValueRadioSelect() != null) {
							writer.writeCharacters(df.getValueRadioSelect());
						}
						writer.writeEndElement();

						writer.writeStartElement("ValueNumber");
						if(df.getValueNumber() != null) {
							writer.writeCharacters(String.valueOf(df.getValueNumber()));
						}
						writer.writeEndElement();

						writer.writeStartElement("ValueDateLong");
						if(df.getValueDateLong() != null) {
							writer.writeCharacters(String.valueOf(df.getValueDateLong()));
						}
						writer.writeEndElement();

						writer.writeEndElement();
					}
				}
				writer.writeEndElement();

				writer.writeEndElement();
				// Flushes after every job, so each job's XML reaches the zip stream before the
				// next job is written.
				writer.flush();
				output.set(output.size() - 1, "Tasks " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Tasks 100%");
			writer.flush();
		}

		/**
		 * Writes every history state of the jobs collected by jobs2Xml as historystate.xml.
		 */
		private void historyState2Xml(List<Integer> listId, String fileName) 
				throws Exception { // all history states from specified jobs

			log.info("EXPORT HISTORY STATES");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// All job ids go into one IN clause, so the history states come from a single query.
			List<HistoryState> hss = TaskpoolLowLevelDomain.getInstance()
					.getHistoryStates().getHistoryStateOnly(Utils.inWhere(listId));

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");

			output.add("History states 0%");
			double count = 0.0;
			double countAll = hss.size();

			writer.writeStartElement("HistoryStates");

			for (HistoryState hs : hss) {
				count += 100.0;
				writer.writeStartElement("HistoryState");

				writer.writeStartElement("ID");
				writer.writeCharacters(getValue(hs.getId()));
				writer.writeEndElement();

				writer.writeStartElement("JobID");
				writer.writeCharacters(getValue(hs.getJobId()));
				writer.writeEndElement();

				writer.writeStartElement("StateID");
				writer.writeCharacters(getValue(hs.getStateId()));
				writer.writeEndElement();

				writer.writeStartElement("Comments");
				writer.writeCharacters(getValue(hs.getComments()));
				writer.writeEndElement();

				writer.writeStartElement("JobUrl");
				writer.writeCharacters(getValue(hs.getJobURL()));
				writer.writeEndElement();

				writer.writeStartElement("UploadPath");
				// Uploaded files go into logosZip under hs followed by the history state id; the
				// XML keeps only the file name.
				writer.writeCharacters(getFileName(hs.getUploadPath(), "hs", hs.getId()));
				writer.writeEndElement();

				writer.writeStartElement("UploadDesc");
				writer.writeCharacters(getValue(hs.getUploadDesc()));
				writer.writeEndElement();

				writer.writeStartElement("Created");
				writer.writeCharacters(getValue(hs.getCreated()));
				writer.writeEndElement();

				writer.writeStartElement("CreatedBy");
				writer.writeCharacters(getValue(hs.getCreatedBy().getId()));
				writer.writeEndElement();

				writer.writeStartElement("AssignedTo");
				// A history state without an assignee is written with 0 as AssignedTo.
				writer.writeCharacters(getValue(hs.getAssignedTo() != null ? hs.getAssignedTo().getId() : 0));
				writer.writeEndElement();

				writer.writeStartElement("Priority");
				writer.writeCharacters(getValue(hs.getPriority()));
				writer.writeEndElement();

				writer.writeStartElement("DynamicFieldId");
				writer.writeCharacters(getValue(hs.getDynFieldId()));
				writer.writeEndElement();

				writer.writeStartElement("DynamicFieldValue");
				writer.writeCharacters(getValue(hs.getDynFieldValue()));
				writer.writeEndElement();

				writer.writeStartElement("Price");
				writer.writeCharacters(getValue(hs.getPrice()));
				writer.writeEndElement();

				writer.writeStartElement("Currency");
				writer.writeCharacters(getValue(hs.getCurrency()));
				writer.writeEndElement();

				writer.writeStartElement("CondId");
				writer.writeCharacters(getValue(hs.getCondId()));
				writer.writeEndElement();

				writer.writeStartElement("Deadline");
				writer.writeCharacters(getValue(hs.getDeadline()));
				writer.writeEndElement();

				writer.writeStartElement("PublicIdent");
				writer.writeCharacters(getValue(hs.getPubId()));
				writer.writeEndElement();

				writer.writeStartElement("ComponentId");
				writer.writeCharacters(getValue(hs.getComponentId()));
				writer.writeEndElement();

				writer.writeStartElement("BundleId");
				writer.writeCharacters(getValue(hs.getBundleId()));
				writer.writeEndElement();

				writer.writeEndElement();
				writer.flush();
				output.set(output.size() - 1, "History states " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "History states 100%");
			writer.flush();
		}

		/**
		 * Writes the customer's autotasks by reflection rather than from a fixed list of fields.
		 */
		private void autotasks2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT AUTOTASK");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			customerZip.putNextEntry(new ZipEntry(fileName));

			Autotasks as = TaskpoolLowLevelDomain.getInstance().getAutotasks();
			// The lists for second argument 0, 1 and 2 are concatenated in that order. addAll
			// changes the list returned by the first call.
			List<Autotask> autotasks = as.getAutotasksForCustomer(id, 0);
			autotasks.addAll(as.getAutotasksForCustomer(id, 1));
			autotasks.addAll(as.getAutotasksForCustomer(id, 2));

			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Autotasks");

			output.add("Autotasks 0%");
			double count = 0.0;
			double countAll = autotasks.size();

			for (Autotask autotask : autotasks) {
				count += 100.0;
				writer.writeStartElement("Autotask");

				// Every public method whose name starts with get becomes an element named after
				// the method, except getClass and the five excluded getters. getMethods returns
				// methods in no particular order, so the element order may differ between runs; a
				// reader must match the elements by name.
				Class cl = Autotask.class;
				Method[] methods = cl.getMethods();

				for(Method method : methods) {
					if(method.getName().startsWith("get") && !method.getName().equals("getCreatorUser") && 
							!method.getName().equals("getCreatorForUser") && 
							!method.getName().equals("getTakenUser") && 
							!method.getName().equals("getCreatorTask") && 
							!method.getName().equals("getCreateState") && 
							!method.getName().equals("getClass")) {
						writer.writeStartElement(method.getName());
						// Each included getter is invoked with no arguments, so every such getter
						// on Autotask must take none, or invoke throws and aborts the export.
						Object o = method.invoke(autotask);
						if (o != null) {
							// The class attribute records the runtime type of the value so its
							// text can be interpreted. A null result gives an empty element
							// without this attribute.
							writer.writeAttribute("class", o.getClass().getName());
							writer.writeCharacters(String.valueOf(o));
						}
						writer.writeEndElement();
					}
				}

				writer.writeEndElement();
				output.set(output.size() - 1, "Autotasks " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Autotasks 100%");
			writer.flush();
		}

		/**
		 * Writes the customer's templates and, per template, its usage in pools. The template file
		 * itself is copied into logosZip.
		 */
		private void templates2Xml(int id, String fileName) throws Exception {
			log.info("EXPORT TEMPLATE");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			customerZip.putNextEntry(new ZipEntry(fileName));
			List<Template> listTemplates = TaskpoolLowLevelDomain.getInstance().getTemplates().getTemplatesByCustomerId(id);

			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("Templates");

			output.add("Templates 0%");
			double count = 0.0;
			double countAll = listTemplates.size();

			for (Template template : listTemplates) {
				count += 100.0;
				writer.writeStartElement("Template");
				writer.writeAttribute("ID", getValue(template.getId()));

				writer.writeStartElement("Name");
				writer.writeCharacters(getValue(template.getName()));
				writer.writeEndElement();

				writer.writeStartElement("Status");
				writer.writeCharacters(getValue(template.getStatus()));
				writer.writeEndElement();

				writer.writeStartElement("ShowInDetail");
				writer.writeCharacters(getValue(template.isInDetail()));
				writer.writeEndElement();

				writer.writeStartElement("ShowInOverview");
				writer.writeCharacters(getValue(template.isInOverview()));
				writer.writeEndElement();

				writer.writeStartElement("Format");
				writer.writeCharacters(getValue(template.getFormat()));
				writer.writeEndElement();

				writer.writeStartElement("CustomerId");
				writer.writeCharacters(getValue(template.getCustomerId()));
				writer.writeEndElement();

				writer.writeStartElement("Encoding");
				writer.writeCharacters(getValue(template.getEncoding()));
				writer.writeEndElement();

				// adds the template file to the logos zip
				getFileName(template.getFilePathInLogos(), "t", template.getId());

				writer.writeStartElement("Using");
				// getUsing is cast to a list of UseTemplate, and one Use element is written per
				// entry with its pool id and per-role flags.
				for (UseTemplate use : (List<UseTemplate>)template.getUsing()) {
					writer.writeStartElement("Use");

					writer.writeStartElement("PoolId");
					writer.writeCharacters(getValue(use.getPoolId()));
					writer.writeEndElement();

					writer.writeStartElement("ShowCustomer");
					writer.writeCharacters(getValue(use.isShowCustomer()));
					writer.writeEndElement();

					writer.writeStartElement("ShowCustomerManager");
					writer.writeCharacters(getValue(use.isShowCustomerManager()));
					writer.writeEndElement();

					writer.writeStartElement("ShowDeveloper");
					writer.writeCharacters(getValue(use.isShowDeveloper()));
					writer.writeEndElement();

					writer.writeStartElement("ShowServiceManager");
					writer.writeCharacters(getValue(use.isShowServiceManager()));
					writer.writeEndElement();

					writer.writeStartElement("IsUse");
					writer.writeCharacters(getValue(use.isUse()));
					writer.writeEndElement();

					writer.writeEndElement();
				}
				writer.writeEndElement();

				writer.writeEndElement();
				output.set(output.size() - 1, "Templates " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Templates 100%");
			writer.flush();
		}

		/**
		 * Copies every file in the customer's user-files directory into logosZip. Because
		 * getFileName gets id 0, each file lands under f0/ plus its name. A missing directory
		 * jumps straight to the 100% line.
		 */
		private void userFiles2LogosZip(int id) throws Exception {
			output.add("User files 0%");

			File dir = new File(Template.getUserFilesDirPath(id));
			if(dir.exists()) {
				double count = 0.0;
				String[] files = dir.list();
				double countAll = files.length;

				for(String file : files) {
					count += 100.0;
					// Passes a path relative to the logos directory, because getFileName adds the
					// logos path in front itself.
					getFileName(Template.getUserFilesDirInLogos(id) + File.separator + file, "f", 0);
					output.set(output.size() - 1, "User files " + (count / countAll) + "%");
				}
			}

			output.set(output.size() - 1, "User files 100%");
		}

		/**
		 * Packs the listed files into a new archive under the logos path. Each bean gives one
		 * entry named by its value, and the bytes are copied one at a time.
		 */
		public void zip(String zipFile, List<LabelValueBean2> files) throws IOException {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(TaskpoolProperties.getLogosPatch() + zipFile)));
			zos.setComment("ATTACHMENT ZIP");
			BufferedInputStream in;
			int c;

			for (LabelValueBean2 file : files) {
				System.out.println("Ukladam soubor: " + TaskpoolProperties.getLogosPatch() + file.getLabel());
				in = new BufferedInputStream(new FileInputStream(TaskpoolProperties.getLogosPatch() + file));
				zos.putNextEntry(new ZipEntry(file.getValue()));

				while ((c = in.read()) != -1)
					zos.write(c);
				in.close();
			}

			zos.close();
		}

		/**
		 * Extracts each entry of an archive under the logos path into the logos directory,
		 * replacing any existing file of the same name.
		 */
		public void unZip(String zipFile) throws IOException {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(TaskpoolProperties.getLogosPatch() + zipFile)));
			ZipEntry zf;
			BufferedOutputStream out;
			int c;
			// The canonical path plus a trailing separator keeps a sibling folder with the same
			// prefix from passing the check. With base /data/logos/, the target /data/logos2/x is
			// rejected, while /data/logos/x is accepted.
			String basePath = new File(TaskpoolProperties.getLogosPatch()).getCanonicalPath() + File.separator;

			// Each entry's target is resolved against the logos path and checked before anything
			// is written.
			while ((zf = zis.getNextEntry()) != null) {
				File target = new File(TaskpoolProperties.getLogosPatch() + zf.getName());
				// skip entries that would be written outside the logos directory
				if (!target.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				// Each entry is written to the path it names, and no folders are created here, so
				// the parent folder of every target must already exist.
				out = new BufferedOutputStream(new FileOutputStream(target, false));
				while ((c = zis.read()) != -1)
					out.write(c);
				out.close();
			}

			zis.close();
		}

		/**
		 * Returns the empty string for null and the String.valueOf form for anything else, for
		 * example true becomes true and 5 becomes 5.
		 */
		private String getValue(Object object) {
			return object != null ? String.valueOf(object) : "";
		}

		/**
		 * Copies one attachment into logosZip and returns only the last segment of its path for
		 * the XML. The entry is named type plus id, a slash, and that segment. For example,
		 * origFile pool/12/logo.png with type p and id 12 becomes entry p12/logo.png and returns
		 * logo.png. Null or empty input copies nothing and returns the empty string.
		 */
		private String getFileName(String origFile, String type, int id) throws FileNotFoundException {
			if(origFile != null && !origFile.equals("")) {
				// normalize doubled separators to '/'
				origFile = origFile.replaceAll(File.separator + File.separator, "/");
				String relativeId = type + id;
				// logosZip is opened, inside the export folder, on the first file only. If no step
				// ever reaches this point with a file, it stays null and run() adds no logos.zip
				// entry.
				if (logosZip == null) {
					logosZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(TaskpoolProperties.getLogosPatch() + directory + File.separator + "logos.zip")));
				}

				String[] f = origFile.split("/");
				String relFile = f[f.length - 1];
				BufferedInputStream in;
				int c;

				try {
					// The entry is started before the source file is opened, so a source that
					// cannot be opened leaves an empty entry. A second file with the same entry
					// name makes putNextEntry throw a ZipException.
					logosZip.putNextEntry(new ZipEntry(relativeId + "/" + relFile));
					in = new BufferedInputStream(new FileInputStream(TaskpoolProperties.getLogosPatch() + origFile));

					while ((c = in.read()) != -1) {
						logosZip.write(c);                           
					}

					in.close();
				} catch (IOException e) {
					// A failed copy is only logged and the export goes on. The file name is still
					// returned, so the XML may name a file that is empty or missing in logosZip.
					log.error("Zipping file " + origFile + " (" + relativeId + ") failed", e);
				}
				return relFile;
			}
			return "";
		}

		/**
		 * Logs and triggers garbage collection when free heap drops below 5% of the maximum heap.
		 * div is a whole percentage: 40 MB free of 1000 MB gives 40 / 10 = 4, so both branches
		 * run, while 60 MB gives 6 and neither runs.
		 */
		public void freeMemory(Logger log) {
			Runtime run = Runtime.getRuntime();
			long free = run.freeMemory();
			long max = run.maxMemory();
			long div = free / (max / 100);
			if (div < 5) {
				log.warn("Memory free: " + free + " max: " + max);
			}
			if (div < 5) {
				run.gc();
				log.debug("GC free " + free + "->" + run.freeMemory());
			}
		}

		/**
		 * Runs the export steps in a fixed order, then nests logos.zip into customer.zip. listId
		 * makes this order binding: users must come before access lists, pools before helpdesk
		 * pop3 mappings and jobs, and jobs before history states. customer2Xml must also precede
		 * users2Xml.
		 */
		public void run() {
			try {
				log.info("EXPORT CUSTOMER (id = " + customerId + ")- START");                
				// mkdir creates only the last level of the path, so the logos path itself must
				// already exist.
				File dir = new File(TaskpoolProperties.getLogosPatch() + directory + File.separator);  
				dir.mkdir();
				customerZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(TaskpoolProperties.getLogosPatch() + directory + File.separator + zipFile)));

				customer2Xml(customerId, "customer.xml");
				users2Xml(customerId, "users.xml");
				access2Xml(listId, "accesslist.xml");
				pools2Xml(customerId, listId, "pools.xml");
				hdPop3Mapping2Xml(listId, "hdpop3mapping.xml");
				tpPop3Mapping2Xml(customerId, "tppop3mapping.xml");
				filters2Xml(customerId, "filters.xml");
				dynamicFields2Xml(customerId, "dynfields.xml");
				escalations2Xml(customerId, "escalations.xml");
				jobs2Xml(listId, "jobs.xml");
				historyState2Xml(listId, "historystate.xml");
				autotasks2Xml(customerId, "autotasks.xml");
				templates2Xml(customerId, "templates.xml");
				// Runs after templates2Xml, so the user files join the same logosZip as every
				// earlier attachment.
				userFiles2LogosZip(customerId); // all files to logos zip -> for templates

				log.info("ZIPPING ATTACHMENT");
				output.add("Zipping attachments 0%");

				// logosZip is closed first so its central directory is written. Only then is the
				// file complete enough to be copied in as the logos.zip entry.
				if(logosZip != null) { 
					logosZip.close();
					customerZip.putNextEntry(new ZipEntry("logos.zip"));
					File f = new File(TaskpoolProperties.getLogosPatch() + directory + File.separator + "logos.zip");
					BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));

					double count = 0.0;
					// Progress here counts bytes: after 8192 of 16384 bytes the line reads 50.0%.
					// An empty file ends the loop on the first read.
					double countAll = f.length();
					byte[] data = new byte[8192];
					int c;

					while ((c = in.read(data)) != -1) {
						customerZip.write(data, 0, c);  
						count += c;
						output.set(output.size() - 1, "Zipping attachments " + (100 * count / countAll) + "%");
					}

					output.set(output.size() - 1, "Zipping attachments 100%");

					in.close();
					// The standalone logos.zip is deleted once copied, leaving only customer.zip
					// in the export folder.
					f.delete();
				}

				output.add("EXPORT DONE");
				log.info("EXPORT CUSTOMER OK");
				// DONE is set only after every step above has completed, which is what lets doGet
				// hand out the file.
				ExportCustomer.status = DONE;
			} catch (Exception e) {
				// An exception in any step ends the export here. The error is logged and the
				// status is left as it was.
				log.error(e, e);
			} finally {
				// Closing customerZip writes its central directory, and only after that close is
				// customer.zip readable as an archive.
				if (writer != null) {
					try {
						if (writer != null) {
							writer.close();
						}
						if (logosZip != null) {
							logosZip.close();
						}
						if (customerZip != null) {
							customerZip.close();
						}
					} catch (Exception e) {
						log.error(e, e);
					}
				}
			}
		}

		/**
		 * For each pool id collected by pools2Xml, writes that pool's helpdesk pop3 mappings. A
		 * pool with no mappings adds nothing.
		 */
		private void hdPop3Mapping2Xml(List<Integer> poolsId, String fileName) 
				throws Exception {
			log.info("EXPORT HELPDESK POP3 MAPPING");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			Pop3Mappings pop3mappings = TaskpoolLowLevelDomain.getInstance().getPop3mappings();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("HelpdeskMappings");

			output.add("Helpdesk pop3 mapping 0%");
			double count = 0.0;
			double countAll = poolsId.size();

			for (int poolId : poolsId) {
				count += 100.0;
				List<Pop3Mapping> pop3s = pop3mappings.getPop3mappings(poolId);                

				for (Pop3Mapping pop3 : pop3s) {
					writer.writeStartElement("HelpdeskMapping");
					writer.writeAttribute("JobpoolID", getValue(pop3.getPool()));
					writer.writeAttribute("Status", getValue(pop3.getStatus()));

					writer.writeStartElement("UserName");
					// The UserName element holds the value of getLdapUserId.
					writer.writeCharacters(getValue(pop3.getLdapUserId()));
					writer.writeEndElement();             

					writer.writeStartElement("Email");
					writer.writeCharacters(getValue(pop3.getEmail()));
					writer.writeEndElement();             

					writer.writeStartElement("AuthenticationId");
					writer.writeCharacters(getValue(pop3.getAuthenticationId()));
					writer.writeEndElement();             

					writer.writeStartElement("LangId");
					writer.writeCharacters(getValue(pop3.getLangId()));
					writer.writeEndElement();             

					writer.writeEndElement();
				}

				output.set(output.size() - 1, "Helpdesk pop3 mapping " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Helpdesk pop3 mapping 100%");
			writer.flush();
		}

		/**
		 * Writes the customer's task-pool pop3 mappings, one element per mapping with its customer
		 * id, user id and email.
		 */
		private void tpPop3Mapping2Xml(Integer customerId, String fileName) 
				throws Exception {
			log.info("EXPORT HELPDESK POP3 MAPPING");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			Pop3Mappings pop3mappings = TaskpoolLowLevelDomain.getInstance()
					.getPop3mappings();

			customerZip.putNextEntry(new ZipEntry(fileName));
			writer = factory.createXMLStreamWriter(customerZip);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("TaskpoolMappings");

			output.add("Taskpool pop3 mapping 0%");            
			List<TaskpoolPop3Mapping> mappings = pop3mappings.getTaskpoolPop3Mappings(customerId);            
			double count = 0.0;
			double countAll = mappings.size();

			for (TaskpoolPop3Mapping pop3 : mappings) {
				count += 100.0;
				writer.writeStartElement("TaskpoolMapping");

				writer.writeStartElement("CustomerID");
				writer.writeCharacters(getValue(pop3.getCustomerId()));
				writer.writeEndElement();             

				writer.writeStartElement("UserID");
				writer.writeCharacters(getValue(pop3.getUserId()));
				writer.writeEndElement();             

				writer.writeStartElement("Email");
				writer.writeCharacters(getValue(pop3.getEmail()));
				writer.writeEndElement();             

				writer.writeEndElement();

				output.set(output.size() - 1, "Taskpool pop3 mapping " + (count / countAll) + "%");
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			output.set(output.size() - 1, "Taskpool pop3 mapping 100%");
			writer.flush();
		}

		/**
		 * Stops an export from the request thread. It resets the status, closes the streams,
		 * deletes the files in the export folder and then the folder, and finally interrupts the
		 * thread.
		 */
		public void kill() {
			// The status is reset before the cleanup, so doGet accepts a new id even if the
			// cleanup below throws.
			ExportCustomer.status = NOT_ACTIVE;

			// Once the streams are closed, the export thread's next write fails with an
			// IOException, which run() catches and logs. The export steps never check the
			// interrupt flag.
			try {
				if (writer != null) {
					writer.close();
				}
				if (logosZip != null) {
					logosZip.close();
				}
				if (customerZip != null) {
					customerZip.close();
				}

				File dir = new File(TaskpoolProperties.getLogosPatch() + directory);
				// listFiles returns only direct children, and File.delete cannot remove a
				// non-empty folder, so dir.delete() succeeds only once those files are gone.
				File[] files = dir.listFiles();
				for(File f : files) {
					f.delete();
				}
				dir.delete();
			} catch (Exception e) {
				log.error(e, e);
			}

			// Sets the thread's interrupt flag only after the streams are closed and the folder is
			// removed.
			interrupt();
		}
	}
}
