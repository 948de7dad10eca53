/*
 * Searches a file-based fulltext index for the document ids of one customer. An optional leading
 * prefix word such as "T " or "DF " is mapped through the parallel PREFIX and CATEGORY arrays to a
 * category and stripped. The rest is run as the query against a FileDataSource opened at
 * TaskpoolProperties.getLogosPatch(). A hit is kept only when its customer matches and, if a
 * prefix was given, its category matches too.
 */
package cz.zenvovan.helpdesk.dao;

import com.mivoza.search.core.FileDataSource;
import com.mivoza.search.face.DataSource;
import com.mivoza.search.face.SearchResults;
import com.mivoza.search.face.TpDocument;

import cz.zenvovan.jobpool.TaskpoolProperties;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;

/**
 * DAO for fulltext search.
 */
public class FulltextSearchDAO {
    public static final String PREFIX_TASK = "T";
    public static final String PREFIX_COMMENT = "C";
    public static final String PREFIX_DYNAMIC_FIELD = "DF";
    public static final String PREFIX_TASK_CREATED_BY = "CB";
    public static final String PREFIX_TASK_ASSIGNED_TO = "AT";
    public static final String PREFIX_TASK_FINISHED_BY = "FB";
    public static final String PREFIX_TASK_UPDATED_BY = "UB";
    public static final String PREFIX_TASK_ARCHIVED_BY = "AB";

    /**
     * PREFIX and CATEGORY are read by the same index, so the entry at position i in one must
     * belong to position i in the other.
     */
    public static final String PREFIX[] = {PREFIX_TASK, PREFIX_COMMENT, PREFIX_DYNAMIC_FIELD, PREFIX_TASK_CREATED_BY, PREFIX_TASK_ASSIGNED_TO, PREFIX_TASK_FINISHED_BY, PREFIX_TASK_ARCHIVED_BY, PREFIX_TASK_UPDATED_BY};
    public static final int CATEGORY_UNSPECIFIED = -1;
    public static final int CATEGORY_TASK = 2;
    public static final int CATEGORY_COMMENT = 4;
    public static final int CATEGORY_DYNAMIC_FIELD = 16;
    public static final int CATEGORY_TASK_CREATED_BY = 32;
    public static final int CATEGORY_TASK_ASSIGNED_TO = 33;
    public static final int CATEGORY_TASK_FINISHED_BY = 34;
    public static final int CATEGORY_TASK_UPDATED_BY = 35;
    public static final int CATEGORY_TASK_ARCHIVED_BY = 63;

    public static final int CATEGORY[] = {CATEGORY_TASK, CATEGORY_COMMENT, CATEGORY_DYNAMIC_FIELD, CATEGORY_TASK_CREATED_BY, CATEGORY_TASK_ASSIGNED_TO, CATEGORY_TASK_FINISHED_BY, CATEGORY_TASK_ARCHIVED_BY, CATEGORY_TASK_UPDATED_BY};
    static Logger log = Logger.getLogger(FulltextSearchDAO.class);

    public static Set search(String pattern, int idCustomer) {
        Set<Integer> result = new HashSet<Integer>();
        int category = -1;

        // The loop does not stop at a match, so a later prefix can also be stripped: "T C foo"
        // ends as category 4 with the query "foo". The trailing space keeps "C" from matching "CB
        // x".
        for (int i = 0; i < CATEGORY.length; i++) {
            if (pattern.startsWith(PREFIX[i] + " ")) {
                category = CATEGORY[i];
                pattern = pattern.substring(PREFIX[i].length() + 1);
            }
        }

        // A query starting with "*" is not run, and the method returns an empty set.
        if (!pattern.startsWith("*")) {
            try {
                DataSource dataSource = new FileDataSource(TaskpoolProperties.getLogosPatch());

                SearchResults dbSearchResults = dataSource.search(pattern);
                for (int i = 0; i < dbSearchResults.getCount(); i++) {
                    TpDocument document = dbSearchResults.getDocument(i);
                    // Category -1 means no prefix was given, and documents of any category are
                    // accepted.
                    if (document.getIdCustomer().intValue() == idCustomer && (category == -1 || document.getCategory() == category)) {
                        result.add(document.getId());
                    }
                }
            } catch (ParseException e) {
                log.error("Parse pattern failed", e);
            } catch (IOException e) {
                log.error("IO failed", e);
            }
        }
        return result;
    }

    public static void main(String[] args) {
        System.out.println(search("test", 1));
    }
}
