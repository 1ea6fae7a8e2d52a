package pcl.courier;

/**
 * One dispatch server reply as JobSearcher reads it: the jobs it carries, the jobs it closes, its
 * general messages, the rid of the status it answers, and whether it updates the current job list
 * (true) or replaces it (false).
 */
public class SearchResult
{
	private JobList m_joblist = new JobList();
	private JobList m_closedlist = new JobList();
	private StatusList m_msgList = new StatusList();
	private boolean m_update = false;
	String m_lastRid = "";

	public JobList getJoblist()
	{
		return m_joblist;
	}

	public JobList getClosedlist()
	{
		return m_closedlist;
	}

	public StatusList getM_msgList()
	{
		return m_msgList;
	}

	public boolean getUpdate()
	{
		return m_update;
	}

	public void setUpdate(boolean update)
	{
		m_update = update;
	}

	public String getLastRid()
	{
		return m_lastRid;
	}

	public int size()
	{
		return m_joblist.size();
	}
}
