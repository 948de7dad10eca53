/*
 * Manages report templates as database rows reached through named iBATIS statements, per-pool
 * usage rows linked to each template, and a template file on disk whose path is derived from the
 * template id. Saving goes through createTemplate, which inserts or updates the row through the
 * shared registry and then writes the file under the id that the insert produced. Updating
 * replaces all usage rows rather than merging them. Deleting a row also removes its usage rows and
 * its file. createDefaultTemplate builds a CSV template enabled for all of a customer's pools and
 * copies a bundled export.xsl as its file.
 */
package cz.zenvovan.jobpool.logic;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.UseTemplate;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.TemplateForm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the services for templates.
 */
public class TemplatesImpl extends SqlMapClientDaoSupport implements Templates
{
	Logger log = Logger.getLogger( TemplatesImpl.class );
	
	public TemplatesImpl()
	{
		super();
	}
	
	@SuppressWarnings("unchecked")
	public List<Template> getTemplatesByCustomerId( int id )
	{
		return getSqlMapClientTemplate().queryForList( "Templates.getTemplatesByCustomerId", id );
	}
	
	public Template getTemplate( int id, int customerId )
	{
		Map<String, Integer> par = new HashMap<String, Integer>();
		par.put( "id", id );
		par.put( "customerId", customerId );
		return (Template)getSqlMapClientTemplate().queryForObject( "Templates.getTemplate", par );
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public int insert( Template template )
	{
		// Expects the insert statement to return the generated key as an Integer. The key is
		// stored on the bean before the loop so that each usage row gets the new id.
		int ret = (Integer)getSqlMapClientTemplate().insert( "Templates.insert", template );
		template.setId( ret );
		if( template.getUsing() != null )
		{
			for( UseTemplate ut : template.getUsing() )
			{
				ut.setTemplateId( template.getId() );
				insertUsing( ut );
			}
		}
		
		return ret;
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void update( Template template )
	{
		getSqlMapClientTemplate().update( "Templates.update", template );
		// Clears every usage row of the template before reinserting the current list, so a pool
		// left out of getUsing() loses its row; a null list leaves the template with none.
		deleteUsing( template.getId() );
		if( template.getUsing() != null )
		{
			for( UseTemplate ut : template.getUsing() )
			{
				ut.setTemplateId( template.getId() );
				insertUsing( ut );
			}
		}
	}
	
	public Integer deleteAll( int customerId )
	{
		// The returned count is the number of templates found, not the number of deletes that
		// reported success.
		List<Template> templates = getTemplatesByCustomerId( customerId );
		for( Template t : templates )
		{
			deleteTemplate( t.getId(), customerId );
		}
		
		return templates.size();
	}
	
	public boolean deleteTemplate( int id, int customerId )
	{
		Map<String, Integer> par = new HashMap<String, Integer>();
		par.put( "id", id );
		par.put( "customerId", customerId );
		// Counts as success only when exactly one row matched both id and customer; usage rows and
		// the file are removed only in that case.
		boolean ret = getSqlMapClientTemplate().delete( "Templates.deleteTemplate", par ) == 1;
		if( ret )
		{
			deleteUsing( id );
			File f = new File( Template.getTemplateFilePath( id ) );
			f.delete();
		}
		
		return ret;
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void insertUsing( UseTemplate useTemplate )
	{
		getSqlMapClientTemplate().insert( "Templates.insertUsing", useTemplate );
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED)
	public void deleteUsing( int templateId )
	{
		getSqlMapClientTemplate().delete( "Templates.deleteUsing", templateId );
	}
	
	public Map<Integer, UseTemplate> getUsingFull( int templateId, int customerId )
	{
		Map<String, Integer> par = new HashMap<String, Integer>();
		par.put( "templateId", templateId );
		par.put( "customerId", customerId );
		// Each row's poolId property becomes the map key, so rows with the same poolId collapse
		// into one entry.
		return getSqlMapClientTemplate().queryForMap( "Templates.getUsingFull", par, "poolId" );
	}
	
	@SuppressWarnings("unchecked")
	public List<Template> getTemplateByUser( User user, List<Integer> poolId, String idDetailTask )
	{
		Map<String, Object> par = new HashMap<String, Object>();
		par.put( "userId", user.getId() );
		// Appends 0 to the caller's own list, so repeated calls with the same list add more zeros;
		// the list passed in must be modifiable.
		poolId.add( 0 );
		par.put( "poolIdColl", poolId );
		// A null or "0" value selects inoverview; any other id, for example "42", selects
		// indetail.
		par.put( "showIn", (idDetailTask != null && !idDetailTask.equals( "0" ))? "indetail" : "inoverview" );
		
		return getSqlMapClientTemplate().queryForList( "Templates.getTemplateByUser", par );
	}
	
	public void setStatusError( Template template )
	{
		getSqlMapClientTemplate().update( "Templates.updateStatus", template );
	}
	
	public void createTemplateFile( TemplateForm templateForm )
	{
		try
		{
			// An uploaded file with content takes precedence. The source text is written only when
			// nothing was uploaded and the text was changed; otherwise the existing file is left
			// as it is.
			if( templateForm.getSourceFile().getFileSize() > 0 )
			{
				File templateFile = new File( Template.getTemplateFilePath( templateForm.getId() ) );
				templateFile.createNewFile();
				BufferedInputStream is = new BufferedInputStream(
						templateForm.getSourceFile().getInputStream() );
				BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( templateFile ) );
				// Copies in 8 KB chunks, writing only the c bytes that each read returned.
				byte[] data = new byte[8192];
				int c;
				while( (c = is.read( data )) != -1 )
					os.write( data, 0, c );
				os.close();
				is.close();
			}
			else if( templateForm.isChangeSourceText() )
			{
				File templateFile = new File( Template.getTemplateFilePath( templateForm.getId() ) );
				templateFile.createNewFile();
				FileOutputStream fos = new FileOutputStream( templateFile );
				// Stores the source text as UTF-8 bytes.
				fos.write( templateForm.getSourceText().getBytes( "UTF-8" ) );
				fos.close();
			}
		}
		catch( Exception e )
		{
			// Failures are logged and not rethrown, so the saved row stays even when the file was
			// not written.
			log.error( e, e );
		}
	}

	public void createTemplate(TemplateForm templateForm)
	{
		Template template = templateForm.getTemplateBean();
		// An id of 0 marks a new template.
		if( templateForm.getId() == 0 )
		{
			// The new id is stored on the form before createTemplateFile runs, because the file
			// path is built from that id.
			templateForm.setId( TaskpoolLowLevelDomain.getInstance().getTemplates().insert( template ) );
		}
		else
		{
			TaskpoolLowLevelDomain.getInstance().getTemplates().update( template );
		}
		createTemplateFile( templateForm );
	}
	
	public void createDefaultTemplate(int customerId)
	{
		Template template = new Template();
		template.setCustomerId( customerId );
		template.setEncoding( "windows-1250" );
		template.setFormat( "csv" );
		template.setInDetail( true );
		template.setInOverview( true );
		template.setName( "CSV" );
		template.setStatus( 1 );
		
		List<UseTemplate> useTemplates = new ArrayList<UseTemplate>();
		List<Jobpool> pools = TaskpoolLowLevelDomain.getInstance().getJobpools().getJobpools( customerId );
		// Adds one usage row per pool of the customer, with every visibility flag on; a customer
		// without pools gets a template with no usage rows.
		for(Jobpool pool : pools)
		{
			UseTemplate useTemplate = new UseTemplate( pool.getId() );
			useTemplate.setUse( true );
			useTemplate.setShowCustomer( true );
			useTemplate.setShowCustomerManager( true );
			useTemplate.setShowDeveloper( true );
			useTemplate.setShowServiceManager( true );
			useTemplates.add( useTemplate );
		}
		template.setUsing( useTemplates );
		
		// The row is inserted before the file is written because the file path depends on the
		// generated id.
		template.setId( TaskpoolLowLevelDomain.getInstance().getTemplates().insert( template ) );
		
		File templateFile = new File( Template.getTemplateFilePath( template.getId() ) );
		try
		{
			templateFile.createNewFile();
			// The bundled stylesheet at WEB-INF/sbs/export.xsl under the application root becomes
			// the file's content.
			FileInputStream is = new FileInputStream( TaskpoolProperties.getAppRoot() + "WEB-INF"
					+ File.separator + "sbs" + File.separator + "export.xsl" );
			BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( templateFile ) );
			byte[] data = new byte[8192];
			int c;
			while( (c = is.read( data )) != -1 )
				os.write( data, 0, c );
			os.close();
			is.close();
		}
		catch( IOException e )
		{
			// The failure is only logged; the inserted template and its usage rows remain if the
			// copy fails.
			log.error( e );
		}
	}
}
