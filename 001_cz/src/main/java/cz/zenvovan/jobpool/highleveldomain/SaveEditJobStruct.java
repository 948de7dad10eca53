/*
 * Saves an edit to an existing job from a submitted job form. The save builds an ordered list of
 * state ids. It changes the Job for each id and persists one HistoryState per id that produced
 * something, all sharing one bundle id. It then runs emissions, updates the job, sends
 * notifications, runs the auto workflow engine and the connector, and picks a forward. The old
 * dynamic field values go to the workflow engine before the form's values replace them, and every
 * collaborator set through the setters must be in place before perform runs.
 */
package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.UsedDynamicFieldBean;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.helpdesk.workflow.Glue;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.State;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.JobForm;
import cz.zenvovan.jobpool.logic.HistoryStates;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.MailImpl;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;
import cz.zenvovan.jobpool.logic.awe.AutoWorkflowEngine;
import cz.zenvovan.jobpool.logic.notification.NotificationSender;
import cz.zenvovan.jobpool.logic.utils.LoginUtils;
import cz.zenvovan.webservice.ConnectorManager;
import cz.zenvovan.webservice.ConnectorType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SaveEditJobStruct implements SaveEditJob {

	/**
	 * The collaborators below are injected through the setters; perform uses each of them (us only
	 * when the active jobpool must change).
	 */
	private ComponentBuilder builder;
	private Jobs js;
	private Jobpools jps;
	private HistoryStates hss;
	private Users us;
    /**
     * Receives date parse errors and the emission debug messages.
     */
    private Logger log = Logger.getLogger(SaveEditJobStruct.class);

    private ConnectorManager connectorManager;

    public Jobs getJs() {
		return js;
	}

	public void setJs(Jobs js) {
		this.js = js;
	}

	public Jobpools getJps() {
		return jps;
	}

	public void setJps(Jobpools jps) {
		this.jps = jps;
	}

	public HistoryStates getHss() {
		return hss;
	}

	public void setHss(HistoryStates hss) {
		this.hss = hss;
	}

	public Users getUs() {
		return us;
	}

	public void setUs(Users us) {
		this.us = us;
	}

	public ComponentBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }




    public ConnectorManager getConnectorManager() {
		return connectorManager;
	}

	public void setConnectorManager(ConnectorManager connectorManager) {
		this.connectorManager = connectorManager;
	}

	/**
	 * Returns winclose when the user's active jobpool matches the form's jobpool, winclose2 when
	 * it does not, and winclose with noClose and goBack set when no one is logged in.
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, MessageResources resource) {

        // With no login, nothing is read or saved.
        if (!LoginUtils.isAnyLogged(request, response)) {
            request.setAttribute("noClose", "true");
            request.setAttribute("goBack", "true");
            return mapping.findForward("winclose");
        }

        HttpSession session = request.getSession();


        // Both session attributes are read without checks, so a logged-in session must hold them.
        User logged = (User) session.getAttribute("user");
        AccessList al = (AccessList) session.getAttribute("access");
		JobForm jobform = (JobForm) form;
        // The order of ids is: multi ids first, then the single stateId unless it is -1, then -4
        // last. For example, multi [3, 60] with stateId 35 gives [3, 60, 35, -4].
        List<Integer> stateIds = new ArrayList<Integer>();

        if (jobform.getMultiStateId() != null) {
            for (int i : jobform.getMultiStateId()) {
                stateIds.add(i);
            }
        }

        if (jobform.getStateId() != -1) {
            stateIds.add(jobform.getStateId());
        }

		stateIds.add(-4);        //  nezapomen na komentar
        // One bundle id is shared by every history record of this save, including the
        // dynamic-field records returned by js.update further down.
        String commentBundleId = Utils.generateUniqueID();

        // The role is read only by case -3, to choose the record's pubId.
        int role = al.getJobpoolRight(jobform.getJobpoolid());
		Job j = js.getJob(jobform.getId());

		Jobpool jp = jps.getSmallJobpool(jobform.getJobpoolid());


		AutoWorkflowEngine awe = AutoWorkflowEngine.getInstance();
		awe.setOldDynamicFieldValues(j.getDynamicFieldValues());
        // A stateId of -3 drops every other id, including the trailing -4, so only one record can
        // result.
        if (jobform.getStateId() == -3) {
            stateIds.clear();
            stateIds.add(-3);  // priloha

        }



        String url;

        // The map is keyed by field id; if an id appears twice, the later index wins.
        Map<Integer, String> values = new HashMap<Integer, String>();
        
        for (int i = 0; i < jobform.getDynamicFieldValueList().size(); i++) {
              values.put(new Integer(jobform.getDynamicFieldId(i)), jobform.getDynamicFieldValue(i));
        }


        j.setEditedBy(logged);
        j.setDynamicFieldValues(values);
        
        List<HistoryState> historyStates = new ArrayList<HistoryState>();
        // Stays -1 unless a -2 entry is reached, and is passed on to MailImpl.send.
        int old_priority = -1;
        // Each id yields at most one record. A continue skips both historyStates.add and
        // hss.create, so that id leaves no trace, although job changes made before the continue
        // remain.
        for (int stateId : stateIds) {
            HistoryState hs = new HistoryState();
            hs.setJobId(j.getId());
            hs.setBundleId(commentBundleId);
            hs.setCreatedBy(logged);
            hs.setStateId(stateId);
            // The priority defaults to -1; only case -2 overwrites it.
            hs.setPriority(-1);
            hs.setCondId(jobform.getCondId());
			// Ids of -4 and above are handled by this switch on the id. Lower ids go to the else
			// branch, which stores -1 as the record's state and switches on condId instead.
			if (stateId >= -4) {
				switch (stateId) {
					// Besides moving the job, state 35 copies dph, price and invoice from the
					// form.
					case 35: {
						j.setPrevState(j.getStateId());
                        j.setStateId(stateId);

                        j.setDph(jobform.getDph());
                        j.setPrice(jobform.getPrice());
                        j.setInvoice(jobform.getInvoice());
						break;
					}
					case 23: {
						j.setPrevState(j.getStateId());
                        j.setStateId(stateId);
                        break;
					}
					case 13: {
                        j.setPrevState(j.getStateId());
                        j.setStateId(stateId);
                        hs.setAssignedTo(j.getTakenBy());
                        break;
					}
					// With condId 8 the logged user takes the job. Otherwise, userId 0 puts the
					// job in state 0 and clears the taker, while the record still says 16; any
					// other userId assigns that user.
					case 16: {
                        j.setPrevState(j.getStateId());
                        if (jobform.getCondId() == 8) {
                            j.setStateId(stateId);
                            j.setTakenBy(logged);
                            j.setTakenDateNow();
                            hs.setAssignedTo(logged);
                            break;

                        }
                        if (jobform.getUserId() == 0) {
                            j.setStateId(0);
                            j.setTakenBy(null);
                            j.setTakenDate(null);
                            break;
                        } else {
                            j.setStateId(stateId);
                            j.setTakenBy(new User(jobform.getUserId()));
                            hs.setAssignedTo(new User(jobform.getUserId()));
                            j.setTakenDateNow();

                            break;
                        }

                    }
					case 201: {
						j.setPrevState(j.getStateId());
						j.setStateId(stateId);
						break;
					}
					// Only condId 9 clears the taker here, and it does so through setTakenDateDb
					// rather than setTakenDate.
					case 0: {
						j.setPrevState(j.getStateId());
						j.setStateId(stateId);
						if (jobform.getCondId() == 9) {
							j.setTakenBy(null);
							j.setTakenDateDb(null);
						}
						break;
					}
					// State 60 writes price2, currency and deadline straight onto the job without
					// touching stateId or prevState, and forces condId 3 on the record. If neither
					// value changed, or the form deadline fails to parse, no record is made.
					case 60: {

						SimpleDateFormat df =  new SimpleDateFormat("dd.MM.yyyy");

                        hs.setCondId(3);

						// Both values stay 0 when the form deadline is empty. A stored deadline
						// that is empty counts as 0, so any parsed new deadline counts as a
						// change.
						long deadlineLong = 0;
						long oldDeadlineLong = 0;


						if (!Utils.isEmpty(jobform.getDeadline())) {
							try {
								deadlineLong = df.parse(jobform.getDeadline()).getTime();
								oldDeadlineLong = Utils.isEmpty(j.getDeadline()) ? 0 : df.parse(j.getDeadline()).getTime();
							} catch (ParseException e) {
								log.error(e);
								continue;
							}
						}

						String price = jobform.getPrice2();
						String currency = jobform.getCurrency();
						boolean change = false;
						// Both price and currency must be non-empty, and a change in either one
						// triggers the update.
						if (!Utils.isEmpty(price) && !Utils.isEmpty(currency) && (!price.equals(j.getPrice2()) || !currency.equals(j.getCurrency()))) {
                            hs.setCurrency(currency);
                            hs.setPrice(price);

                            j.setPrice2(price);
							j.setCurrency(currency);
							change = true;
						}

						//Date - StateId = 60
						if (!Utils.isEmpty(jobform.getDeadline()) && deadlineLong != oldDeadlineLong) {
                            hs.setDeadline(jobform.getDeadline());
                            j.setDeadline(jobform.getDeadline());
                            hs.setComments(jobform.getDeadline());
                            change = true;
						}
						if (!change) {
							continue;
						}
						break;
					}
					// Runs the same tests as 60 but stores the values as pending new price,
					// currency and deadline, and moves the job to 202 only if something changed.
					// prevState is overwritten even when the record is then skipped.
					case 202: {
						SimpleDateFormat df =  new SimpleDateFormat("dd.MM.yyyy");
						j.setPrevState(j.getStateId());
                        hs.setCondId(3);

						long deadlineLong = 0;
						long oldDeadlineLong = 0;


						if (!Utils.isEmpty(jobform.getDeadline())) {
							try {
								deadlineLong = df.parse(jobform.getDeadline()).getTime();
								oldDeadlineLong = Utils.isEmpty(j.getDeadline()) ? 0 : df.parse(j.getDeadline()).getTime();
							} catch (ParseException e) {
								log.error(e);
								continue;
							}
						}


						String price = jobform.getPrice2();
						String currency = jobform.getCurrency();
						boolean change = false;



						if (!Utils.isEmpty(price) && !Utils.isEmpty(currency) && (!price.equals(j.getPrice2()) || !currency.equals(j.getCurrency()))) {
							hs.setCurrency(currency);
							hs.setPrice(price);

							j.setNewPrice(price);
							j.setNewCurrency(currency);
							j.setStateId(stateId);
							change = true;
						}

						if (!Utils.isEmpty(jobform.getDeadline()) && deadlineLong != oldDeadlineLong) {
							hs.setDeadline(jobform.getDeadline());
							j.setNewDeadline(jobform.getDeadline());
							j.setStateId(stateId);
							hs.setComments(jobform.getDeadline());
							change = true;
						}
						if (!change) {
							continue;
						}
						break;
					}
					case -3: {
						// pubId is 1 for roles 2 and 16 and 2 for any other role.
						if (role != 2 && role != 16) {
							hs.setPubId(2);
						} else {
							hs.setPubId(1);
						}
						hs = SaveJobStruct.uploadFile(hs, jobform.getTheFile());
						hs.setComments(jobform.getComment());
						url = jobform.getUrl().trim();
						if (url.length() != 0) {
							if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0 && url.indexOf("ftp://") != 0)
								url = "http://" + url;
						}
						hs.setJobURL(url);

						// A record with no upload description, URL or comment is dropped.
						if (Utils.isEmpty(hs.getUploadDesc()) && Utils.isEmpty(hs.getJobURL()) && Utils.isEmpty(hs.getComments())) {
							continue;
						}
						break;
					}


					// A record is made only when the form priority differs from the job's, and it
					// carries the new priority.
					case -2:
						old_priority = j.getPriority();
						if (old_priority != jobform.getPriority()) {
							j.setPriority(jobform.getPriority());
							hs.setPriority(j.getPriority());
						} else {
							continue;
						}




						break;
					// Creates a record without changing the job.
					case -1:
						break;
					// Always appended as the last id; it carries the comment, file and URL with
					// condId 0 and is dropped when all three are empty.
					case -4:
						hs.setUploadDesc(jobform.getUploadDesc());
						hs = SaveJobStruct.uploadFile(hs, jobform.getTheFile());

						hs.setComments(jobform.getComment());
						url = jobform.getUrl().trim();
                        hs.setCondId(0);
						if (url.length() != 0) {
							if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0 && url.indexOf("ftp://") != 0)
								url = "http://" + url;
						}
						hs.setJobURL(url);
						if (Utils.isEmpty(hs.getUploadDesc()) && Utils.isEmpty(hs.getJobURL()) && Utils.isEmpty(hs.getComments())) {
							continue;
						}


						break;
					// Behaves like the non-8 branches of case 16.
					case 3: {

						j.setPrevState(j.getStateId());
						if (jobform.getUserId() == 0) {
							j.setStateId(0);
							j.setTakenBy(null);
							j.setTakenDate(null);
							break;
						} else {
							j.setStateId(stateId);
							j.setTakenBy(new User(jobform.getUserId()));
							j.setTakenDateNow();
							hs.setAssignedTo(new User(jobform.getUserId()));
							break;
						}
					}

					// Any other id of -4 or above just moves the job there, saving the previous
					// state.
					default: {
						j.setPrevState(j.getStateId());
						j.setStateId(stateId);

						break;
					}
				}


			} else {

                // Old values are captured first, because case 4 overwrites them on the job before
                // comparing.
                hs.setStateId(-1);
                String oldDeadline = j.getDeadline();
                String oldCurrency = j.getCurrency();
                String oldPrice2 = j.getPrice2();


                SimpleDateFormat df =  new SimpleDateFormat("dd.MM.yyyy");
                switch (hs.getCondId()) {
                    // condIds 1 and 2 return the job to its previous state.
                    case 2: {
                        j.setStateId(j.getPrevState());
                        break;
                    }
                    case 1: {
                        j.setStateId(j.getPrevState());
                        break;
                    }
                    case 9: {
                        j.setTakenBy(null);
                        j.setTakenDate(null);
                        break;
                    }
                    // This expects the job to already have a taker, whose id is copied into the
                    // form.
                    case 8: {
                        jobform.setUserId(j.getTakenBy().getId());
                        j.setTakenDateNow();
                        break;
                    }
                    // Applies the pending values stored by state 202 and returns the job to
                    // prevState. A parse error is only logged and the record is still saved. A
                    // changed deadline relabels the record as state 60.
                    case 4: {
						long deadlineLong = 0;
						long oldDeadlineLong = 0;
						if (!Utils.isEmpty(j.getNewDeadline())) {
							try {
								deadlineLong = df.parse(j.getNewDeadline()).getTime();
								oldDeadlineLong = df.parse(oldDeadline).getTime();
							} catch (ParseException e) {
								log.error(e);
							}
						}

						if (!Utils.isEmpty(j.getNewCurrency()) && !Utils.isEmpty(j.getNewPrice())) {
							if (!j.getNewPrice().equals(oldPrice2) || !j.getNewCurrency().equals(oldCurrency)) {
								hs.setCurrency(j.getNewCurrency());
								hs.setPrice(j.getNewPrice());

								j.setPrice2(j.getNewPrice());
								j.setCurrency(j.getNewCurrency());
							}
						}

						//Date - StateId = 60
						if (!Utils.isEmpty(j.getNewDeadline()) && deadlineLong != oldDeadlineLong) {
							hs.setDeadline(j.getNewDeadline());
							j.setDeadline(j.getNewDeadline());

							hs.setComments(j.getDeadline());
							hs.setStateId(60);


						}

						j.setStateId(j.getPrevState());



                        break;
                    }
                    // Copies the pending values onto the record, clears them on the job and
                    // restores the previous state.
                    case 5:
                    case 6: {
                        hs.setCurrency(j.getNewCurrency());
                        hs.setPrice(j.getNewPrice());
                        hs.setDeadline(j.getNewDeadline());

                        j.setNewCurrency("");
                        j.setNewDeadline("");
                        j.setNewPrice("");


                        j.setStateId(j.getPrevState());
                        break;
                    }
				}

			}
			// Every record that reaches this point is kept for the mail and persisted immediately.
			historyStates.add(hs);
			hss.create(hs);
		}

        // Loads the fields used by the jobpool, leaves out type 7, and orders them by field id
        // through the TreeMap.
        List<UsedDynamicFieldBean> usedDynamicFieldBeans = TaskpoolLowLevelDomain.getInstance().getDynamicFields().loadUsedDynamicField(jobform.getJobpoolid());
        TreeMap<Integer, UsedDynamicFieldBean> usedDynamicField = new TreeMap<Integer, UsedDynamicFieldBean>();
        for (UsedDynamicFieldBean udfb : usedDynamicFieldBeans) {
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(udfb.getIdDynamicField());

            // type 7 fields are left out
            if (hdf.getType() != 7) {
                usedDynamicField.put(udfb.getIdDynamicField(), udfb);
            }
        }


        Map<String, DynamicFieldBean> dynamicFieldBeans = new HashMap<String, DynamicFieldBean>();
        // Only initialized fields become beans, keyed by bean name; each field is closed whether
        // or not it was initialized.
        for (UsedDynamicFieldBean usedDynamicFieldBean : usedDynamicField.values()) {    // ziskam hodnoty dynamickych poli
            HelpdeskDynamicField hdf = builder.getHelpdeskDynamicField(usedDynamicFieldBean.getIdDynamicField());
            if (hdf.isInitialized()) {
                hdf.loadLabels();
                hdf.loadOptions();
                DynamicFieldBean dfb = hdf.getAsBean();
                dynamicFieldBeans.put(dfb.getName(), dfb);
            }
            hdf.close();
        }


        //============== Emissions ==============/
        Graph graph = (Graph) request.getSession().getAttribute("graph");
        Map emissions = (Map) request.getSession().getAttribute("emissions");

        // The target is looked up from the form's single stateId, not from the processed list. A
        // Glue stored under that state's name runs with the job and pool before the job is saved,
        // so changes it makes to j are included in the update.
        State target = graph.getSourceState(jobform.getStateId());

        if (target != null) {

            if (emissions != null) {
                Glue glue = (Glue) emissions.get(target.getName());

                if (glue != null) {

                    Map<String, Object> params = new HashMap<String, Object>();

                    params.put("job", j);
                    params.put("pool", jp);

                    glue.perform(params);

                }
            }
            else {
                log.debug("***EM*** No map for emissions");
            }
        }
        else {
            log.debug("***EM*** Target state '" + jobform.getStateId() + "' not found in map");
        }



		// update returns the history records for changed dynamic fields; they join this save's
		// bundle before being persisted.
		js.convert(j);
		List historyDynamicField = js.update(j);

        if (historyDynamicField != null) {
            for (Object aHistoryDynamicField : historyDynamicField) {
                HistoryState field = (HistoryState) aHistoryDynamicField; 
                field.setBundleId(commentBundleId);
                hss.create(field);
            }
        }


        // Notification is on by default. For a job whose creator id is 0, in a jobpool whose
        // setting is not 7, it is on only when the sendHdNotif parameter equals "on".
        boolean sendHdNotif = true;

        if (j.getCreatedBy().getId() == 0 && jp.getHdNotifSetting() != 7) {
            sendHdNotif = request.getParameter("sendHdNotif") != null && request.getParameter("sendHdNotif").equals("on") ;
        }




		// Mail and notifications go out only when this save produced at least one record.
		if (historyStates.size() != 0 || historyDynamicField.size() != 0) {
			MailImpl.send(j, historyStates, logged, jobform.isUrgent(), old_priority, dynamicFieldBeans, usedDynamicField, historyDynamicField, sendHdNotif);
            NotificationSender.send(j, historyStates, historyDynamicField);
		}
		// The engine runs after the update, tagged with the same bundle id.
		awe.setJob(j);
		awe.setBundledId(commentBundleId);
		awe.execute();



        connectorManager.makeConnection(ConnectorType.UPDATE_TASK, jp, j);



        // When the job's jobpool is not the user's active one, the user is reloaded, the active
        // jobpool is set to the job's and persisted, and the session user is replaced.
        if (logged.getActiveJobpoolId() != jobform.getJobpoolid()) {
            User u = us.getUser(logged.getId());
            u.setActiveJobpoolId(j.getJobpoolId());
            us.update(u);
            session.setAttribute("user",u);
            request.setAttribute("jpf", jobform);

        }

        // The task id is added to the user object read at the start, not to the one just stored in
        // the session.
        logged.getLastTasksQueue().addLast(j.getId());
        TaskpoolLowLevelDomain.getInstance().getUsers().updateLastTasks(logged);



        // Clears the edit window's session state.
        request.getSession().removeAttribute("job");
		request.getSession().removeAttribute("soucet");
		request.getSession().removeAttribute("stateId");
		request.getSession().removeAttribute("avaiblePriorities");

        if (logged.getActiveJobpoolId() != jobform.getJobpoolid()) {
            return mapping.findForward("winclose2");
        }

		request.getSession().removeAttribute("jp");
		return mapping.findForward("winclose");

	}


}
