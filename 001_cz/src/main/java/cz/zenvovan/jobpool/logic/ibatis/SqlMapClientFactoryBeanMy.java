package cz.zenvovan.jobpool.logic.ibatis;

import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * Ovladaci trida, jeji metoda <code>setBasicDataSource</code> vola na zaklade BasicDataSource nastaveni nadrazene tridy,
 * setConfigLocation a setDataSource.
 * 
 */
public class SqlMapClientFactoryBeanMy extends SqlMapClientFactoryBean {

    /**
     * Promenna uchovava referenci na nastavenou instanci trid BasicDataSourceMy.
     * Tato instance slouzi k ziskani nastaveni zkouzene databaze z config.xml k dalsimu zpracovani ve tride BasicDataSourceMy.
     */
    private BasicDataSourceMy basicDataSourceMy;

    /**
     * Metoda na zaklade nastavene instance tridy <code>BasicDataSourceMy</code> urci, jaka databaze
     * se pouziva a zavola metody nadrazene tridy<br>
     * <code>setConfigLocation</code> - nastaveni konkretniho config.xml podle nazvu databaze<br>
     * <code>setDataSource</code> - nastaveni instance trid BasicDataSourceMy.
     */
    public void setBasicDataSource(BasicDataSourceMy dataSource) {
        // The config file name comes from the detected database. For example, a driver entry named
        // "mysql" gives SqlMapConfig_mysql.xml. So setSetDriver must have run on this data source
        // before this setter is called.
        this.basicDataSourceMy = dataSource;
        
        //Nastaveni konkretniho config.xml podle nazvu databaze
        super.setConfigLocation(new ClassPathResource("cz/zenvovan/jobpool/logic/ibatis/SqlMapConfig_" + dataSource.getDatabaseName() + ".xml"));
        
        //Nastaveni instance trid BasicDataSourceMy
        super.setDataSource(dataSource);
    }

    /**
     * Metoda vraci referenci na nastavenou instanci trid BasicDataSourceMy
     * @return Reference na nastavenou instanci trid BasicDataSourceMy
     */
    public BasicDataSourceMy getBasicDataSourceMy() {
        return basicDataSourceMy;
    }
}
