/*
 * Writes each log entry as one record into the CentralLog engine of a named Telecenter space,
 * tagging it with the url.login value from the Taskpool resource bundle and the current time. The
 * bundle and manager are fetched anew on every call, and getManager is the overridable source of
 * the manager. Failures are printed and not propagated, so callers cannot tell whether the record
 * was stored.
 */
package cz.zenvovan.helpdesk.log;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.util.DatumTime;
import cz.zenvovan.util.Telecenter;

import java.util.ResourceBundle;

import o5.aeiou.teledata.Manager;
import o5.aeiou.teledata.Record;
import o5.aeiou.teledata.RecordSetEngine;
import o5.aeiou.teledata.RecordSetException;
import o5.aeiou.teledata.Telespace;
import o5.aeiou.teledata.TelespaceException;

/**
 * Central logging into a Telecenter space.
 */
public class LoggerCentral extends LoggerImpl {
    
    public LoggerCentral() {
        super( Logger.CENTRAL);
    }

    public void log( String category, String developer, String message) {
        ResourceBundle rb = TaskpoolProperties.getResourceBundle();
        Manager manager = this.getManager( rb);
        // With no manager, the entry is dropped without any output.
        if ( manager != null) {
            try {
                Telespace space = manager.getTelespaceByName( "Bellman Taskpool Central Log");
                String hostId = rb.getString( "url.login");
                DatumTime timePoint = new DatumTime();
                RecordSetEngine engine = space.getEngine( "CentralLog");
                // Record creation, field setting and adding run inside this transaction; any
                // exception there triggers a rollback instead of leaving a partial record.
                engine.forceTransaction();
                try {
                    Record record = engine.createRecord();
                    record.setField( "Host", hostId);
                    record.setField( "Timestamp", timePoint.toString());
                    record.setField( "Category", category);
                    record.setField( "Developer", developer);
                    record.setField( "Message", message);
                    engine.addRecord( record);
                    engine.commitTransaction();
                } catch (Exception e) {
                    engine.rollbackTransaction();
                    e.printStackTrace();
                }
            } catch (RecordSetException ex) {
                ex.printStackTrace();
            } catch (TelespaceException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    protected Manager getManager( ResourceBundle rb) {
        return Telecenter.getManager( rb);
    }

}
