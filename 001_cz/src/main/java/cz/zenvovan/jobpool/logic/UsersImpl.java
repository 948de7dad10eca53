package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.beans.LabelValueBean2;
import cz.zenvovan.jobpool.beans.MailEntry;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.beans.UsersListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.struts.webapp.example.LabelValueBean;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Users implementation backed by iBATIS (namespace Users).
 *
 * Parametry list(jobpoolId, ...) tak, jak je volaji akce: jobpoolId (0 = bez poolu),
 * id administratora zakaznika (0 = vsichni zakaznici), id jazyka pro nazev stavu.
 */
public class UsersImpl extends SqlMapClientDaoSupport implements Users {

    private AccessLists accessLists;

    @Override
    public List<User> getUserForFilter(int jobpoolId, List<User> rs) {
        // volajici predavaji stav (1 aktivni, 2 uzavreny)
        List<User> list = new ArrayList<User>();
        for (User u : rs) {
            if (u.getStatusid() == jobpoolId) {
                list.add(u);
            }
        }
        return list;
    }

    @Override
    public List<User> getUsersAccess(Map accessMap) {
        return getSqlMapClientTemplate().queryForList("Users.getUser", accessMap);
    }

    @Override
    public UsersListBean list(int jobpoolId) {
        return list(jobpoolId, 0, 0, false, null);
    }

    @Override
    public UsersListBean list(int jobpoolId, boolean withClosed, Locale locale) {
        return list(jobpoolId, 0, 0, withClosed, locale);
    }

    /** jobpoolId, langId: also the closed users (the admin's user lists filter them by state) */
    @Override
    public UsersListBean list(int jobpoolId, int state) {
        return list(jobpoolId, 0, state, true, null);
    }

    /** jobpoolId, administrator of the customer, langId */
    @Override
    public UsersListBean list(int jobpoolId, int state, int role) {
        return list(jobpoolId, state, role, true, null);
    }

    @Override
    public UsersListBean list(int jobpoolId, int state, int role, boolean withClosed) {
        return list(jobpoolId, state, role, withClosed, null);
    }

    /** withDeleted, withAll: users are deleted for good, all roles are always listed */
    @Override
    public UsersListBean list(int jobpoolId, int state, int role, boolean withClosed, boolean withDeleted, Locale locale) {
        return list(jobpoolId, state, role, withClosed, locale);
    }

    @Override
    public UsersListBean list(int jobpoolId, int state, int role, boolean withClosed, boolean withDeleted, Locale locale,
            boolean withAll) {
        return list(jobpoolId, state, role, withClosed, locale);
    }

    @Override
    public UsersListBean listJobpool(int jobpoolId, int state, int role) {
        return list(jobpoolId, state, role);
    }

    @Override
    public UsersListBean listJobpool(int jobpoolId, int state, int role, boolean withClosed) {
        return list(jobpoolId, state, role, withClosed);
    }

