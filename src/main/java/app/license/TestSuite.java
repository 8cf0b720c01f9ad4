/*
 * Tracks a set of URLCacheWorker instances and reports progress over them. getScore gives a
 * percentage, either from the share of workers in the completed state or, in weight mode, from
 * bytes read over content length. The reporting and listing methods are synchronized on the suite,
 * while addTest and setMode are not.
 */
package app.license;

import java.net.URL;
import java.util.Vector;

public class TestSuite
{

	private Vector tests = new Vector();

	public static int MODE_BY_COUNT = 0; 
	public static int MODE_BY_WEIGHT = 1; 

	/**
	 * Any value other than MODE_BY_COUNT makes getScore use weighted scoring.
	 */
	private int mode = MODE_BY_COUNT;

	void addTest( URLCacheWorker testCase )
	{
		// Vector.indexOf uses equals, so a worker already present is not added twice.
		int indx = tests.indexOf( testCase );
		if( indx == -1 )
			tests.add( testCase );
	}
	private URLCacheWorker getTest( int index )
	{
		return (URLCacheWorker ) tests.elementAt( index ); 
	}

	/**
	 * HTML workers are skipped, and only the others' bytes count. For example, 50 of 200 bytes
	 * scores 25. If nothing is left to weigh, the total is 0 and the score is 100.
	 */
	private float weightedScore()
	{
		float score = 0, total = 0;
		for( int l=0; l<tests.size(); ++l )
		{
			URLCacheWorker test = getTest( l );
			if( test.isHtml() ) continue;
			score += test.getBytesRead();
			total += test.getContentLength();
		}
		return total == 0 ? 100 : score / total * 100;
	}
	private float countScore()
	{
		int completed = 0;
		for( int l=0; l<tests.size(); ++l )
		{
			URLCacheWorker test = getTest( l );
			if( test.isState( TypedValue.TAG_COMPLETED ) ) ++completed;
		}
		// An empty suite scores 100. For example, 3 completed of 4 gives 75.
		return tests.size() == 0 ? 100 : ( float )completed / tests.size() * 100;
	}

	public synchronized float getScore()
	{
		return mode == MODE_BY_COUNT ? countScore() : weightedScore();
	}

	public synchronized int countPending()
	{
		int ret = 0;
		for( int l=0; l<tests.size(); ++l )
		{
			URLCacheWorker test = getTest( l );
			// Workers still unset are left out, so pending means any state other than unset or
			// completed.
			if( test.isState( TypedValue.TAG_UNSET ) ) continue;
			if( !test.isState( TypedValue.TAG_COMPLETED ) ) ++ret;
		}
		return ret;
	}

	public synchronized int countCompleted()
	{
		int ret = 0;
		for( int l=0; l<tests.size(); ++l )
		{
			URLCacheWorker test = getTest( l );
			if( test.isState( TypedValue.TAG_COMPLETED ) ) ++ret;
		}
		return ret;
	}

	public synchronized boolean isAllCompleted()
	{
		// Returns true for an empty suite.
		for( int l=0; l<tests.size(); ++l )
		{
			URLCacheWorker test = getTest( l );
			if( !test.isState( TypedValue.TAG_COMPLETED ) ) return false;
		}
		return true;
	}

	public synchronized void disposeAll()
	{
		for( int l=0; l<tests.size(); ++l )
		{
			// Each worker is stopped before the list is cleared, so nothing is left running
			// untracked.
			getTest( l ).stop();
		}
		tests.removeAllElements();
	}

	public synchronized URLCacheWorker[] getTests()
	{
		URLCacheWorker[] arr = new URLCacheWorker[tests.size()];
		// Returns a snapshot copy, so the caller's array is unaffected by later adds or
		// disposeAll.
		tests.copyInto( arr );
		return arr;
	}

	public synchronized URLCacheWorker findTest( URL url )
	{
		for( int l=0; l<tests.size(); ++l )
		{
			// Returns the first worker whose URL is equal to the argument; java.net.URL.equals may
			// resolve host names while comparing.
			if( getTest( l ).getUrl().equals( url ) ) return getTest( l );
		}
		return null;
	}

	public void setMode( int mode )
	{
		this.mode = mode;
	}
}
