/*
 * Counts job records into three tables, one each for the realisator, service manager and customer
 * views, and renders one of them as XML. Each table is a nested map from state row to deadline
 * bucket (before or after) to priority slot 0–5, and the constructor sets every count to zero.
 * Records come in one at a time through addInStatistics, which parses an underscore-separated
 * identifier and increments cells in whichever tables its flags select. getStaticticsXml then
 * calls getStatistic, whose createTable turns each map into grids with row totals and a totals
 * row, and createStatistics writes the chosen pair of grids out.
 */
package cz.zenvovan.jobpool.logic;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Counts only grow through addInStatistics; each getStaticticsXml call reads them as they stand at
 * that moment.
 */
public class Statistics {

    /**
     * Keys of the middle map level: a zero or positive deadline field means BEFORE_DEADLINE, a
     * negative one AFTER_DEADLINE. createTable loops k over 1 and 2, so it relies on these two
     * values.
     */
    public static int BEFORE_DEADLINE = 1;
    public static int AFTER_DEADLINE = 2;
    // realizator background
    public static int REALISATOR_WAIT_ASSING = 0;
    /**
     * Row keys of realisatorStatistics, 0 to 6, matching the seven rows the constructor creates.
     * The last two, INFO and COND, stay out of the main grid in createTable and form its
     * returned-state grid. addInStatistics counts them in addition to the state row that the
     * previous state maps to.
     */
    public static int REALISATOR_TAKEN = 1;
    public static int REALISATOR_APPROVED = 2;
    public static int REALISATOR_CONFIRM = 3;
    public static int REALISATOR_INVOICED = 4;
    public static int REALISATOR_INFO = 5;
    public static int REALISATOR_COND = 6;
    // serviceManager background
    public static int SERVICEMANAGER_NEW = 0;
    /**
     * Row keys of serviceManagertatistics, 0 to 8, matching the constructor's nine rows; INFO and
     * COND are again the last two and feed the returned-state grid.
     */
    public static int SERVICEMANAGER_CREATE = 1;
    public static int SERVICEMANAGER_WAIT_ASSING = 2;
    public static int SERVICEMANAGER_TAKEN = 3;
    public static int SERVICEMANAGER_APPROVED = 4;
    public static int SERVICEMANAGER_CONFIRM = 5;
    public static int SERVICEMANAGER_INVOICED = 6;
    public static int SERVICEMANAGER_INFO = 7;
    public static int SERVICEMANAGER_COND = 8;
    // customer background
    public static int CUSTOMER_NEW = 0;
    /**
     * Row keys of customerStatistics, 0 to 5, matching six rows; there are no taken or approved
     * rows for this view.
     */
    public static int CUSTOMER_CREATE = 1;
    public static int CUSTOMER_CONFIRM = 2;
    public static int CUSTOMER_INVOICED = 3;
    public static int CUSTOMER_INFO = 4;
    public static int CUSTOMER_COND = 5;
 
    //<state,<before-after,<priority,count>>>
    Map<Integer, Map<Integer, Map<Integer, Integer>>> realisatorStatistics;
    /**
     * Same shape as realisatorStatistics, with nine state rows. getStaticticsXml looks this table
     * up under the property names "serviceManagertatistics" and
     * "serviceManagertatisticsReturnedState", so those names must stay in step with getStatistic.
     */
    Map<Integer, Map<Integer, Map<Integer, Integer>>> serviceManagertatistics;
    /**
     * Same shape with six state rows, filled only for records whose created flag is set.
     */
    Map<Integer, Map<Integer, Map<Integer, Integer>>> customerStatistics;
    /**
     * Written into the LangId attribute of the XML root element; counting does not use it.
     */
    private int lang;