    /**
     * Uzivatele pro vyber do poolu: others, othersActive, othersClosed
     * @param state id zakaznika (0 = vsichni)
     */
    @Override
    public UsersListBean listNotInJobpool(int jobpoolId, int state) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("notJobpoolId", jobpoolId);
        if (state > 0) {
            p.put("customerId", state);
        }
        UsersListBean bean = new UsersListBean();
        List users = getSqlMapClientTemplate().queryForList("Users.getUser", p);
        for (Object o : users) {
            User u = (User) o;
            LabelValueBean lvb = new LabelValueBean(u.getFullname(), String.valueOf(u.getId()));
            bean.getList().add(u);
            bean.getOthers().add(lvb);
            if (u.getStatusid() == CLOSED) {
                bean.getOthersClosed().add(lvb);
            } else {
                bean.getOthersActive().add(lvb);
            }
        }
        return bean;
    }

    @Override
    public UsersListBean listForCustomer(int customerId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("customerId", customerId);
        UsersListBean bean = new UsersListBean();
        List users = getSqlMapClientTemplate().queryForList("Users.getUser", p);
        for (Object o : users) {
            User u = (User) o;
            bean.getList().add(u);
            bean.getOthers().add(new LabelValueBean(u.getFullname(), String.valueOf(u.getId())));
        }
        return bean;
    }

    /**
     * Uzivatele poolu (s roli) nebo vsichni, vcetne seznamu pro vybery podle role.
     * @param adminId administrator zakaznika, jehoz uzivatele se vypisuji (0 = vsichni)
     * @param langId jazyk nazvu stavu (0 = podle locale, jinak jazyk uzivatele)
     */
    private UsersListBean list(int jobpoolId, int adminId, int langId, boolean withClosed, Locale locale) {
        Map<String, Object> p = new HashMap<String, Object>();
        if (jobpoolId > 0) {
            p.put("jobpoolId", jobpoolId);
        }
        if (adminId > 0) {
            p.put("adminId", adminId);
        }
        if (langId == 0 && locale != null) {
            langId = Utils.langString2Integer(locale.getLanguage());
        }
        if (langId > 0) {
            p.put("langId", langId);
        }
        if (!withClosed) {
            p.put("statusId", ACTIVE);
        }
        UsersListBean bean = new UsersListBean();
        List users = getSqlMapClientTemplate().queryForList("Users.getUser", p);
        for (Object o : users) {
            User u = (User) o;
            LabelValueBean lvb = new LabelValueBean(u.getFullname(), String.valueOf(u.getId()));
            bean.getList().add(u);
            bean.getListselect().add(lvb);
            switch (u.getRole()) {
                case 2:
                    bean.getJobmasters().add(lvb);
                    break;
                case 16:
                    bean.getJobmastermanagers().add(lvb);
                    break;
                case 4:
                    bean.getManagers().add(lvb);
                    break;
                case 8:
                    bean.getDevelopers().add(lvb);
                    break;
            }
        }
        return bean;
    }

    /** The caller gives the password hashed (Utils.generatePassword). */
    @Override
    public boolean create(User user) {
        getSqlMapClientTemplate().insert("Users.insertUser", user);
        return true;
    }

    /** A new password comes in plain from the user form and is hashed here; an empty one is kept. */
    @Override
    public boolean update(User user) {
        if (!Utils.isEmpty(user.getPassword())) {
            user.setPassword(Utils.generatePassword(user.getPassword()));
        }
        return getSqlMapClientTemplate().update("Users.updateUser", user) >= 1;
    }

    @Override
    public void updateLastTasks(User user) {
        getSqlMapClientTemplate().update("Users.updateLastTasks", user);
    }

    /** Smaze vsechny uzivatele zakaznika (volano s id zakaznika) */
    @Override
    public Integer deleteAll(Integer userId) {
        return getSqlMapClientTemplate().delete("Users.deleteAll", userId);
    }

    @Override
    public boolean delete(int userId) {
        return getSqlMapClientTemplate().delete("Users.deleteUser", userId) > 0;
    }

    @Override
    public User getUser(int userId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("id", userId);
        return (User) getSqlMapClientTemplate().queryForObject("Users.getUser", p);
    }

    /** Uzivatele zakaznika (volano s id zakaznika), s heslem - pro export */
    @Override
    public List<User> getUsers(final int jobpoolId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("customerId", jobpoolId);
        return getSqlMapClientTemplate().queryForList("Users.getUserPassword", p);
    }

    /** @param userId id zakaznika */
    @Override
    public boolean checkFreeUsername(final int userId, final String username) {
        return checkFreeUsername(userId, username, 0);
    }

    /**
     * @param userId id zakaznika
     * @param jobpoolId id uzivatele, ktery se nepocita
     */
    @Override
    public boolean checkFreeUsername(int userId, String username, int jobpoolId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("customerId", userId);
        p.put("username", username);
        p.put("notId", jobpoolId);
        return ((Integer) getSqlMapClientTemplate().queryForObject("Users.getCountUser", p)) == 0;
    }

    /** Prihlaseni: id uzivatele zakaznika (0 = libovolneho) se spravnym heslem, jinak 0 */
    @Override
    public int checkUsername(int jobpoolId, final String username, final String password) {
        return getUserIdLogin(jobpoolId, username, password, false);
    }

    @Override
    public int checkUsernameHash(int jobpoolId, final String username, final String passwordHash) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("username", username);
        p.put("password", passwordHash);
        if (jobpoolId > 0) {
            p.put("customerId", jobpoolId);
        }
        p.put("statusId", ACTIVE);
        return getUserId(p);
    }

    @Override
    public int getUserIdLogin(int jobpoolId, final String username, final String password) {
        return getUserIdLogin(jobpoolId, username, password, false);
    }

    /** @param jobpoolId id zakaznika (0 = libovolny) */
    @Override
    public int getUserIdLogin(int jobpoolId, final String username, final String password, boolean countDisabledUser) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("username", username);
        p.put("password", Utils.generatePassword(password));
        if (jobpoolId > 0) {
            p.put("customerId", jobpoolId);
        }
        if (!countDisabledUser) {
            p.put("statusId", ACTIVE);
        }
        return getUserId(p);
    }

    /** Id uzivatele zakaznika podle jmena (LDAP, MarkTime), v jakemkoli stavu, jinak 0 */
    @Override
    public int getUserIdLogin(int jobpoolId, String sessionId) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("username", sessionId);
        if (jobpoolId > 0) {
            p.put("customerId", jobpoolId);
        }
        return getUserId(p);
    }

    private int getUserId(Map<String, Object> p) {
        Integer id = (Integer) getSqlMapClientTemplate().queryForObject("Users.getUserId", p);
        return id == null ? 0 : id;
    }

    @Override
    public int getCount() {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("statusId", ACTIVE);
        return (Integer) getSqlMapClientTemplate().queryForObject("Users.getCountUser", p);
    }

    /**
     * Uzivatele poolu (hodnoty LabelValueBean nebo LabelValueBean2 jsou id poolu)
     * @return LabelValueBean: jmeno, id uzivatele
     */
    @Override
    public ArrayList getUsersForPools(ArrayList poolIds) {
        return new ArrayList(getSqlMapClientTemplate().queryForList("Users.getUsersForPools", poolsParams(poolIds)));
    }

    /**
     * @param state role v poolu (volano ze skriptu s roli)
     * @return LabelValueBean2: jmeno, id uzivatele
     */
    @Override
    public ArrayList getUsersForPools(ArrayList poolIds, int state) {
        Map<String, Object> p = poolsParams(poolIds);
        p.put("roleId", state);
        ArrayList list = new ArrayList();
        for (Object o : getSqlMapClientTemplate().queryForList("Users.getUsersForPools", p)) {
            LabelValueBean lvb = (LabelValueBean) o;
            LabelValueBean2 lvb2 = new LabelValueBean2();
            lvb2.setLabel(lvb.getLabel());
            lvb2.setValue(lvb.getValue());
            list.add(lvb2);
        }
        return list;
    }

    private Map<String, Object> poolsParams(List poolIds) {
        List<String> ids = new ArrayList<String>();
        for (Object o : poolIds) {
            if (o instanceof LabelValueBean2) {
                ids.add(((LabelValueBean2) o).getValue());
            } else {
                ids.add(((LabelValueBean) o).getValue());
            }
        }
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("poolIds", ids);
        return p;
    }

    @Override
    public void setAccessLists(AccessLists accessLists) {
        this.accessLists = accessLists;
    }

    /**
     * Aktivni uzivatele poolu s roli, e-mailem a jazykem (MailImpl: new Locale(country, lang))
     * @param userId id poolu
     */
    @Override
    public List<MailEntry> getMailEntry(int userId) {
        return getSqlMapClientTemplate().queryForList("Users.getMailEntry", userId);
    }

    /** Prvni aktivni administrator (role 1) */
    @Override
    public User getSuperAdmin() {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("jobpoolId", 0);
        p.put("roleId", 1);
        p.put("statusId", ACTIVE);
        List users = getSqlMapClientTemplate().queryForList("Users.getUser", p);
        return users.isEmpty() ? null : (User) users.get(0);
    }
}
