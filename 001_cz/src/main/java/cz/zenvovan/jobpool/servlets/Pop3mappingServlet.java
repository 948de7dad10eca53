package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.access.DB;
import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Pop3Mapping;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Pop3Mappings;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet pro spojovani e-mailove adresy fronty s identifikatorem
 * uzivatele z LDAP nebo z databaze.
 */
public class Pop3mappingServlet extends HttpServlet {

	private Logger log = Logger.getLogger(Pop3mappingServlet.class);
	private ComponentBuilder builder = HelpdeskFactory.newInstance() .getComponentBuilder();
    private static final long serialVersionUID = -3119273502802168398L;

    public void doGet(HttpServletRequest request, HttpServletResponse response){
        process(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response){
        process(request, response);
    }
     
    /**
     * Zpracuje prijiaty pozadavek
     */
    protected void process(HttpServletRequest request, HttpServletResponse response){
        try{
            request.setCharacterEncoding("UTF-8");
        }catch(UnsupportedEncodingException e){
            log.error(e);
        }
        //zjisti parametr action
        String action = request.getParameter("action");
        request.setAttribute("action", action);
        String authId = request.getParameter("authId");
        request.setAttribute("authId", authId);
        log.debug(authId);
        String forward = null;
        //vytvori tridu, ktera zpracuje dany pozadavek
        Pop3ldapAction ab = new Pop3ldapAction(request, response);
        //test prihlaseni
        if(ab.accessGranted()){
            if(action == null)
                action = "show";
            log.debug("action: " + action);
            if("show".equals(action))
                forward = ab.doShowPop3mapping(authId);
            else if ("update".equals(action))
                forward = ab.doUpdatePop3mapping(authId);
            else if("create".equals(action))
                forward = ab.doCreatePop3mapping(authId);
            else if("delete".equals(action))
                forward = ab.doDeletePop3mapping(authId);
            else if("automapping".equals(action))
            	forward = ab.doAutomappingPop3mapping(authId);
        }
        log.debug("forward: " + forward);
        //pokud nebude nastavena cesta pro zobrazeni, pouzije se tzv. zavirac okna
        if(forward == null)
            forward = "/winclose.jsp";
        //vytvori objekt, ktery vykonat forward
        RequestDispatcher rd = getServletContext().getRequestDispatcher(forward);
        try{
            //vykona forward
            rd.forward(request, response);
        }catch(Exception ex1){
            log.error(ex1);
        }
    }

    /**
     * Trida zpracovavajici jednotlive akce pozadavku
     *
     */
    class Pop3ldapAction {
        HttpServletRequest req;
        HttpServletResponse res;
        User logged;
        AccessList al;
		int pool;
		HelpdeskPool hpool;
		LDAP ldap;
		DB db;
        
		// pripojeni do databaze
		private DB getDB(HelpdeskPool hpool) {
			int active = hpool.getMetatagAsInt(400);
			if (active == 0) return null; //pokud neni databaze aktivni, nenavazuje se spojeni a vrati null
			
			return new DB(pool);
		}
		
		//bind na ldap server
		private LDAP getLDAP(HelpdeskPool hpool) {
			int active = hpool.getMetatagAsInt(300);
			if (active == 0) return null; //pokud neni ldap aktivni, nepripojujeme se na server, vracime null
			
			LDAP l = new LDAP(
					hpool.getMetatag(301),
					hpool.getMetatag(302),
					hpool.getMetatag(303),
					hpool.getMetatag(304),
					hpool.getMetatag(305),
					hpool.getMetatag(326),
					false);
			l.setMappings(
					hpool.getMetatag(306),
					hpool.getMetatag(307),
					hpool.getMetatag(308),
					hpool.getMetatag(309),
					hpool.getMetatag(310),
					hpool.getMetatag(337));
			l.setLoginMappings(
					hpool.getMetatag(328),
					hpool.getMetatag(306),
					hpool.getMetatag(307),
					hpool.getMetatag(308),
					hpool.getMetatag(309));
			return l;
		}
		
        /**
         * Konstruktor
         * @param req encapsulace pozadavku
         * @param res encapsulace odpovedi
         */
        public Pop3ldapAction(HttpServletRequest req, HttpServletResponse res){
            this.req = req;
            this.res = res;
            HttpSession session = req.getSession();
            logged = (User)session.getAttribute("user");
            al = (AccessList)session.getAttribute("access");
            try{
                pool = Integer.parseInt(req.getParameter("pool"));
                req.setAttribute("pool", pool);
            }catch(Exception e){
                pool = -1;
            }
            if(pool > 0){
                hpool = builder.getHelpdeskPoolByJpid(pool);
                if(hpool != null) {
				ldap = getLDAP(hpool);
				db = getDB(hpool);
				hpool.close();
			}
            }
        }
        
        /**
         * Testuje, zda je prihlaseny uzivatel administrator nebo zakaznik
         * a zda je nastaveny pool
         * @return vysledek testu
         */
        boolean accessGranted(){
            return 
                logged != null
                && al != null
                && (al.isAdmin() || al.getCustomer() > 0)
                && pool >= 0;
        }
        
        /**
         * Zobrazi zaznam mapovani
         * @param authId identifikator autentizace
         * @return jmeno stranky, na kterou se ma presmerovat
         */
        public String doShowPop3mapping(String authId){
        	List<String> l = (List) req.getSession().getAttribute("usersList"); //nacte ze session seznam uzivatelu
        	if (l == null) { //pokud je seznam v session, pouzije se. pokud ne, tak se nacte bud z db nebo ldap
        		if (authId.equalsIgnoreCase("ldap")) {
        			l = ldap.list(false);
        		}
        		else if (authId.equalsIgnoreCase("database")) {
        			try {
        				l = db.list();
        			}
        			catch (Exception e) {
        				log.debug(e);
        				l = new ArrayList<String>();
        			}
        		}
        		req.setAttribute("usersList", l);
        	}
        	Pop3Mappings pl = TaskpoolLowLevelDomain.getInstance().getPop3mappings(); //zavola pop3Mappings z LowLevelDomain
        	req.setAttribute("data", l); //nastavi atribut do requestu, preda seznam dat
            if(req.getParameter("id") != null){ //pokud neco je na vstupu
                Pop3Mapping pop = pl.getPop3mapping(Integer.parseInt(req.getParameter("id"))); //nacte mapovani z databaze
                l.add(pop.getLdapUserId()); //prida aktualniho uzivatele - ten uzivatel uz v seznamu byt nemusi, ale mapovani na nej bude pouzito
                req.setAttribute("pop3ldap", pop); //ulozi mapovani do requestu
                req.setAttribute("action", "update");
            }else{
                Pop3Mapping pop = new Pop3Mapping(); //jinak vyrobi novou instanci
                req.setAttribute("pop3ldap", pop);
                req.setAttribute("action", "create");
            }
            return "/showPop3ldap.jsp";  
        }
        
        /**
         * Edituje zaznam mapovani
         * @param authId identifikator autentizace
         * @return jmeno stranky, na kterou se ma presmerovat
         */
        public String doUpdatePop3mapping(String authId){
            int id = Integer.parseInt(req.getParameter("id"));
            String ldapUserId = req.getParameter("ldapUserId");
            String email = req.getParameter("email");
            String langId = req.getParameter("langId");
            //test na povinne parametry
            if(Utils.isEmpty(ldapUserId) || Utils.isEmpty(email)){
                req.setAttribute("error", "missing");            
            	List l = (List) req.getSession().getAttribute("usersList");
            	if (l == null) {
            		if (authId.equalsIgnoreCase("ldap")) {
            			l = ldap.list(false);
            		}
            		else if (authId.equalsIgnoreCase("database")) {
            			try {
            				l = db.list();
            			}
            			catch (Exception e) {
            				log.debug(e);
            				l = new ArrayList<String>();
            			}
            		}
            		req.setAttribute("usersList", l);
            	}
            	req.setAttribute("data", l);
                return "/showPop3ldap.jsp";  
            }
            Pop3Mappings pl = TaskpoolLowLevelDomain.getInstance().getPop3mappings();
            Pop3Mapping stored = pl.getPop3mapping(id);
            if (stored == null || stored.getPool() != pool) return null; // only a mapping of this pool
            //test, zda se toto mapovani jiz nenachazi v databazi
            Pop3Mapping pop = pl.getPop3mapping(pool, email);
            if (pop == null || pop.getId() == id || !pop.getLangId().equals(langId)) { //pokud jine mapovani existuje se stejnym langId, jde o duplicitu
                pop = new Pop3Mapping();
                pop.setId(id);
                pop.setEmail(email);
                pop.setLdapUserId(ldapUserId);
                pop.setPool(pool);
                pop.setLangId(langId);
                pop.setAuthenticationId(authId);
                req.setAttribute("pop3ldap", pop);
                //update mapovani
                pl.update(pop);
                req.setAttribute("update", "1");
                return "/showPop3ldap.jsp";              	
            }
            req.setAttribute("error", "exist");            
            List l = (List) req.getSession().getAttribute("usersList");
        	if (l == null) {
        		if (authId.equalsIgnoreCase("ldap")) {
        			l = ldap.list(false);
        		}
        		else if (authId.equalsIgnoreCase("database")) {
        			try {
        				l = db.list();
        			}
        			catch (Exception e) {
        				log.debug(e);
        				l = new ArrayList<String>();
        			}
        		}
        		req.setAttribute("usersList", l);
        	}
        	req.setAttribute("data", l);
            req.setAttribute("pop3ldap", pop);
            return "/showPop3ldap.jsp";              	

        }
        
        /**
         * Vytvori nove mapovani
         * @param authId identifikator autentizace
         * @return jmeno stranky, na kterou se ma presmerovat
         */
        public String doCreatePop3mapping(String authId){
            String ldapUserId = req.getParameter("ldapUserId");
            String email = req.getParameter("email");
            String langId = req.getParameter("langId");        	
            // test povinnych parametru
            if(Utils.isEmpty(ldapUserId) || Utils.isEmpty(email)){
                req.setAttribute("error", "missing");
            	List l = (List) req.getSession().getAttribute("usersList");
            	if (l == null) {
            		if (authId.equalsIgnoreCase("ldap")) {
            			l = ldap.list(false);
            		}
            		else if (authId.equalsIgnoreCase("database")) {
            			try {
            				l = db.list();
            			}
            			catch (Exception e) {
            				log.debug(e);
            				l = new ArrayList<String>();
            			}
            		}
            		req.setAttribute("usersList", l);
            	}
            	req.setAttribute("data", l);
                return "/showPop3ldap.jsp";
            }
            Pop3Mappings pl = TaskpoolLowLevelDomain.getInstance().getPop3mappings();
            Pop3Mapping popDb = pl.getPop3mapping(pool, email);
            Pop3Mapping pop = new Pop3Mapping();
            pop.setEmail(email);
            pop.setLdapUserId(ldapUserId);
            pop.setPool(pool);
            pop.setLangId(langId);
            pop.setAuthenticationId(authId);
            //test na uz existujici zaznam
            if (popDb != null) {
                req.setAttribute("pop3ldap", pop);
                req.setAttribute("error", "exist");
            	List l = (List) req.getSession().getAttribute("usersList");
            	if (l == null) {
            		if (authId.equalsIgnoreCase("ldap")) {
            			l = ldap.list(false);
            		}
            		else if (authId.equalsIgnoreCase("database")) {
            			try {
            				l = db.list();
            			}
            			catch (Exception e) {
            				log.debug(e);
            				l = new ArrayList<String>();
            			}
            		}
            		req.setAttribute("usersList", l);
            	}
            	req.setAttribute("data", l);
                return "/showPop3ldap.jsp";
            }
            //create mapovani
            pop.setId(pl.create(pop));
            req.setAttribute("pop3ldap", pop);
            req.setAttribute("create", "1");
            return "/showPop3ldap.jsp";
        }
        
        /**
         * Smaze zaznam mapovani
         * @param authId identifikator autentizace
         * @return jmeno stranky, na kterou se ma presmerovat
         */
        public String doDeletePop3mapping(String authId){
            int id = Integer.parseInt(req.getParameter("id"));
            Pop3Mappings pl = TaskpoolLowLevelDomain.getInstance().getPop3mappings();               
            Pop3Mapping stored = pl.getPop3mapping(id);
            if (stored == null || stored.getPool() != pool) return null; // only a mapping of this pool
            pl.delete(id);
            req.setAttribute("delete", "1");
            req.setAttribute("row", "row" + id);
            return "/showPop3ldap.jsp";
        }
        
        /**
         * Automaticky nacte uzivatele ze zdroje autentizace, a pokud maji
         * login a email, tak se automaticky namapuji na tuto frontu
         * @param authId identifikator autentizace
         * @return jmeno stranky, na kterou se ma presmerovat
         */
        public String doAutomappingPop3mapping(String authId) {        	
        	List<HelpdeskUser> l = new ArrayList<HelpdeskUser>(); //vytvori seznam pro vsechny uzivatele ze serveru
        	if (authId.equalsIgnoreCase("ldap")) {
        		l = ldap.list("");
        	}
        	else if (authId.equalsIgnoreCase("database")) {
        		try {
        			l = db.list("");
        		}
        		catch (Exception e) {
        			log.debug(e);
        			l = new ArrayList<HelpdeskUser>();
        		}        	
        	}
        	Pop3Mappings pop3Mappings = TaskpoolLowLevelDomain.getInstance().getPop3mappings();
        	for (HelpdeskUser m : l) {
        		String login = m.getUsername() == null ? null : String.valueOf(m.getUsername());
        		String mail = m.getEmail() == null ? null : String.valueOf(m.getEmail());           			
        		if (Utils.isEmpty(login) || Utils.isEmpty(mail)) continue; //pokud je login nebo mail prazdny, mapovani se nevytvori
    			Pop3Mapping pop3Mapping = new Pop3Mapping();
    			pop3Mapping.setAuthenticationId(authId);
    			pop3Mapping.setEmail(mail);
    			pop3Mapping.setLdapUserId(login);
    			pop3Mapping.setPool(pool);
    			pop3Mapping.setStatus(0);
    			pop3Mapping.setLangId(hpool.getMetatag(17).replaceFirst("cz", "cs")); //nastavi langId podle metaTagu
    			try {
    				pop3Mappings.create(pop3Mapping);
    			}
    			catch(Exception e) {
    				log.debug(e);
    			}
        	}
        	return "/helpdesk/editPool.jsp?jpid=" + pool;
        }
    }
}
