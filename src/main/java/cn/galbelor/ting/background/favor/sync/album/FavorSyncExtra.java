/*
 * Declares an empty public class with no fields or methods.
 */
package cn.galbelor.ting.background.favor.sync.album;

public class FavorSyncExtra {
}
