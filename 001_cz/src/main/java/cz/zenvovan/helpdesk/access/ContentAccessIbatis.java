/*
 * Saves and reads metatag contents through iBatis, keyed by a component's objectId. Reads are
 * limited to the metatags of the metatagset for the component's type, fetched through
 * ComponentDbDomain. Writing takes the objectId from the component, so updateComponent has to
 * assign it first. Removal copies the current rows with the saveOld statement and then deletes
 * them.
 */
package cz.zenvovan.helpdesk.access;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.metadata.Component;
import cz.zenvovan.helpdesk.metadata.Content;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class ContentAccessIbatis extends SqlMapClientDaoSupport implements ContentAccess  { 
	public Map<Integer,String> getContents(Component component) {
		Map<Integer,String> result = new HashMap<Integer,String>();
		Map<String,Object> conds = new HashMap<String,Object>();
		conds.put("component",component);
		// Only metatags of the metatagset for the component's type are queried, so that metatagset
		// access must be registered in ComponentDbDomain.
		conds.put("listMetatagIds",ComponentDbDomain.getInstance().getMetatagsetAccess().getMetatagset(component.getTypeId()).getMetatags());
		Collection contents = getSqlMapClientTemplate().queryForList("Contents.getByObjectId", conds);
		Iterator i = contents.iterator();
		while ( i.hasNext() ) {
			Content c = (Content)i.next();
			// If several rows share a metatag id, the last one read replaces the earlier ones in
			// the map.
			result.put(c.getMetatagId(), c.getLargeContent());
		}
		return result;
	}

	public Content getContent(int metatagId, int objectId) {
		Map<String,Integer> conds = new HashMap<String,Integer>();
		conds.put("objectId",objectId);
		conds.put("metatagId",metatagId);
		return (Content)getSqlMapClientTemplate().queryForObject("Contents.getByObjectIdAndMetatagId", conds);
	}

	/**
	 * Every map key must be an Integer metatag id and every value a String or null; each pair is
	 * inserted as a new row.
	 */
	public void setContents(Map contents, Component component) {
		Iterator i = contents.keySet().iterator();
		while ( i.hasNext() ) {
			Integer metatag = (Integer)i.next();
			Content c = (Content)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Content");
			c.setMetatagId(metatag);
			c.setObjectId(component.getObjectId());
			c.setLargeContent((String)contents.get(metatag));
			if (c.getLargeContent() != null  ) {
				// The short content holds at most the first 100 characters: a 250-character value
				// is cut to 100, a 40-character value is kept whole, and null leaves it unset.
				c.setContent(c.getLargeContent().substring(0,Math.min(100, c.getLargeContent().length())));
			}
			saveContent(c,"save");
		}
	}
	private void saveContent(Content c, String type) {
		getSqlMapClientTemplate().insert("Contents."+type, c);
	}

	/**
	 * The contents are read before the delete so they can be copied with saveOld first; if the
	 * order were reversed there would be nothing left to copy.
	 */
	public void removeContents(Component oldComponent) {
		Map oldContents = getContents(oldComponent);
		Iterator i = oldContents.keySet().iterator();
		while ( i.hasNext() ) {
			Integer metatag = (Integer)i.next();
			Content c = (Content)HelpdeskFactory.newInstance().newObject("cz.zenvovan.helpdesk.metadata.Content");
			c.setMetatagId(metatag);
			c.setObjectId(oldComponent.getObjectId());
			c.setLargeContent((String)oldContents.get(metatag));
			saveContent(c, "saveOld");
		}
		Map<String,Object> conds = new HashMap<String,Object>();
		conds.put("component",oldComponent);
		conds.put("listMetatagIds",ComponentDbDomain.getInstance().getMetatagsetAccess().getMetatagset(oldComponent.getTypeId()).getMetatags());
		getSqlMapClientTemplate().delete("Contents.deleteByObjectId", conds);
	}

}
