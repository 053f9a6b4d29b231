/*
 * Declares a single callback method, call, that takes nothing and returns nothing.
 */
package cn.cydevex.ui;

public interface Callback {
	public void call();
}
