/*
 * Keeps the last capacity values in a ring buffer, each paired with the code its Quantizer gives.
 * average returns the mean of only those values whose code is the most frequent one. Slots that
 * were never filled hold value 0 and code 0 and are counted like real entries.
 */
package app.filter;

public class ModeAverager
{
	private int capacity;
	private Quantizer converter;
	private double[] values;
	private int[] codes;
        private int index;
	public ModeAverager( int capacity, Quantizer converter)
	{
		this.converter = converter;
		setCapacity( capacity);
	}
	/**
	 * The index is advanced before writing, so the first value goes to slot 1 and slot 0 is filled
	 * only after the index wraps; capacity must be at least one.
	 */
	public void add( double value)
	{
		index++;
		if( index >= capacity) { index = 0;}
		values[ index] = value;
		codes[ index] = converter.quantize( value);
	}
	/**
	 * Replaces both arrays, dropping every stored value.
	 */
	public void setCapacity( int capacity)
	{
		this.capacity = capacity;
		values = new double[ capacity];
		codes = new int[ capacity];
		clear();
	}
	public void clear()
	{
		int index;
		for( index=0; index < capacity; index++)
		{
			values[ index] = 0;
			codes[ index] = 0;
		}
                this.index = 0;
	}
	/**
	 * Counts each slot's code against every slot. On a tie, the code found first in slot order
	 * wins, because only a strictly larger count replaces the current result.
	 */
	private int findMode()
	{
		int code;
		int jndex;
		int index;
		int result;
		int count, max;
		result = 0; max = 0;
		for( index=0; index < capacity; index++)
		{
			code = codes[ index];
			count = 0;
			for( jndex=0; jndex < capacity; jndex++)
			{
				if( code == codes[ jndex])
				{
					count++;
				}
			}
			if( count > max)
			{
				max = count; result = code;
			}
		}
		return result;
	}
	/**
	 * With capacity 4 and 1.0, 1.2 and 5.0 added, quantized to 1, 1 and 5, the codes are
	 * [0,1,1,5]; the mode is 1, and the result is (1.0+1.2)/2 = 1.1.
	 */
	public double average() 
        {
		int index;
		int count;
		double result; int mode;
		mode = findMode();
		result = 0;
		count = 0;
		for( index=0; index < capacity; index++)
		{
			if( codes[ index] == mode)
			{
				result += values[ index];
				count++;
			}
		}
		// Only a capacity of zero reaches this branch, since the mode is always taken from a
		// filled slot otherwise.
		if( count==0)
		{
			return 0;
		}
		else
		{
			return result / ((double)count);
		}
	}
}
