package cz.zenvovan.jobpool.logic.ibatis;

import cz.zenvovan.jobpool.beans.UpdateDefinitionBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Vlastni trida, pouzita k autodetekci databazoveho serveru.<br>
 * Bylo treba pro detekci databaze vytvorit vlastni DataSource.
 * 
 */
public class BasicDataSourceMy extends BasicDataSource {

    /**
     * Nazev databaze
     */
    private String databaseName = null;

    /**
     * Vrati nazev aktualne vybrane databaze
     * 
     * @return Nazev aktualne vybrane databaze
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Vrati true, pokud je pouzita databaze MYSQL
     * 
     * @return true, pokud je pouzita databaze MYSQL
     */
    public boolean isUsedMySql() {
        return isUsedThisDatabase(UpdateDefinitionBean.DB_MYSQL);
    }

    /**
     * Vrati true, pokud je pouzita databaze ORACLE
     * 
     * @return true, pokud je pouzita databaze ORACLE
     */
    public boolean isUsedOracle() {
        return isUsedThisDatabase(UpdateDefinitionBean.DB_ORACLE);
    }

    /**
     * Vrati true, pokud je pouzita databaze MSSQL
     * 
     * @return true, pokud je pouzita databaze MSSQL
     */
    public boolean isUsedMsSql() {
        return isUsedThisDatabase(UpdateDefinitionBean.DB_MSSQL);
    }

    /**
     * Metoda vraci, jestli se pouziva jiz rozpoznana databaze
     * 
     * @param name Nazev zkoumane databaze
     * @return true, pokud se pouziva jiz rozpoznana databaze
     */
    private boolean isUsedThisDatabase(String name) {
        // Only meaningful after setSetDriver has matched an entry; until then databaseName is
        // null. Case is ignored, so "mysql" matches "MYSQL".
        return databaseName.equalsIgnoreCase(name);
    }

    /**
     * Metoda rozpozna databazovy server podle adresy ulozene v property <code>url</code> a
     * nastavi driver spolecne s DataSourcem dle toho, kterou databazi tato driver obsluhuje.
     * 
     * @param drivers Popis driveru k pouzitym databazim
     */
    public void setSetDriver(List<Map<String, String>> drivers) {
        //Projde vsechny uvedene databaze a nastavi spravny driver
        for (Map<String, String> driver: drivers) {
            String dbName = driver.get("name");
            String driverClassName = driver.get("driverClassName");

            // Entries are tried in list order and the first whose urlPattern is a substring of url
            // wins, so a narrower pattern must come before a broader one. The inherited url
            // property must be set before this setter runs.
            if (url.contains(driver.get("urlPattern"))) {
                try {
                    Class.forName(driverClassName);
                } catch (ClassNotFoundException e) {
                    // A missing driver class is only logged; the name below is still recorded and
                    // the loop still stops.
                    Logger.getLogger(getClass()).fatal(e, e);
                }
                databaseName = dbName;
                Logger.getLogger(getClass()).info(dbName.toUpperCase() + " found (driver: '" + driverClassName + "'), URL: " + url);
                break;
            } else {
                // If no entry matches, databaseName keeps its previous value.
                Logger.getLogger(getClass()).debug(
                        dbName.toUpperCase() + " not found (driver: '" + driverClassName + "'), URL: " + url);
            }
        }
    }
}