    /**
     * Pre-fills every cell so that later lookups by a valid state, bucket and priority always find
     * a value. The row counts 7, 9 and 6 must match the constant ranges above, and createTable
     * derives its layout from the map sizes. Adding a state therefore means raising the matching
     * loop bound.
     */
    public Statistics(int lang) {
        this.lang = lang;
        realisatorStatistics = new HashMap<Integer, Map<Integer, Map<Integer, Integer>>>();
        serviceManagertatistics = new HashMap<Integer, Map<Integer, Map<Integer, Integer>>>();
        customerStatistics = new HashMap<Integer, Map<Integer, Map<Integer, Integer>>>();

        // init realisator
        for (int state = 0; state < 7; state++) {
            Map<Integer, Map<Integer, Integer>> deadline =
                    new HashMap<Integer, Map<Integer, Integer>>();
            Map<Integer, Integer> beforeDeadlinePriority = new HashMap<Integer, Integer>();
            Map<Integer, Integer> afterDeadlinePriority = new HashMap<Integer, Integer>();
            // Six priority slots, 0 to 5; addInStatistics folds priority 6 into slot 0, so no slot
            // 6 exists. createTable reads the column count back from these sizes (6 + 6 = 12).
            for (int i = 0; i < 6; i++) {
                beforeDeadlinePriority.put(i, 0);
                afterDeadlinePriority.put(i, 0);
            }
            deadline.put(BEFORE_DEADLINE, beforeDeadlinePriority);
            deadline.put(AFTER_DEADLINE, afterDeadlinePriority);
            realisatorStatistics.put(state, deadline);
        }
        // init serviceManager
        for (int state = 0; state < 9; state++) {
            Map<Integer, Map<Integer, Integer>> deadline =
                    new HashMap<Integer, Map<Integer, Integer>>();
            Map<Integer, Integer> beforeDeadlinePriority = new HashMap<Integer, Integer>();
            Map<Integer, Integer> afterDeadlinePriority = new HashMap<Integer, Integer>();
            for (int i = 0; i < 6; i++) {
                beforeDeadlinePriority.put(i, 0);
                afterDeadlinePriority.put(i, 0);
            }
            deadline.put(BEFORE_DEADLINE, beforeDeadlinePriority);
            deadline.put(AFTER_DEADLINE, afterDeadlinePriority);
            serviceManagertatistics.put(state, deadline);
        }
        // init customer
        for (int state = 0; state < 6; state++) {
            Map<Integer, Map<Integer, Integer>> deadline =
                    new HashMap<Integer, Map<Integer, Integer>>();
            Map<Integer, Integer> beforeDeadlinePriority = new HashMap<Integer, Integer>();
            Map<Integer, Integer> afterDeadlinePriority = new HashMap<Integer, Integer>();
            for (int i = 0; i < 6; i++) {
                beforeDeadlinePriority.put(i, 0);
                afterDeadlinePriority.put(i, 0);
            }
            deadline.put(BEFORE_DEADLINE, beforeDeadlinePriority);
            deadline.put(AFTER_DEADLINE, afterDeadlinePriority);
            customerStatistics.put(state, deadline);
        }
    }

