package cz.zenvovan.jobpool;

import java.net.InetAddress;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * UnboundID's in-memory LDAP server, started once per test run on a free port of 127.0.0.1 with
 * the README's example directory src/test/resources/ldap/users.ldif (base dc=example,dc=com, users
 * jnovak, pdvorak, mkral with the passwords dirpass1..3; bind DN cn=Directory Manager / password).
 */
public class TestDirectory {
	public static final String BASE = "dc=example,dc=com";
	public static final String MANAGER = "cn=Directory Manager";
	private static InMemoryDirectoryServer server;

	/** @return the directory's address, e.g. ldap://127.0.0.1:41234 */
	public static synchronized String url() throws Exception {
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
			config.addAdditionalBindCredentials(MANAGER, "password");
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
			server = new InMemoryDirectoryServer(config);
			server.importFromLDIF(true, "src/test/resources/ldap/users.ldif");
			server.startListening();
		}
		return "ldap://127.0.0.1:" + server.getListenPort();
	}

	/** The time of a client program's sign-in data, now. */
	public static String now() {
		return new java.text.SimpleDateFormat("y/M/d H:m:s").format(new java.util.Date());
	}

	/**
	 * The sign-in data of a client program for servlet/LDAPLoginServlet and servlet/HelpdeskLoginLDAP,
	 * encrypted as they decrypt it (3DES/CBC, the key and IV of their code).
	 */
	public static String clientData(String query) throws Exception {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[24], "DESede"), new IvParameterSpec("<345678{".getBytes()));
		return java.util.Base64.getEncoder().encodeToString(c.doFinal(query.getBytes()));
	}
}
