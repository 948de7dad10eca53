package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.MailEntry;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional( readOnly = true,
    propagation = Propagation.REQUIRED,
    isolation = Isolation.READ_COMMITTED )
public interface Users {

    //  Konstanty
    public static final int ACTIVE = 1;
    public static final int CLOSED = 2;

    List<User> getUserForFilter(int jobpoolId, List<User> rs);
    List<User> getUsersAccess(Map accessMap);

    UsersListBean list( int jobpoolId );
    UsersListBean list( int jobpoolId, boolean withClosed, Locale locale );
    UsersListBean list( int jobpoolId, int state );
    UsersListBean list( int jobpoolId, int state, int role );
    UsersListBean list( int jobpoolId, int state, int role, boolean withClosed );
    UsersListBean list( int jobpoolId, int state, int role, boolean withClosed, boolean withDeleted, Locale locale );
    UsersListBean list( int jobpoolId, int state, int role, boolean withClosed, boolean withDeleted, Locale locale, boolean withAll );
    UsersListBean listJobpool( int jobpoolId, int state, int role );
    UsersListBean listJobpool( int jobpoolId, int state, int role, boolean withClosed );
    UsersListBean listNotInJobpool( int jobpoolId, int state );

    /**
     *  Vypise uzivatele pro dane zakaznika
     *
     * @param customerId
     * @return
     */
    public UsersListBean listForCustomer(int customerId);

    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.SERIALIZABLE )
    boolean create( User user );

    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    boolean update( User user );

    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    void updateLastTasks(User user);

    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    Integer deleteAll( Integer userId );
    @Transactional( readOnly = false,
        propagation = Propagation.REQUIRED,
        isolation = Isolation.READ_COMMITTED )
    boolean delete(int userId);

    User getUser( int userId );
    List<User> getUsers( final int jobpoolId );

    boolean checkFreeUsername( final int userId, final String username );
    boolean checkFreeUsername(int userId, String username, int jobpoolId);
    /**
     * Vraci userId v zavislosti na tom, zda je uzivatel
     * pridan (ma radek v acess listu) v zadanem
     * jobpoolu.
     *
     * stav 1) jmeno + heslo + pridan k jobpoolu
     * = return userId prihlasovaneho uzivatele (kladne cislo)
     *
     * stav 2) jmeno + heslo + nepridan k jobpoolu
     * = return - userId prihlasovaneho uzivatele (zaporne cislo)
     *
     * stav 3) jmeno + heslo + superAdmin
     * = return max_integer
     *
     * stav 4) jmeno + spatne heslo
     * = return 0
     *
     * @param username
     * @param password
     * @param jobpoolId
     */
    int checkUsername( int jobpoolId, final String username, final String password );

    /**
     * the same check with the hash of the password as the user table stores it (remember-me cookie)
     */
    int checkUsernameHash( int jobpoolId, final String username, final String passwordHash );

    /**
     * vraci userId prihlasovaneho uzivatele
     * jinak 0
     */
    int getUserIdLogin( int jobpoolId, final String username, final String password );
    /**
     * vraci userId prihlasovaneho uzivatele
     * jinak 0
     */
    int getUserIdLogin( int jobpoolId, final String username, final String password, boolean countDisabledUser );
    /***
     * @param sessionId
     * @return
     */
    int getUserIdLogin( int jobpoolId, String sessionId );

    /**
     * Slouzi pro funkci analytikum jestli by se mohl uzivatel vraitit do aktivniho stavu (nevyuzivame maximalni
     * povolene uzivatele)
     *
     * @return  integer    pocet uzivatelu. aktivnich bezi na serveru
     */
    int getCount();
    ArrayList getUsersForPools(ArrayList poolIds);
    ArrayList getUsersForPools(ArrayList poolIds, int state);
    public void setAccessLists(AccessLists accessLists);

    /**
     *  Slouzi pro pouzivani uzivatelu v navazujicich objektech. (vazba)
     * @param userId
     * @return
     */
    List<MailEntry> getMailEntry(int userId);


    User getSuperAdmin();

}
