/*
 * Keeps the full-text index of tasks and their comments up to date, using the search core library
 * on top of Lucene. A task's text (name and description) replaces its earlier task document, while
 * each comment is added as a new comment document under the task id. Every public method is
 * synchronized on the class, so index changes made in this JVM never overlap. clean() removes a
 * lock that may have been left on the index directory.
 */
package cz.zenvovan.jobpool.logic.utils;

import com.mivoza.search.core.FileDataSource;
import com.mivoza.search.core.FileIndexer;
import com.mivoza.search.core.SimpleDocument;
import com.mivoza.search.face.TpDocument;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.HistoryState;
import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.store.FSDirectory;

/**
 * Keeps the full-text index of tasks and comments under logos/fulltext, the one that
 * helpdesk.dao.FulltextSearchDAO searches. Documents carry the task id, the customer id and the
 * category (task or comment).
 */
public class TpIndexer {
	private static Logger log = Logger.getLogger(TpIndexer.class);

	/**
	 * Releases the locks a stopped application may have left on the index.
	 */
	public static synchronized void clean() {
		try {
			// With false, the directory is opened but not created.
			FSDirectory dir = FSDirectory.getDirectory(getIndexPath(), false);
			if (IndexReader.indexExists(dir) && IndexReader.isLocked(dir)) {
				IndexReader.unlock(dir);
			}
			dir.close();
		} catch (IOException e) {
			log.error("Cleaning the index failed", e);
		}
	}

	/**
	 * Indexes the name and description of the task, replacing its former text.
	 */
	public static synchronized void indexing(Job j) {
		if (j == null)
			return;
		try {
			// The customer id comes from the task's pool. A missing pool throws, and the error is
			// logged without indexing the task.
			int customerId = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(j.getJobpoolId()).getCustomerId();
			// Only task-category documents are deleted, so a task ends up with one text document
			// while its comment documents stay.
			deleteTask(j.getId());
			index(j.getId(), customerId, TpDocument.CATEGORY_TASK, j.getName() + "\n" + Utils.null2Empty(j.getDescription()));
		} catch (Exception e) {
			log.error("Indexing task " + j.getId() + " failed", e);
		}
	}

	/**
	 * Indexes the comment of the history state under its task.
	 */
	public static synchronized void indexing(HistoryState hs) {
		// History states without a comment are not indexed.
		if (hs == null || Utils.isEmpty(hs.getComments()))
			return;
		try {
			Job j = TaskpoolLowLevelDomain.getInstance().getJobs().getJob(hs.getJobId());
			int customerId = TaskpoolLowLevelDomain.getInstance().getJobpools().getSmallJobpool(j.getJobpoolId()).getCustomerId();
			// Nothing is deleted here, so indexing the same history state twice stores its comment
			// twice.
			index(hs.getJobId(), customerId, TpDocument.CATEGORY_COMMENT, hs.getComments());
		} catch (Exception e) {
			log.error("Indexing comment of task " + hs.getJobId() + " failed", e);
		}
	}

	private static String getIndexPath() {
		return TaskpoolProperties.getLogosPatch() + File.separator + "fulltext";
	}

	private static void index(int id, int customerId, int category, String text) throws IOException {
		SimpleDocument doc = new SimpleDocument();
		doc.setId(id);
		doc.setIdCustomer(customerId);
		doc.setCategory(category);
		doc.setText(text);

		// A new data source and indexer are opened for each document, and both are closed in
		// finally even when indexing fails.
		FileDataSource dataSource = new FileDataSource(TaskpoolProperties.getLogosPatch());
		FileIndexer indexer = new FileIndexer();
		try {
			indexer.init(dataSource);
			indexer.indexDocument(doc);
		} finally {
			indexer.close();
			dataSource.close();
		}
	}

	private static void deleteTask(int id) throws IOException {
		// When no index exists there is nothing to delete.
		if (!IndexReader.indexExists(getIndexPath()))
			return;
		IndexReader reader = IndexReader.open(getIndexPath());
		try {
			TermDocs docs = reader.termDocs(new Term("id", String.valueOf(id)));
			while (docs.next()) {
				Document d = reader.document(docs.doc());
				// Comments use the same id field as their task, so the category check keeps them.
				if (String.valueOf(TpDocument.CATEGORY_TASK).equals(d.get("category")))
					reader.delete(docs.doc());
			}
			docs.close();
		} finally {
			reader.close();
		}
	}
}
