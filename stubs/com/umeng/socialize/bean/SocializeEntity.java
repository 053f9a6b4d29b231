// Stand-in for the Umeng social-share SDK; no SDK work (nothing is shared, no network).
package com.umeng.socialize.bean;

/** The shared item a share result refers to. */
public class SocializeEntity {
}
