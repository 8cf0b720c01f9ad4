package app.license;

/**
 * Ring buffer holds fixed region of source material and provides methods
 * to add, remove and manipulate elements.  Uses concurrent synchronization constructs.
 */
public class RingBuffer {
	
	/** Constant to indicate head or tail is currently empty. */
	public static int EMPTY = -1;
	
	/** Number positions available in buffer. */
	private int capacity;
	
	/** Position near the head of the buffer. */
	private int head;
	
	/** Position near the tail of the buffer. */
	private int tail;
	
	/** Actual element buffer. */
	private Object[] elements;
	
	/** Peak usage of the buffer; maximum number of unconsumed elements seen on the buffer. */
	private int peakSize;
	
	/**
	 * Capacity is fixed for the life of the buffer; head and tail both start at EMPTY.
	 */
	public RingBuffer(int capacity) {
		head = EMPTY;
		tail = EMPTY;
		peakSize = 0;
		this.capacity = capacity;
		elements = new Object[capacity];
	}
	
	/**
	 * Return length of wrapped region from from to to position indeces.
	 * @param from Index within buffer to start measured wrapped region.
	 * @param to Index within buffer to end measured wrapped region.
	 * @return Positive number of elements within wrapped buffer from and to positions.
	 */
	public int wrappedLength(int from, int to) {
		// When from is past to the region wraps; with capacity 8, from 6 and to 1 covers slots
		// 6,7,0,1, giving (8-6)+1+1 = 4.
		if(from <= to)
			return (to-from)+1;
		else
			return (capacity-from)+to+1;
	} //End of wrappedLength
	
	/**
	 * Return count of elements in the buffer measured from head to tail inclusive.
	 * @return Whole number zero or larger of number of elements within this ring buffer.
	 */
	public int size() {
		if(head == EMPTY)
			return 0;
		else
			return wrappedLength(head, tail);
	} //End of size
	
	/**
	 * Move pointer index forward or back one (1) position within the buffer.
	 * @param index Current index of this buffer prior to advancing.
	 * @param direction One (1) to move index pointer forward, any other value to move it backwards within the buffer.
	 * @return Int index of new pointer index within the buffer.
	 */
	public int advance(int index, int direction) {
		// Wraps at either end, so with capacity 4 forward from 3 gives 0 and backward from 0 gives
		// 3.
		if(direction == 1) {
			//Moving forward from head position
			if(index >= (capacity -1)) {
				index = 0;
			} else
				index++;
		} else {
			//Moving backwards from tail position
			if(index <= 0) {
				index = (capacity-1);
			} else
				index--;
		}
		return index;
	} //End of advance
	
	
	public int getTail() {
		return tail;
	} //End of getTail
	
	
	public int getHead() {
		return head;
	} //End of getHead
	
	/**
	 * Perform operation on this ring buffer indicated by first argument.<br/>
	 * 1 = Add to tail<br/>
	 * any other value = Take head<br/>
	 * @param operation Number identifying the operation to perform on buffer.
	 * @param element Non-null element to add to buffer if operation adds.
	 * @return Actual element affected by operation, not necessarily same as provided second argument for operation result, null if no element on buffer exists or no capacity remains.
	 */
	private synchronized Object operate(int operation, Object element) {
		// Only 1 adds; every other value takes from the head, so poll passes 2 just to mean not
		// adding.
		if(operation == 1) {
			//Add to end of list; checking capacity first
			if(head == EMPTY) {
				//No elements yet
				head = 0;
				tail = 0;
				//Add element to head position
				elements[tail] = element;
				return element;
			}
			//Elements exist; add to end if possible
			int tailOffset = advance(tail, 1);
			// The next slot after tail being head means every slot is in use, so a full buffer
			// holds exactly capacity elements.
			if(tailOffset == head) {
				//Out of space
				return null;
			}
			//Advance tail
			tail = tailOffset;
			elements[tail] = element;
			//Keep track of max elements
			peakSize = Math.max(peakSize, size());
			return element;
		} else {
			//Take from head of list
			if(head == EMPTY) {
				//Ring buffer is empty
				return null;
			}
			//Return pointed to element and move pointer to next entry
			Object result = elements[head];
			//Help garbage collector release reference
			elements[head] = null;
			// Head equal to tail means the element just taken was the only one left, so both
			// pointers go back to EMPTY instead of head moving past tail.
			if(head == tail) {
				//Received last element in buffer
				clear();
			} else
				head = advance(head, 1);
			return result;
		} //End if
	} //End of operate
	
	/**
	 * Add to end of buffer provided element or return false if unable.
	 * @param element Non-null element to add to buffer.
	 * @return True if able to add to buffer, false if no remaining capacity to at time of request.
	 */
	public boolean offer(Object element) {
		// A null element cannot be told apart from a full buffer here, since both make operate
		// return null.
		return operate(1, element) != null;
	} //End of offer
	
	/**
	 * Return Object from head position or NULL if no available elements waiting.
	 * @return Object currently ready from head of the buffer or null if no objects waiting.
	 */
	public Object poll() {
		return operate(2, null);
	} //End of poll
	
	/**
	 * Return element at given position within buffer.
	 * @param index Whole number index into buffer identifying which position to retrieve from.
	 * @return Object at position given within buffer, or null if no assigned element exists (i.e. lies outside the occupied region).
	 */
	public Object elementAt(int index) {
		// Reads the raw slot with no lock and no check against head or tail; index must lie in 0
		// to capacity-1.
		return elements[index];
	} //End of elementAt
	
	/**
	 * Set indicated element at given index.
	 * @param index Whole number index of positions within buffer to set, must be within capacity.
	 * @param element Object to set at index within buffer.
	 */
	public void setAt(int index, Object element) {
		// Writes the raw slot without the lock used by offer and poll and without moving head or
		// tail.
		elements[index] = element;
	} //End of setAt
	
	/**
	 * Return TRUE if ring buffer has no available elements, or FALSE if at least one element currently on buffer.
	 * @return True if buffer is empty, false otherwise.
	 */
	public boolean isEmpty() {
		if(head == EMPTY)
			return true;
		else
			return false;
	} //End of isEmpty
	
	/**
	 * Mark the buffer empty by resetting head and tail positions.
	 */
	public void clear() {
		// Only the pointers are reset; slots keep their references until overwritten or polled.
		head = EMPTY;
		tail = EMPTY;
	} //End of clear
	
	/**
	 * Return peak percentage of this buffer's capacity filled since startup (0-100%)
	 * @return Peak percentage of this buffer's capacity filled since startup (0-100%)
	 */
	public int getPeakUsage() {
		// Integer division truncates, so a peak of 2 in capacity 3 reports 66; capacity zero
		// throws ArithmeticException.
		return (peakSize*100)/capacity; 
	} //End of getPeakUsage
	
} //End of RingBuffer
