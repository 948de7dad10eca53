package cz.zenvovan.jobpool.logic.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;

/**
 * Obalka pro session objekt iBatisu, rozumne to hanti transakci
 */
public class SessionTemplate {

    private SqlMapClient sqlMapClient;

    private SqlMapSession session;

    protected boolean externalSession;

    /**
     * Konstruktor, prevezme klienta iBatisu ze SqlMapClientHolder
     */
    public SessionTemplate() {
        // The client is read once, at construction, so SqlMapClientHolder must already hold it; a
        // later change in the holder is not seen by this instance.
        sqlMapClient = SqlMapClientHolder.getSqlMapClient();
    }

    /**
     * Provede klientskou metodu v ramci session objektu iBatisu, nasledne objekt uzavre.
     * @return Aktualni session objekt
     */    
    public SessionTemplate execute() {
        try {
            session = sqlMapClient.openSession();
            doInSession(session);
        }
        catch (SQLException e) {
            // SQLException is wrapped so callers need not declare it; the wrapper also logs it.
            throw new TaskpoolRuntimeException(e);
        }
        finally {
            // Closes the session whether doInSession finished or threw.
            session.close();
        }
        return this;
    }
    
    /**
     * Navratova hodnota neexistuje, kazda z klientskych metod vraci vybranou potrebnou hodnotu
     * @return Vzdy null
     */
    public Object getResult() {
        // Subclasses expose their own result getters; this base always returns null.
        return null;
    }

    /**
     * Metoda pro implementaci konkretnich transakci
     * @param session Otevreny session objekt
     * @throws SQLException
     */
    protected void doInSession(SqlMapSession session) throws SQLException {
    }
}
