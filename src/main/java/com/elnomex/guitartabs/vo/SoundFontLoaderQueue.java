/*
 * Keeps SoundFontLoaderTask runnables in an ArrayList used in FIFO order and watches their
 * executing and cancelled flags. Tasks join at the tail through add or offer and leave from index
 * 0 through remove or poll; nothing here calls run on them. waitUntilAllOperationsAreFinished
 * polls once a second until no queued task is executing, and release uses it before zeroing the
 * four byte counters and emptying the list. cancelAllOperations zeroes the counters and flags
 * every queued task as cancelled, but leaves the tasks in place.
 */
package com.elnomex.guitartabs.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

/**
 * Most methods return null, 0 or false on an empty queue without touching the list.
 */
public class SoundFontLoaderQueue implements Queue<SoundFontLoaderTask> {

	private int maxConcurrentOperationCount;
	/**
	 * These four byte counters change only through their setters, release and cancelAllOperations;
	 * the last two reset all four to 0.
	 */
	private int setBytesUploadedSoFar = 0;
	private int setTotalBytesToUpload = 0;
	private int setBytesDownloadedSoFar = 0;
	private int setTotalBytesToDownload = 0;
	/**
	 * Exposed and replaced only through its accessors; no method here keeps it in step with tasks.
	 */
	private ArrayList<Integer> taskIndexes = new ArrayList<Integer>();
	/**
	 * Index 0 is the head that remove, poll and peek act on.
	 */
	private final ArrayList<SoundFontLoaderTask> tasks = new ArrayList<SoundFontLoaderTask>();
	
	/**
	 * Performs no setup and returns the same instance.
	 */
	public SoundFontLoaderQueue initializeSoundFontLoaderQueue() {
		return this;
	}
	
	/**
	 * The wait must come first: once the list is cleared, areAllTaskFinishedExecuting reports true
	 * even if removed tasks are still running.
	 */
	public void release() {
		waitUntilAllOperationsAreFinished();
		this.setSetBytesUploadedSoFar(0);
		this.setSetTotalBytesToUpload(0);
		this.setSetBytesDownloadedSoFar(0);
		this.setSetTotalBytesToDownload(0);
		this.clear();
	}
	
