/*
 * Holds one compile-time constant, DEBUG, set to false.
 */
package cn.galbelor.ting;

public final class DebugFlags {
  public static final boolean DEBUG = false; // 总开关
}
