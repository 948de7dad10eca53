/*
 * Drives the address book servlets through a browser logged in as users of freshly created
 * customers and checks the HTML they return. Helpers make a user of a customer, optionally with
 * read, create, edit and delete rights of his own stored through the component builder, and
 * categories of that customer. One test walks a company, its address and person through create,
 * update and delete. Another has the customer's administrator rename a category and set role and
 * user rights. The last checks that one customer's companies stay out of another's view and that
 * own rights handed back to roles end.
 */
package cz.zenvovan.helpdesk.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cz.zenvovan.jobpool.actions.CustomerScreensTest.find;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AddressBookAccessUser;
import cz.zenvovan.helpdesk.middle.CategoryType;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.TestApplication;
import cz.zenvovan.jobpool.TestApplication.Browser;
import cz.zenvovan.jobpool.TestData;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;

/**
 * The address book (ABServlet): companies, their addresses and persons; its administration
 * (ABAdminServlet): categories, rights of the pool roles and of the users.
 */
public class AddressBookTest {
	/**
	 * A page holding this element id counts as a saved action; refused input is detected by its
	 * absence.
	 */
	private static final String CLOSED = "id=\"winclose\"";

	private static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate((DataSource) TestApplication.context().getBean("dataSource"));
	}

	private static ComponentBuilder builder() throws Exception {
		TestApplication.context();
		return HelpdeskFactory.newInstance().getComponentBuilder();
	}

	/**
	 * Every test user logs in with the same password and the customer's code; the returned browser
	 * sends the test's later requests as that user.
	 */
	private static Browser login(String username, Customer c) throws Exception {
		Browser browser = new Browser();
		browser.post("login.do", "username", username, "password", "secret", "code", c.getCode());
		return browser;
	}

	/** A user of the customer, with all rights of his own to the address book if given. */
	private static User user(Customer c, String name, boolean rights) throws Exception {
		// The username is the customer code, a dash and the name, the same pattern as the
		// administrator's login code-admin used below.
		User u = TestData.user(c.getCode() + "-" + name);
		// Moves the user to customer c by direct SQL before any login, so his address book works
		// on that customer's data.
		jdbc().update("UPDATE user SET customerId = ? WHERE id = ?", c.getId(), u.getId());
		// Without own rights the user gets address book access only through a pool role, as the
		// second test sets up.
		if (rights) {
			AddressBookAccessUser a = builder().getAddressBookAccessUser();
			a.setUserId(u.getId());
			a.setAccRead(1);
			a.setAccCreate(1);
			a.setAccEdit(1);
			a.setAccDelete(1);
			a.storeAndClose();
		}
		return u;
	}

	/**
	 * The returned component id names the category's checkbox in the company forms, as c_ followed
	 * by the id.
	 */
	private static int category(Customer c, String name) throws Exception {
		CategoryType t = builder().getCategoryType();
		t.setCustomerId(c.getId());
		t.setName(name);
		t.storeAndClose();
		return t.getComponentId();
	}

	/**
	 * A user with the right creates a company with two categories, adds an address and a person, edits
	 * each and sees them in the company's detail, deletes the person and the company; a company without
	 * a name, an address without a street and a person without a surname are refused.
	 */
	@Test
	public void userKeepsCompanyWithAddressAndPerson() throws Exception {
		Customer c = TestData.customer("Ab" + System.nanoTime());
		User u = user(c, "ab", true);
		int suppliers = category(c, "Suppliers");
		int partners = category(c, "Partners");
		Browser b = login(u.getUsername(), c);
		// The menu offers the address book link because the user was given read rights of his own.
		assertTrue(b.get("list?xsl=lf.xsl&format=html").contains("href=\"AB\""));

		// The create form shows one checkbox per category of the customer, named c_ and the
		// category id.
		assertTrue(b.get("AB?action=CreateCompany&type=create").contains("name=\"c_" + suppliers + "\""));
		assertTrue(b.post("AB", "action", "CreateCompany", "name", "").contains("The name is missing."));
		// A checkbox value of "1" assigns a category, so the company gets both.
		String page = b.post("AB", "action", "CreateCompany", "name", "Acme", "vatId", "CZ123", "c_" + suppliers, "1", "c_" + partners, "1");
		assertTrue(page, page.contains(CLOSED));
		page = b.get("AB");
		// Suppliers was made first, yet the list shows Partners before it, each name followed by a
		// space.
		assertTrue(page, page.contains(">Acme</a></td>\n<td>Partners Suppliers </td>"));
		// Links are HTML-escaped, hence &amp; in the pattern; the captured company id drives all
		// later requests.
		String id = find("ShowDetailCompany&amp;id=(\\d+)\">Acme<", page);

		assertTrue(b.get("AB?action=CreateAddress&cid=" + id + "&atype=create").contains("name=\"street\""));
		assertTrue(b.post("AB", "action", "CreateAddress", "cid", id, "street", "").contains("The street is missing."));
		assertTrue(b.post("AB", "action", "CreateAddress", "cid", id, "street", "Main street", "no", "1", "zip", "11000").contains(CLOSED));
		assertTrue(b.post("AB", "action", "CreatePerson", "cid", id, "surname", "", "name", "Eva").contains("The surname is missing."));
		assertTrue(b.post("AB", "action", "CreatePerson", "cid", id, "surname", "Novak", "name", "Eva").contains(CLOSED));
		page = b.get("AB?action=ShowDetailCompany&id=" + id);
		// The detail shows an address as street and number, and a person as a space, the first
		// name and the surname.
		String address = find("ShowDetailAddress&amp;id=(\\d+)\">Main street 1<", page);
		String person = find("ShowDetailPerson&amp;id=(\\d+)\"> Eva Novak<", page);

		page = b.get("AB?action=ShowDetailCompanyForUpdate&id=" + id);
		// The update form must carry the stored VAT id and show the Partners checkbox as checked.
		assertTrue(page, page.contains("value=\"CZ123\"") && page.contains("name=\"c_" + partners + "\" id=\"c_" + partners + "\" value=\"1\" checked"));
		// Only the Suppliers checkbox is sent, which unchecks Partners; the detail below expects
		// Suppliers alone.
		assertTrue(b.post("AB", "action", "UpdateCompany", "id", id, "name", "Acme Ltd", "c_" + suppliers, "1").contains(CLOSED));
		assertTrue(b.get("AB?action=ShowDetailAddressForUpdate&id=" + address).contains("value=\"Main street\""));
		assertTrue(b.post("AB", "action", "UpdateAddress", "id", address, "street", "High street", "no", "2").contains(CLOSED));
		assertTrue(b.get("AB?action=ShowDetailPersonForUpdate&id=" + person).contains("value=\"Novak\""));
		assertTrue(b.post("AB", "action", "UpdatePerson", "id", person, "surname", "Novakova", "name", "Eva").contains(CLOSED));
		page = b.get("AB?action=ShowDetailCompany&id=" + id);
		assertTrue(page, page.contains("<h1>Acme Ltd</h1>") && page.contains("<td id=\"categories\">Suppliers </td>")
				&& page.contains("High street 2") && page.contains("Eva Novakova"));
		assertTrue(b.get("AB?action=ShowDetailAddress&id=" + address).contains("<td>High street</td>"));
		assertTrue(b.get("AB?action=ShowDetailPerson&id=" + person).contains("<td>Novakova</td>"));

		// Deleting a person returns the company detail, which keeps the address but no longer the
		// person.
		page = b.get("AB?action=DeletePerson&id=" + person);
		assertTrue(page, page.contains("High street 2") && !page.contains("Novakova"));
		// Deleting a company returns the list of companies, which no longer holds it.
		page = b.get("AB?action=DeleteCompany&id=" + id);
		assertTrue(page, page.contains("id=\"companies\"") && !page.contains("Acme"));
	}

	/**
	 * The administrator creates and renames a category and gives a pool role read-only rights: its user
	 * lists and reads the companies, but has no create, edit or delete links and is refused those actions;
	 * a user given rights of his own creates.
	 */
	@Test
	public void administratorGivesRoleReadOnlyAndUserOwnRights() throws Exception {
		Customer c = TestData.customer("Abr" + System.nanoTime());
		User reader = user(c, "reader", false);
		User writer = user(c, "writer", false);
		// Both users join the pool with role 8, which the rights page later labels Developer.
		int pool = TestData.pool(c, "Address pool", false, reader, 8, writer, 8);
		Browser admin = login(c.getCode() + "-admin", c);
		String page = admin.get("list?xsl=lf.xsl&format=html");
		// The administrator has no address book rights himself, so his menu shows only the
		// administration link.
		assertTrue(page, page.contains("href=\"servlet/ABAdminServlet\"") && !page.contains("href=\"AB\""));

		assertTrue(admin.get("servlet/ABAdminServlet").contains("value=\"CreateCategory\""));
		page = admin.post("servlet/ABAdminServlet", "action", "CreateCategory", "name", "Vendors");
		// The new category's id is read from the hidden field of its rename form.
		String category = find("name=\"id\" value=\"(\\d+)\">\n<input type=\"text\" name=\"name\" value=\"Vendors\"", page);
		page = admin.post("servlet/ABAdminServlet", "action", "UpdateCategory", "id", category, "name", "Suppliers");
		assertTrue(page, page.contains("value=\"Suppliers\"") && !page.contains("Vendors"));

		// Role rights are checkboxes named pool id, role and right joined by underscores.
		assertTrue(admin.get("servlet/ABAdminServlet?action=ShowRole").contains("name=\"" + pool + "_8_read\""));
		// Posting only the read box makes the role read-only; the create box of the same role
		// stays unchecked.
		page = admin.post("servlet/ABAdminServlet", "action", "UpdateRole", pool + "_8_read", "1");
		assertTrue(page, page.contains("name=\"" + pool + "_8_read\" value=\"1\" checked") && !page.contains("_8_create\" value=\"1\" checked"));
		page = admin.get("servlet/ABAdminServlet?action=ShowUser");
		// The user page shows the rights each user inherits from his roles (R for read) and an
		// inherit checkbox per user.
		assertTrue(page, page.contains("Address pool (Developer) : <b>R</b>") && page.contains("name=\"" + writer.getId() + "_inherit\""));
		// The writer's own rights replace the inherited ones: read and create, but no edit or
		// delete.
		admin.post("servlet/ABAdminServlet", "action", "UpdateUser", writer.getId() + "_set", "1", writer.getId() + "_read", "1",
				writer.getId() + "_create", "1");

		Browser w = login(writer.getUsername(), c);
		assertTrue(w.post("AB", "action", "CreateCompany", "name", "Shared", "c_" + category, "1").contains(CLOSED));
		Browser r = login(reader.getUsername(), c);
		// The reader has no rights of his own and reaches the address book only through his role's
		// read right.
		assertTrue(r.get("list?xsl=lf.xsl&format=html").contains("href=\"AB\""));
		page = r.get("AB");
		assertTrue(page, page.contains("Suppliers") && !page.contains("CreateCompany"));
		String id = find("ShowDetailCompany&amp;id=(\\d+)\">Shared<", page);
		page = r.get("AB?action=ShowDetailCompany&id=" + id);
		assertTrue(page, page.contains("<h1>Shared</h1>") && !page.contains("ForUpdate") && !page.contains("action=Delete")
				&& !page.contains("action=Create"));
		// Requests the reader has no right to must not end on the saved page, even when sent
		// directly.
		assertFalse(r.post("AB", "action", "CreateCompany", "name", "Refused").contains(CLOSED));
		assertFalse(r.post("AB", "action", "UpdateCompany", "id", id, "name", "Renamed").contains(CLOSED));
		// The result is ignored; the writer's list below shows the company is still there.
		r.get("AB?action=DeleteCompany&id=" + id);
		page = w.get("AB");
		// Neither the refused create nor the refused rename may have reached the data.
		assertTrue(page, page.contains(">Shared<") && !page.contains("Refused") && !page.contains("Renamed"));
	}

	/**
	 * Another customer's user with rights neither lists nor reads the customer's companies; rights of
	 * a user's own, given back to his roles, end.
	 */
	@Test
	public void otherCustomersCompaniesStayHiddenAndOwnRightsEnd() throws Exception {
		Customer c = TestData.customer("Abo" + System.nanoTime());
		User u = user(c, "own", true);
		Browser b = login(u.getUsername(), c);
		b.post("AB", "action", "CreateCompany", "name", "Private");
		String id = find("ShowDetailCompany&amp;id=(\\d+)\">Private<", b.get("AB"));

		Customer other = TestData.customer("Abx" + System.nanoTime());
		// This user of the other customer has every right of his own, yet must see none of the
		// first customer's companies.
		Browser x = login(user(other, "x", true).getUsername(), other);
		assertFalse(x.get("AB").contains("Private"));
		// Even a direct request with the company's id does not show it.
		assertFalse(x.get("AB?action=ShowDetailCompany&id=" + id).contains("Private"));

		// Posting inherit hands the user's rights back to his roles; he has no pool role, so no
		// rights remain.
		login(c.getCode() + "-admin", c).post("servlet/ABAdminServlet", "action", "UpdateUser", u.getId() + "_inherit", "1");
		// A fresh login must neither list companies nor offer the address book link.
		String page = login(u.getUsername(), c).get("AB");
		assertTrue(page, !page.contains("id=\"companies\"") && !page.contains("href=\"AB\""));
	}
}