    /**
     * Parses one record and increments cells. The identifier needs at least ten
     * underscore-separated fields: created, taken and service-manager flags ("1" means set), a
     * signed deadline number, current state, previous state, priority, and the short-loop,
     * invoice-loop and pool-type flags. Each set flag updates its own table independently, so one
     * record can count in up to three tables. Numeric fields must parse, and the priority must be
     * 0 to 6; any other priority finds no cell in the maps.
     */
    public void addInStatistics(String stateIdent) {
        String[] values = stateIdent.split("_");
        boolean createdByLogged = values[0].equals("1");
        boolean takenByLogged = values[1].equals("1");
        boolean serviceManagerLogged = values[2].equals("1");
        // For example "-2" gives AFTER_DEADLINE, while "0" and "3" give BEFORE_DEADLINE.
        int deadline = Integer.valueOf(values[3]) >= 0 ? BEFORE_DEADLINE : AFTER_DEADLINE;
        int stateId = Integer.parseInt(values[4]);
        int previousStateId = Integer.parseInt(values[5]);
        int priority = Integer.parseInt(values[6]);
        // Priority 6 shares slot 0 with priority 0, because the maps only have slots 0 to 5.
        if (priority == 6) {
            priority = 0;
        }
        boolean shortLoop = values[7].equals("1");
        boolean invoiceLoop = values[8].equals("1");
        boolean poolType = values[9].equals("1");
        // Realisator table. States 201 and 202 are info and condition markers: the record is
        // classified by its previous state instead and is also counted in the INFO or COND row.
        // Example: "0_1_0_5_201_16_6_0_0_1" has the taken flag set and is before the deadline; it
        // uses previous state 16, and its priority 6 becomes 0. INFO[before][0] and
        // TAKEN[before][0] therefore each rise by one.
        if (takenByLogged) {
            boolean info = stateId == 201;
            boolean cond = stateId == 202;
            if (info || cond) {
                stateId = previousStateId;
            }
            // The branches are tried in order, and at most one state row is incremented. If the
            // state matches none of them, nothing is counted, not even the INFO or COND row.
            if (stateId == 3) {
                if (info) {
                    realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).get(
                            priority).intValue() + 1);
                } else if (cond) {
                    realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).get(
                            priority).intValue() + 1);
                }
                realisatorStatistics.get(Statistics.REALISATOR_WAIT_ASSING).get(deadline).put(
                        priority,
                        realisatorStatistics.get(Statistics.REALISATOR_WAIT_ASSING).get(
                        deadline).get(priority).intValue() + 1);
            } else if (stateId == 16 || stateId == 13 || stateId == 10) {
                if (info) {
                    realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).get(
                            priority).intValue() + 1);
                } else if (cond) {
                    realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).get(
                            priority).intValue() + 1);
                }
                realisatorStatistics.get(Statistics.REALISATOR_TAKEN).get(deadline).put(priority,
                        realisatorStatistics.get(Statistics.REALISATOR_TAKEN).get(
                        deadline).get(priority).intValue() + 1);
            } else if ((stateId == 23 || stateId == 20) && poolType) {
                // States 20 and 23 go to APPROVED only for pool-type jobs; without the pool type
                // they fall through to the confirmed and invoiced checks below.
                if (info) {
                    realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).get(
                            priority).intValue() + 1);
                } else if (cond) {
                    realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).get(
                            priority).intValue() + 1);
                }
                realisatorStatistics.get(Statistics.REALISATOR_APPROVED).get(deadline).put(priority,
                        realisatorStatistics.get(Statistics.REALISATOR_APPROVED).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskConfirmed(stateId, shortLoop, poolType)) {
                // isTaskConfirmed needs shortLoop, while isTaskInvoiced accepts states 20, 23 and
                // 25 only without it, so for those states the two checks exclude each other. State
                // 30 can only ever count as invoiced.
                if (info) {
                    realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).get(
                            priority).intValue() + 1);
                } else if (cond) {
                    realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).get(
                            priority).intValue() + 1);
                }
                realisatorStatistics.get(Statistics.REALISATOR_CONFIRM).get(deadline).put(priority,
                        realisatorStatistics.get(Statistics.REALISATOR_CONFIRM).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskInvoiced(stateId, shortLoop, poolType, invoiceLoop)) {
                if (info) {
                    realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_INFO).get(deadline).get(
                            priority).intValue() + 1);
                } else if (cond) {
                    realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).put(priority,
                            realisatorStatistics.get(Statistics.REALISATOR_COND).get(deadline).get(
                            priority).intValue() + 1);
                }
                realisatorStatistics.get(Statistics.REALISATOR_INVOICED).get(deadline).put(priority,
                        realisatorStatistics.get(Statistics.REALISATOR_INVOICED).get(
                        deadline).get(priority).intValue() + 1);
            }
        }
        // Restores the raw state, because the realisator block may have replaced 201 or 202 with
        // the previous state; each table block then does its own substitution.
        stateId = Integer.parseInt(values[4]);
        // Service-manager table: the same scheme as the realisator block, with rows for state 1
        // (NEW) and states 0 or 4 (CREATE) checked ahead of the shared ones.
        if (serviceManagerLogged) {
            boolean info = stateId == 201;
            boolean cond = stateId == 202;
            if (info || cond) {
                stateId = previousStateId;
            }
            if (stateId == 1) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_NEW).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_NEW).get(
                        deadline).get(priority).intValue() + 1);
            } else if (stateId == 0 || stateId == 4) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_CREATE).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_CREATE).get(
                        deadline).get(priority).intValue() + 1);
            } else if (stateId == 3) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_WAIT_ASSING).get(deadline).put(priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_WAIT_ASSING).get(deadline).get(priority).intValue() + 1);
            } else if (stateId == 16 || stateId == 13 || stateId == 10) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_TAKEN).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_TAKEN).get(
                        deadline).get(priority).intValue() + 1);
            } else if ((stateId == 23 || stateId == 20) && poolType) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_APPROVED).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_APPROVED).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskConfirmed(stateId, shortLoop, poolType)) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_CONFIRM).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_CONFIRM).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskInvoiced(stateId, shortLoop, poolType, invoiceLoop)) {
                if (info) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_INFO).get(
                            deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(deadline).put(
                            priority,
                            serviceManagertatistics.get(Statistics.SERVICEMANAGER_COND).get(
                            deadline).get(priority).intValue() + 1);
                }
                serviceManagertatistics.get(Statistics.SERVICEMANAGER_INVOICED).get(deadline).put(
                        priority,
                        serviceManagertatistics.get(Statistics.SERVICEMANAGER_INVOICED).get(
                        deadline).get(priority).intValue() + 1);
            }
        }
        stateId = Integer.parseInt(values[4]);
        // Customer table: only the NEW, CREATE, CONFIRM and INVOICED rows are fed. States 3, 10,
        // 13 and 16, and pool-type states 20 or 23, leave it unchanged apart from nothing being
        // counted.
        if (createdByLogged) {
            boolean info = stateId == 201;
            boolean cond = stateId == 202;
            if (info || cond) {
                stateId = previousStateId;
            }
            if (stateId == 1) {
                if (info) {
                    customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).get(priority).intValue() + 1);
                }
                customerStatistics.get(Statistics.CUSTOMER_NEW).get(deadline).put(priority,
                        customerStatistics.get(Statistics.CUSTOMER_NEW).get(
                        deadline).get(priority).intValue() + 1);
            } else if (stateId == 0 || stateId == 4) {
                if (info) {
                    customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).get(priority).intValue() + 1);
                }
                customerStatistics.get(Statistics.CUSTOMER_CREATE).get(deadline).put(priority,
                        customerStatistics.get(Statistics.CUSTOMER_CREATE).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskConfirmed(stateId, shortLoop, poolType)) {
                if (info) {
                    customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).get(priority).intValue() + 1);
                }
                customerStatistics.get(Statistics.CUSTOMER_CONFIRM).get(deadline).put(priority,
                        customerStatistics.get(Statistics.CUSTOMER_CONFIRM).get(
                        deadline).get(priority).intValue() + 1);
            } else if (isTaskInvoiced(stateId, shortLoop, poolType, invoiceLoop)) {
                if (info) {
                    customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_INFO).get(deadline).get(priority).intValue() + 1);
                } else if (cond) {
                    customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).put(priority,
                            customerStatistics.get(Statistics.CUSTOMER_COND).get(deadline).get(priority).intValue() + 1);
                }
                customerStatistics.get(Statistics.CUSTOMER_INVOICED).get(deadline).put(priority,
                        customerStatistics.get(Statistics.CUSTOMER_INVOICED).get(
                        deadline).get(priority).intValue() + 1);
            }
        }
    }

    /**
     * Invoiced requires invoiceLoop, together with one of three cases: state 30, state 25 outside
     * the short loop, or states 20 or 23 when neither the pool type nor the short loop is set.
     * Example: state 25 with shortLoop false and invoiceLoop true is invoiced. The same record
     * with shortLoop true is not, and isTaskConfirmed takes it instead.
     */
    public boolean isTaskInvoiced(int stateId,
            boolean shortLoop,
            boolean poolType,
            boolean invoiceLoop) {
        return invoiceLoop && (stateId == 30 || (stateId == 25 && !shortLoop)
                || ((stateId == 20 || stateId == 23) && !poolType && !shortLoop));
    }

    /**
     * Confirmed requires shortLoop, plus either state 25 or states 20 or 23 without the pool type.
     * Example: state 20 with shortLoop true and poolType false is confirmed. With poolType true,
     * the realisator and service-manager blocks have already counted it as APPROVED, and for the
     * customer it matches neither this check nor isTaskInvoiced.
     */
    public boolean isTaskConfirmed(int stateId,
            boolean shortLoop,
            boolean poolType) {
        return shortLoop && ((stateId == 25) || ((stateId == 23 || stateId == 20)
                && !poolType));
    }

    /**
     * Adds every count in one state row across both deadline buckets and all priorities, which is
     * 12 cells with the constructor's layout. The index must be a row key of source.
     */
    public int getRowSum(int index, Map<Integer, Map<Integer, Map<Integer, Integer>>> source) {
        int result = 0;
        Map<Integer, Map<Integer, Integer>> row = source.get(index);
        for (Integer key : row.keySet()) {
            Map<Integer, Integer> priority = row.get(key);
            for (Integer prio : priority.keySet()) {
                result += priority.get(prio);
            }
        }
        return result;
    }

    /**
     * Adds one cell, chosen by priority index and deadline bucket, over a range of state rows.
     * start and end are inclusive positions in ascending key order, not keys; the rows are keyed 0
     * upward without gaps, so positions and keys coincide. Example: start 0 and end 4 on the
     * seven-row realisator map sum rows 0 to 4 and skip INFO and COND.
     */
    public int getColumnSum(int index,
            int deadline,
            Map<Integer, Map<Integer, Map<Integer, Integer>>> source,
            int start,
            int end) {
        int result = 0;
        int count = 0;
        // Sorts the state keys ascending so that positions count from the lowest key, whatever
        // order the HashMap iterates in.
        TreeSet<Integer> sortKeys = new TreeSet<Integer>(new Comparator<Integer>() {

            @Override
            public int compare(Integer obj1, Integer obj2) {
                return obj1 - obj2;
            }
        });
        sortKeys.addAll(source.keySet());
        for (Integer key : sortKeys) {
            if (count >= start && count <= end) {
                result += source.get(key).get(deadline).get(index);
            }
            count++;
        }
        return result;
    }

    /**
     * Builds one ObjectImpl with six properties: each table under its map's name, and its
     * returned-state grid under the same name with "ReturnedState" appended. Everything is rebuilt
     * from the current counts on each call.
     */
    public ObjectImpl getStatistic() {
        ObjectImpl result = new ObjectImpl("result");

        // realisator statistics
        createTable(result, "realisatorStatistics", realisatorStatistics);
        // serviceManager statistics
        createTable(result, "serviceManagertatistics", serviceManagertatistics);
        // customer statistics
        createTable(result, "customerStatistics", customerStatistics);
        return result;
    }

    /**
     * Splits one map into two grids of ExpressionInteger cells keyed by decimal strings. Each row
     * has 13 columns: 0–5 hold before-deadline priorities 0–5, 6–11 hold after-deadline priorities
     * 0–5, and 12 holds the row total.
     */
    private void createTable(ObjectImpl result,
            String propertiesName,
            Map<Integer, Map<Integer, Map<Integer, Integer>>> source) {
        ObjectImpl normalStatistics = new ObjectImpl("normalStatistics");
        ObjectImpl statisticsReturnedState = new ObjectImpl("statisticsReturnedState");
        // Index of the main grid's totals row. The last two states, INFO and COND, are left out,
        // so for the seven-row realisator map, rows 0–4 hold states 0–4 and row 5 holds the
        // totals.
        int lastRow = source.size() - 2;
        // 12 with six priorities per bucket; halving it below gives the number of priorities per
        // bucket.
        int lastColumn =
                source.get(0).get(AFTER_DEADLINE).size() + source.get(0).get(BEFORE_DEADLINE).size();
        int sum = 0;
        // k walks the buckets in the order before (1), then after (2), so the before-deadline
        // column numbers come first.
        for (int i = 0; i <= lastRow; i++) {
            ObjectImpl row = new ObjectImpl("row");
            int count = 0;
            for (int k = 1; k < 3; k++) {
                for (int j = 0; j < lastColumn / 2; j++) {
                    if (i != lastRow) {
                        row.setProperty(String.valueOf(count), new ExpressionInteger(source.get(
                                Integer.valueOf(i)).get(Integer.valueOf(k)).get(
                                Integer.valueOf(j))));
                    } else {
                        // Totals row: each column is summed over state positions 0 to lastRow - 1,
                        // which are exactly the state rows written above it.
                        row.setProperty(String.valueOf(count), new ExpressionInteger(
                                getColumnSum(j, k, source, 0, lastRow - 1)));
                    }
                    count++;
                }
            }
            // Column 12 holds the row total, and sum accumulates those totals so that the totals
            // row ends with the grand total of the main grid.
            if (i != lastRow) {
                sum += getRowSum(i, source);
                row.setProperty(String.valueOf(count), new ExpressionInteger(getRowSum(i, source)));
            } else {
                row.setProperty(String.valueOf(count), new ExpressionInteger(sum));
            }
            normalStatistics.setProperty(String.valueOf(i), row);
        }
        result.setProperty(propertiesName, normalStatistics);
        // returned state
        sum = 0;
        // Returned-state grid: rows 0 and 1 are the last two states, size - 2 and size - 1 (INFO
        // and COND), and row 2 holds their totals. For the nine-row service-manager map these are
        // states 7 and 8.
        for (int i = 0; i <= 2; i++) {
            ObjectImpl row = new ObjectImpl("row");
            int count = 0;
            for (int k = 1; k < 3; k++) {
                for (int j = 0; j < lastColumn / 2; j++) {
                    if (i != 2) {
                        row.setProperty(String.valueOf(count), new ExpressionInteger(source.get(
                                Integer.valueOf(i + source.size() - 2)).get(Integer.valueOf(k)).get(
                                Integer.valueOf(j))));
                    } else {
                        // Positions lastRow and lastRow + 1 equal size - 2 and size - 1, the same
                        // two states as the rows above.
                        row.setProperty(String.valueOf(count), new ExpressionInteger(
                                getColumnSum(j, k, source, lastRow, lastRow + 1)));
                    }
                    count++;
                }
            }
            if (i != 2) {
                sum += getRowSum(i + source.size() - 2, source);
                row.setProperty(String.valueOf(count), new ExpressionInteger(getRowSum(
                        i + source.size() - 2, source)));
            } else {
                row.setProperty(String.valueOf(count), new ExpressionInteger(sum));
            }
            statisticsReturnedState.setProperty(String.valueOf(i), row);
        }
        result.setProperty(propertiesName + "ReturnedState", statisticsReturnedState);
    }

    /**
     * Renders one pair of grids as XML for a role code: 2 or 16 choose the customer grids, 4 the
     * service-manager grids and 8 the realisator grids. Any other role yields an empty string.
     * getStatistic builds all three tables even though only one is used.
     */
    public String getStaticticsXml(int role) {
        ObjectImpl statistics = getStatistic();
        StringBuffer sbc = new StringBuffer();
        switch (role) {
            // customer
            case 16:
            case 2:
                sbc.append("<StatisticsC LangId=\"").append(lang).append("\">\n");
                sbc.append(createStatistics("CustomerStatistics",
                        (ObjectImpl) statistics.getProperty("customerStatistics")));
                // The returned-state grid always uses the element name returnedState; only the
                // root tag and the main grid's name differ between roles.
                sbc.append(createStatistics("returnedState",
                        (ObjectImpl) statistics.getProperty("customerStatisticsReturnedState")));
                sbc.append("</StatisticsC>");
                break;
            // serviceManager
            case 4:
                sbc.append("<StatisticsSM LangId=\"").append(lang).append("\">\n");
                sbc.append(createStatistics("ServiceManagerStatistics",
                        (ObjectImpl) statistics.getProperty("serviceManagertatistics")));
                sbc.append(createStatistics("returnedState",
                        (ObjectImpl) statistics.getProperty("serviceManagertatisticsReturnedState")));
                sbc.append("</StatisticsSM>\n");
                break;
            // realisator
            case 8:
                sbc.append("<StatisticsR LangId=\"").append(lang).append("\">\n");
                sbc.append(createStatistics("RealisatorStatistics",
                        (ObjectImpl) statistics.getProperty("realisatorStatistics")));
                sbc.append(createStatistics("returnedState",
                        (ObjectImpl) statistics.getProperty("realisatorStatisticsReturnedState")));
                sbc.append("</StatisticsR>");
                break;
        }
        return sbc.toString();
    }

    /**
     * Serialises a grid from createTable as a rootName element containing Row elements, each
     * holding Column elements, with rows and columns in numeric index order.
     */
    String createStatistics(String rootName, ObjectImpl source) {
        StringBuffer sbc = new StringBuffer();
        sbc.append("<").append(rootName).append(">");
        List keySource = new ArrayList(source.getPropertyNames());
        // Row names are decimal indices. Natural string order matches numeric order here because
        // the largest grid has rows 0 to 7 only.
        Collections.sort(keySource);
        for (Object o : keySource) {
            ObjectImpl row = (ObjectImpl) source.getProperty(o.toString());
            sbc.append("<Row>\n");
            List keyRow = new ArrayList(row.getPropertyNames());
            // Column names go up to 12, so they are compared as integers; string order would put
            // "10" to "12" before "2".
            Collections.sort(keyRow, new Comparator<String>() {

                @Override
                public int compare(String obj1, String obj2) {
                    return Integer.valueOf(obj1) - Integer.valueOf(obj2);
                }
            });
            for (Object o1 : keyRow) {
                String key = o1.toString();
                Object stat = row.getProperty(key);
                // Each cell is appended in its string form, with a newline after every closing
                // Column and Row tag.
                sbc.append("<Column>").append(stat).append("</Column>\n");
            }
            sbc.append("</Row>\n");
        }
        sbc.append("</").append(rootName).append(">\n");
        return sbc.toString();
    }
}
