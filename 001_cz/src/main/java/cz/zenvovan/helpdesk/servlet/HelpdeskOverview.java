/*
 * Renders a helpdesk user's job list as HTML. process loads the pool from the encoded "eid",
 * resolves the user through HelpdeskView, and picks a language and template offset. With no known
 * user it prints HelpdeskView's login page instead. Otherwise it fetches the pool's jobs for that
 * user id and authentication, and prints three templates from pool metatags (top, one line per
 * job, bottom), each expanded by replacePlaceholders. process is synchronized because lang, rs and
 * requestMap are instance fields written per request and read later in the same call.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.Jobs;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.util.LazyStringBuffer;
import cz.zenvovan.util.LinkEncoder;
import cz.zenvovan.util.ResourceString;
import cz.zenvovan.util.TextTokenizer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HelpdeskOverview
	extends HttpServlet 
{
	private static final long serialVersionUID = 6090816464269261683L;

	/**
	 * Per-request language and translator, set in process and read by replacePlaceholders; they
	 * stay consistent only while process holds the servlet lock.
	 */
	protected String lang;
	protected ResourceString rs;

    private ComponentBuilder builder;
    private Logger log = Logger.getLogger(HelpdeskOverview.class);

    /**
     * Mutable copy of the request parameters, handed to the HelpdeskView helpers.
     */
    private Map<String,String[]> requestMap;
    
	public HelpdeskOverview() 
	{
        builder = HelpdeskFactory.newInstance().getComponentBuilder();
	    
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		process(request, response);
	}

	/**
	 * Any exception, including a bad "eid" or a missing pool, is printed and ends the call; output
	 * already written stays as it is.
	 */
	protected synchronized void process(HttpServletRequest request, HttpServletResponse response) {
        
        try {
            String eid = request.getParameter( "eid" );
            long encodedId = Long.parseLong( eid );
            int id = LinkEncoder.decodeId(encodedId);
            HelpdeskPool pool = builder.getHelpdeskPool(id);

            requestMap = new HashMap<String,String[]>(request.getParameterMap());
            
            HelpdeskUser userInfo = HelpdeskView.getUserInfo( request, requestMap, pool.getComponentId() );
        
            // The "lang" parameter wins over metatag 17, and "cz" is normalised to "cs". If both
            // are null, the equals call throws into the outer catch.
            lang = request.getParameter("lang");
            if (lang==null) lang = pool.getMetatag(17);
            if (lang.equals("cz")) lang = "cs";

            rs = new ResourceString(request.getSession(),lang);

            // delta picks the template column for each language: cs 0, en 1, de 2. For example,
            // the German line template is metatag 318+2 = 320. Czech requires metatag 16 to be
            // "on" and German metatag 19; any other language keeps delta 0.
            int delta = 0; // cs
            boolean allowed = true;
            if (lang.equals("cs")) {
                allowed = pool.getMetatag(16).equals("on");
                delta = 0;
            }
            if (allowed && lang.equals("de")) {
                allowed = pool.getMetatag(19).equals("on");
                delta = 2;
            }
            if (allowed && lang.equals("en")) {
                delta = 1;
            }
        
            // A null page means there is nothing to show yet, so user info is fetched again from
            // the same request data.
            if (userInfo==null) { // no pre-filled user information
                String id_name = "eid";
                String id_value = eid;
                String loginPage = HelpdeskView.renderLoginPage(request, response, pool, null, delta, lang, id_name, id_value, requestMap);
                if (loginPage!=null) { // login page is rendered
                    response.setContentType("text/html;charset=UTF-8");
                    PrintWriter pw = response.getWriter();
                    pw.println( loginPage );
                    pool.close();
                    return;
                }
                userInfo = HelpdeskView.getUserInfo( request, requestMap, pool.getComponentId() );
            }
            
            // With no "archive" parameter all jobs are shown (0). "archive=0" shows states below
            // 40, plus 201 and 3 (1). Any other value shows states 40 and up, except 201 and 3
            // (2). For example, a job in state 50 appears only under 0 or 2.
            String archiveS = request.getParameter("archive");
            int showA = 0;
            if (archiveS!=null) {
                if (archiveS.equals("0")) showA = 1;
                else showA = 2;
            }

            if (userInfo!=null) { // pre-filled user information -> give user job details
                String user_id = userInfo.getUsername();

                response.setContentType("text/html;charset=UTF-8");
                PrintWriter pw = response.getWriter();

                request.getSession().setAttribute( "Data:hdview", null );

                Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
                Jobs js = TaskpoolLowLevelDomain.getInstance().getJobs();
                HashMap<String, Object> conds = new HashMap<String, Object>();
                // Jobs are filtered by this pool's jobpool and by both the user id and the
                // authentication kind, so the same username from two authentications yields
                // separate lists.
                conds.put("jobpoolId", builder.getJobpoolByComponentPoolId(pool.getComponentId()) );
                conds.put("helpdeskUserId", user_id );
                conds.put("helpdeskAuthentication", userInfo.getAuthentication() );
                List<Job> jobList = js.getAllJobs( conds  );
                
                // Templates sit at fixed metatag bases 315, 318 and 321, shifted by the language
                // delta.
                String top = pool.getMetatag(315+delta);
                String line = pool.getMetatag(318+delta);
                String bottom = pool.getMetatag(321+delta);

                // Top and bottom are expanded with type 2 and no job; each job line uses type 1,
                // so only type 1 may read job fields.
                pw.println( replacePlaceholders(top,id,null,null,2,lang,userInfo) );

                Vector<Job> jobs = new Vector<Job>();
                jobs.addAll( jobList );
                for (Job j:jobs) {
                    // Each job's jobpool is loaded so that hd_priority can use its priority
                    // labels.
                    Jobpool jp = jps.getJobpool(j.getJobpoolId(),false,0,null);
                    if (showA==0) pw.println( replacePlaceholders(line,id,jp,j,1,lang,userInfo) );
                    if (showA==1 && (j.getStateId()<40 || j.getStateId()==201 || j.getStateId()==3)) pw.println( replacePlaceholders(line,id,jp,j,1,lang,userInfo) );
                    if (showA==2 && (j.getStateId()>=40 && j.getStateId()!=201 && j.getStateId()!=3)) pw.println( replacePlaceholders(line,id,jp,j,1,lang,userInfo) );
                }
                pw.println( replacePlaceholders(bottom,id,null,null,2,lang,userInfo) );                
            }
            
            pool.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * A token-driven state machine. It relies on TextTokenizer yielding "<", "#", "/", ">", quotes
	 * and words as separate tokens. States: 0 copy text; 1 after "<"; 2 reading a "<#name" field;
	 * 3 inside "<body"; 4 after "</"; 5 inside "</body"; 6 after "<#if"; 9 inside a quoted
	 * if-expression; 7 skipping a false block; 8 after "endif", waiting for ">".
	 */
	protected String replacePlaceholders(String code, int id, Jobpool jp, Job j, int type, String lang, HelpdeskUser userInfo) {
		TextTokenizer t = new TextTokenizer(code, true);
		LazyStringBuffer field = null;
		LazyStringBuffer prefix = null;
		LazyStringBuffer first = new LazyStringBuffer();
		LazyStringBuffer sb = new LazyStringBuffer().append(first);
		int state = 0;
		while (t.hasNext()) {
			String token = t.next().toString();
			if (token.equals("<") && state==0) {
				state = 1;
				prefix = new LazyStringBuffer();
				sb.append(prefix);
				continue;
			}
			if (token.equals("#") && state==1) {
				state = 2;
				field = new LazyStringBuffer();
				continue;
			}
			if (token.equals("body") && state==1) {
				state = 3;
				sb.append("<").append(token);
				continue;
			}
			if (token.equals("/") && state==1) {
				state = 4;
				sb.append("<").append(token);
				continue;
			}

			// "<#if" only works when "if" is the first token after "#"; any other word stays in
			// the field as a placeholder name.
			if (token.equals("if") && state==2) {
				state = 6;
				continue;
			}
			// While skipping, the first "endif" ends the block, so if-blocks do not nest. When a
			// block is not skipped, its "<#endif>" is read as a placeholder named "endif", which
			// matches nothing and prints nothing.
			if (token.equals("endif") && state==7) {
				state = 8;
				continue;
			}
			if (token.equals(">") && state==8) {
				state = 0;
				continue;
			}

			// Any other tag after "<" is copied through with its "<" restored.
			if (state==1) {
				state = 0;
				sb.append("<").append(token);
				continue;
			}
			if (token.equals("body") && state==4) {
				state = 5;
				sb.append(token);
				continue;
			}
			if (state==4) {
				state = 0;
				sb.append(token);
				continue;
			}
			if (token.equals(">") && state==3) {
				sb.append(token);
				state = 0;
				continue;
			}
			if (token.equals(">") && state==5) {
				state = 0;
				sb.append(token);
				continue;
			}
			if (token.equals("\"") && state==6) {
				state = 9;
				log.debug("start of expression");
				continue;
			}
			// Closing quote of an expression like <#if "stateId >= 40">. The token after the
			// quote, expected to be ">", is dropped.
			if (token.equals("\"") && state==9) {
				log.debug("end of expression");
				if (t.hasNext()) t.next();
				state = 0;

				String place = field.toString().trim();
				boolean negative = false;
				// A leading "!" inverts the result, so "!user_authenticated" keeps the block only
				// for anonymous users.
				if (place.startsWith("!")) {
	                negative = true;
	                place = place.substring(1);
				}
                else {
                    negative = false;
                }

                boolean skip=false;
				// The block is skipped when there is no user or the username is empty.
				if ("user_authenticated".equals(place)) {
				    if (userInfo==null || Utils.isEmpty(userInfo.getUsername())) {
				        skip = true;
				    }
				    else skip = false;
				}

				else if (place.startsWith("stateId")) {
                    // Expects "stateId OP N" separated by spaces. If N is not numeric, or OP or
                    // the job is missing, skip stays false and the block is shown. For example,
                    // with "stateId < 40" and job state 50, 50<40 fails, so skip is true and the
                    // block is dropped.
                    StringTokenizer st = new StringTokenizer(place," ");
                    String name=null,condition=null,value=null;
                    int val=-1;
                    if (st.hasMoreTokens()) name = st.nextToken();
                    if (st.hasMoreTokens()) condition = st.nextToken();
                    if (st.hasMoreTokens()) {
                        value = st.nextToken();
                        try { val = Integer.parseInt(value); } catch (Exception e) { log.error("Cannot parse "+value+" to number"); value=null; }
                    }
                    if ("stateId".equals(name) && value!=null && j!=null) {
                        if ("==".equals(condition) || "=".equals(condition)) {
                            if (j.getStateId()==val) skip = false;
                            else skip = true;
                        }
                        else if ("!=".equals(condition)) {
                            if (j.getStateId()!=val) skip = false;
                            else skip = true;
                        }
                        else if ("<".equals(condition)) {
                            if (j.getStateId()<val) skip = false;
                            else skip = true;
                        }
                        else if ("<=".equals(condition)) {
                            if (j.getStateId()<=val) skip = false;
                            else skip = true;
                        }
                        else if (">".equals(condition)) {
                            if (j.getStateId()>val) skip = false;
                            else skip = true;
                        }
                        else if (">=".equals(condition)) {
                            if (j.getStateId()>=val) skip = false;
                            else skip = true;
                        }
                    }

                    if (log.isDebugEnabled()) {
                        log.debug( name+" "+condition+" "+value );
                        log.debug( "stateId: "+j.getStateId()+" => "+skip );
                    }
                }

                // Unknown expression names also leave skip false, so their blocks show unless
                // negated.
                if (negative) skip=!skip;
                
				if (skip) {
				    state = 7;
				}
				continue;
			}
			// Unquoted form <#if name>. Only user_authenticated, optionally negated, is evaluated
			// here; stateId tests need the quoted form.
			if (token.equals(">") && state==6) {
				state = 0;

                String place = field.toString().trim();
                boolean negative = false;
                if (place.startsWith("!")) {
                    negative = true;
                    place = place.substring(1);
                }
                else {
                    negative = false;
                }
                
                boolean skip=false;
                if ("user_authenticated".equals(place)) {
                    if (userInfo==null || Utils.isEmpty(userInfo.getUsername())) {
                        skip = true;
                    }
                    else skip = false;
                }

                if (negative) skip=!skip;
                
                if (skip) {
                    state = 7;
                }
				continue;
			}
			// Expands a "<#name>" field. Unknown names print nothing. Ids in links are re-encoded
			// with LinkEncoder, the same form as the incoming "eid".
			if (token.equals(">") && state==2) {
				state = 0;
				String place = field.toString();
				if (type==1) {
			        // Any name containing "hd_logout_button" is passed whole to getLogoutButton,
			        // so extra text in the tag reaches that helper.
			        if (place.indexOf("hd_logout_button")>-1) {
			            long newId = LinkEncoder.encodeId(id);
			            sb.append( HelpdeskView.getLogoutButton(place,"eid="+newId+"&lang="+HelpdeskView.escapeHtml(lang)) );
			        }
					else if (place.equals("hd_subject")) {
						sb.append(HelpdeskView.escapeHtml(j.getName()));						
					}
                    else if (place.equals("hd_detail_url")) {
                        // The detail link carries the job's own component id as "id"; "&amp;" is
                        // used because the text lands inside HTML.
                        long newId = LinkEncoder.encodeId(j.getComponentId());
                        sb.append("HelpdeskView?id="+newId+"&amp;lang="+HelpdeskView.escapeHtml(lang));                      
                    }
                    else if (place.equals("hd_overview_url")) {
                        long newId = LinkEncoder.encodeId(id);
                        sb.append("HelpdeskOverview?eid="+newId+"&amp;lang="+HelpdeskView.escapeHtml(lang));
                    }
					else if (place.equals("hd_name")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskUserName()));						
					}
					else if (place.equals("hd_e_mail")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskEmail()));						
					}
					else if (place.equals("hd_phone")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskPhone()));						
					}
					else if (place.equals("hd_company")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskCompany()));						
					}
					else if (place.equals("hd_taskid")) {
						sb.append(String.valueOf(j.getJobSeqId()));						
					}
					else if (place.equals("hd_deadline")) {
						sb.append(j.getDeadline());						
					}
					else if (place.equals("hd_description")) {
						sb.append(HelpdeskView.escapeHtml(j.getDescription()));						
					}
					else if (place.equals("hd_created")) {
						sb.append(j.getCreatedDate());						
					}
					else if (place.equals("hd_place")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskPlace()));						
					}
					else if (place.equals("hd_user_id_extern")) {
						sb.append(HelpdeskView.escapeHtml(j.getHelpdeskUserId()));						
					}
					else if (place.equals("hd_stateid")) {
						sb.append(String.valueOf(j.getStateId()));						
					}
					else if (place.equals("hd_state")) {
						// State ids with no case here print nothing.
						switch (j.getStateId()) {
							case 0:sb.append(rs.translate("state.created"));break;
							case 1:sb.append(rs.translate("state.just_created"));break;
							case 3:sb.append(rs.translate("state.wait_for_asign"));break;
							case 10:sb.append(rs.translate("state.taken"));break;
							case 13:sb.append(rs.translate("state.returned"));break;
							case 16:sb.append(rs.translate("state.assigned"));break;
							case 20:sb.append(rs.translate("state.finished"));break;
							case 23:sb.append(rs.translate("state.returnedpm"));break;
							case 25:sb.append(rs.translate("state.approved"));break;
							case 30:sb.append(rs.translate("state.confirmed"));break;
							case 35:sb.append(rs.translate("state.invoiced"));break;
							case 40:sb.append(rs.translate("state.disabled"));break;
							case 50:sb.append(rs.translate("state.archived"));break;
							case 55:sb.append(rs.translate("dynamicField.state"));break;

							case 201:sb.append(rs.translate("state.wait_for_info"));break;
							case 202:sb.append(rs.translate("state.new_conditions"));break;
						}
					}
					else if (place.equals("hd_priority")) {
						int prio = j.getPriority();
						List<String> labels;
						// "cz" or "cs" uses the jobpool's Czech labels, "en" the English ones, and
						// any other language the German ones. Without labels, a list is built:
						// index 0 is the localised "not specified", and indexes 1–5 are the
						// digits.
						if (lang.equals("cz") || lang.equals("cs")) {
							labels = jp.getCzechPriorityLabels();
							if (labels==null) {
			                  ResourceBundle rb_cz = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("cs", "CZ"));
			                  labels = new ArrayList<String>();
			                  labels.add( rb_cz.getString("job.priority.not_specified") );
			                  labels.add( "1" );
			                  labels.add( "2" );
			                  labels.add( "3" );
			                  labels.add( "4" );
			                  labels.add( "5" );
			                  
							}
						} else if (lang.equals("en")) {
							labels = jp.getEnglishPriorityLabels();
							if (labels==null) {
	                        ResourceBundle rb_en = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("en", "GB"));
	                        labels = new ArrayList<String>();
	                        labels.add( rb_en.getString("job.priority.not_specified") );
	                        labels.add( "1" );
	                        labels.add( "2" );
	                        labels.add( "3" );
	                        labels.add( "4" );
	                        labels.add( "5" );
							}
						} else {
							labels = jp.getGermanPriorityLabels();
							if (labels==null) {
	                        ResourceBundle rb_ge = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources", new Locale("de", "DE"));
	                        labels = new ArrayList<String>();
	                        labels.add( rb_ge.getString("job.priority.not_specified") );
	                        labels.add( "1" );
	                        labels.add( "2" );
	                        labels.add( "3" );
	                        labels.add( "4" );
	                        labels.add( "5" );
							}
						}
						// Priority is used as a list index, so priority 3 prints labels.get(3),
						// which is "3" in the built list. Negative priorities print nothing.
						if (prio>=0) sb.append(labels.get(prio).toString());
					}
				}
                // Top and bottom templates have no job, so only the logout button, the user id and
                // the overview link are expanded there.
                if (type==2) {
                    if (place.indexOf("hd_logout_button")>-1) {
                        long newId = LinkEncoder.encodeId(id);
                        sb.append( HelpdeskView.getLogoutButton(place,"eid="+newId+"&lang="+HelpdeskView.escapeHtml(lang)) );
                    }
                    else if (place.equals("hd_user_id_extern")) {
                        String userId = userInfo.getUsername();
	                    if (userId!=null) sb.append(userId);                       
                    }
                    else if (place.equals("hd_overview_url")) {
                        long newId = LinkEncoder.encodeId(id);
                        sb.append("HelpdeskOverview?eid="+newId+"&amp;lang="+HelpdeskView.escapeHtml(lang));                      
                    }
                }
                continue;
			}
			// Inside a field name or an expression, tokens are collected rather than printed.
			if (state==2 || state==6 || state==9) {
				field.append(token);
				continue;
			}
			// Tokens of a skipped block, and anything up to the ">" after "endif", are dropped.
			if (state==7 || state==8) {
				continue;
			}
			// Everything else, including tokens inside body tags, is copied unchanged.
			sb.append(token);
		}
		return sb.toString();
	}

}