	/**
	 * Blocks the calling thread. An interruption is printed and the polling goes on.
	 */
	public void waitUntilAllOperationsAreFinished() {
		while (!this.areAllTaskFinishedExecuting()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Relies on iterator() returning null for an empty queue. Example: with tasks A (not
	 * executing) and B (executing), the loop reads A, goes on, reads B and exits to return false.
	 */
	public boolean areAllTaskFinishedExecuting() {
		Iterator<SoundFontLoaderTask> taskIterator = this.iterator();
		if (taskIterator != null) {
			do {
				if (!taskIterator.hasNext()) {
					return true;
				}
			} while (!taskIterator.next().executing);
			return false;
		}
		return true;
	}
	
	/**
	 * Cancels all operations in the queue.
	 */
	public void cancelAllOperations() {
		this.setSetBytesUploadedSoFar(0);
		this.setSetTotalBytesToUpload(0);
		this.setSetBytesDownloadedSoFar(0);
		this.setSetTotalBytesToDownload(0);
		Iterator<SoundFontLoaderTask> taskIterator = this.iterator();
		if (taskIterator != null) {
			while (taskIterator.hasNext()) {
				// A task checks this flag when run starts and again in main, so a task that is
				// already executing runs to its end.
				taskIterator.next().cancelled = true;
			}
		}
	}
	
	@Override
	public <T> T[] toArray(T[] array) {
		if (this != null && !this.isEmpty()) {
			// Gives null, not an empty array, when the queue is empty.
			return this.tasks.toArray(array);
		}
		return null;
	}

	@Override
	public Object[] toArray() {
		if (this != null && !this.isEmpty()) {
			return this.tasks.toArray();
		}
		return null;
	}

	@Override
	public int size() {
		if (this != null && !this.isEmpty()) {
			return this.tasks.size();
		}
		return 0;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		if (this != null && !this.isEmpty()) {
			this.retainAll(collection);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		if (this != null && !this.isEmpty() && this.contains(collection)) {
			try {
				this.removeAll(collection);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean remove(Object object) {
		if (this != null && !this.isEmpty()) {
			// Removes the first task equal to the argument, found anywhere in the list, not only
			// at the head.
			return this.tasks.remove(object);
		}
		return false;
	}

	@Override
	public Iterator<SoundFontLoaderTask> iterator() {
		if (this != null && !this.isEmpty()) {
			// This is the backing list's own iterator, so its remove takes tasks out of the queue.
			return this.tasks.iterator();
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		if (this != null) {
			return this.tasks.isEmpty();
		}
		return true;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		if (this != null && !this.isEmpty()) {
			return this.containsAll(collection);
		}
		return false;
	}

	@Override
	public boolean contains(Object object) {
		if (this != null && !this.isEmpty()) {
			return this.tasks.contains(object);
		}
		return false;
	}

	@Override
	public void clear() {
		if (this != null && !this.isEmpty()) {
			this.tasks.clear();
		}
	}

	@Override
	public boolean addAll(Collection<? extends SoundFontLoaderTask> collection) {
		if (this != null && collection != null && !collection.isEmpty()) {
			this.addAll(collection);
		}
		return false;
	}

	@Override
	public boolean add(SoundFontLoaderTask object) {
		if (this != null && object != null) {
			// A null task is refused and false is returned, so nothing is added.
			return this.tasks.add(object);
		}
		return false;
	}

	@Override
	public SoundFontLoaderTask remove() {
		if (this != null && !this.isEmpty()) {
			// Takes the head off the queue; gives null rather than throwing when the queue is
			// empty.
			return this.tasks.remove(0);
		}
		return null;
	}

	@Override
	public SoundFontLoaderTask poll() {
		if (this != null && !this.isEmpty()) {
			return this.tasks.remove(0);
		}
		return null;
	}

	@Override
	public SoundFontLoaderTask peek() {
		if (this != null && !this.isEmpty()) {
			// Reads the head without removing it.
			return this.tasks.get(0);
		}
		return null;
	}

	@Override
	public boolean offer(SoundFontLoaderTask task) {
		if (this != null) {
			// Appends to the tail like add.
			return this.tasks.add(task);
		}
		return false;
	}

	@Override
	public SoundFontLoaderTask element() {
		if (this != null && !this.isEmpty()) {
			return this.element();
		}
		return null;
	}
	
	// getters and setters
	
	public void setMaxConcurrentOperationCount(int maxConcurrentOperationCount) {
		this.maxConcurrentOperationCount = maxConcurrentOperationCount;
	}
	
	public int getMaxConcurrentOperationCount() {
		return this.maxConcurrentOperationCount;
	}
	
	public ArrayList<Integer> getTaskIndexes() {
		// Returns the live list, so changes made by the caller affect this queue.
		return taskIndexes;
	}

	public void setTaskIndexes(ArrayList<Integer> taskIndexes) {
		this.taskIndexes = taskIndexes;
	}

	public int getSetBytesUploadedSoFar() {
		return setBytesUploadedSoFar;
	}

	public void setSetBytesUploadedSoFar(int setBytesUploadedSoFar) {
		this.setBytesUploadedSoFar = setBytesUploadedSoFar;
	}

	public int getSetTotalBytesToUpload() {
		return setTotalBytesToUpload;
	}

	public void setSetTotalBytesToUpload(int setTotalBytesToUpload) {
		this.setTotalBytesToUpload = setTotalBytesToUpload;
	}

	public int getSetBytesDownloadedSoFar() {
		return setBytesDownloadedSoFar;
	}

	public void setSetBytesDownloadedSoFar(int setBytesDownloadedSoFar) {
		this.setBytesDownloadedSoFar = setBytesDownloadedSoFar;
	}

	public int getSetTotalBytesToDownload() {
		return setTotalBytesToDownload;
	}

	public void setSetTotalBytesToDownload(int setTotalBytesToDownload) {
		this.setTotalBytesToDownload = setTotalBytesToDownload;
	}
	
}
