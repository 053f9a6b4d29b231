/*
 * A compile-time constant false, so code branching on DEBUG always takes the non-debug path.
 */
package cn.cydevex.res;

public final class BuildFlags
{
	public static final boolean DEBUG = false;
}
