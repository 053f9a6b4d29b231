/*
 * Observable item source: subclasses give the count and indexed items, and notifyListeners tells
 * each registered listener of a change.
 */
package cn.galbelor.ting.background.model;

import java.util.HashSet;

public abstract class DataSource<T> {
	/**
	 * A set, so adding the same listener twice registers it once, and call order is unspecified.
	 */
	private final HashSet<DataListener> listeners = new HashSet<DataListener>();

	public void notifyListeners() {
		for (DataListener listener : listeners){
			listener.onDataChanged();
		}
	}

	public void addListener(DataListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(DataListener listener){
		listeners.remove(listener);
	}

	public abstract int getCount();
	public abstract T getItem(int index);

	public interface DataListener {
		void onDataChanged();
	}
}
