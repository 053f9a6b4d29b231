/*
 * Maps resource names to fixed integer identifiers, grouped in nested classes for layouts, styles,
 * colors, drawables, view ids, dimensions, attributes, styleable arrays and animations. A lookup
 * using one of these numbers reaches the intended resource only while it equals the identifier in
 * the app's compiled resources. The fields are public, static and mostly non-final, so any code
 * can reassign them at run time. Styleable pairs each attribute array with index fields that name
 * positions in that array.
 */
package cn.cydevex.res;

public final class ResourceIds
{
	/**
	 * Layout resource identifiers; each value must match the compiled layout of the same name.
	 */
	public static final class Layout
	{
		public static int view_progress_hud = 2130903145;
		public static int view_alert_dlg = 2130903123;
		public static int just_id = 2130903074;
		public static int dlg_taskwaiting = 2130903067;
		public static int view_load_more = 2130903138;
		public static int view_load_fail = 2130903137;
		public static int view_refresh_list_header = 2130903147;
		public static int view_expand_able_text = 2130903133;
	}
	
	/**
	 * Style resource identifiers; like every group here, each one is a plain int field that any
	 * code may overwrite.
	 */
	public static final class Style
	{
		public static int ActivityAnimationTopToBottom = 2131099669;
		public static int themeRightToLeftActivity = 2131099672;
		public static int themeTopBottomActivity = 2131099671;
		public static int ActivityAnimationRightToLeft = 2131099670;
		public static int AppTheme = 2131099668;
		public static int custom_menu_animation = 2131099667;
	}
	
	/**
	 * Color resource identifiers; these are ids to be resolved, not color values themselves.
	 */
	public static final class Color
	{
		public static int black_30 = 2131165199;
		public static int black_70 = 2131165204;
		public static int item_click = 2131165206;
		public static int black_90 = 2131165205;
		public static int white = 2131165197;
		public static int black_50 = 2131165201;
		public static int black_10 = 2131165203;
		public static int bg_f8 = 2131165207;
		public static int black = 2131165198;
		public static int white_50 = 2131165202;
		public static int black_40 = 2131165200;
	}
	
	/**
	 * Drawable resource identifiers; each must be resolved through the app's resources before
	 * anything can be drawn.
	 */
	public static final class Drawable
	{
		public static int shape_view_alert_dlg_2 = 2130837674;
		public static int shape_progress_hud = 2130837672;
		public static int btn_style_alert_dialog_cancel_normal = 2130837554;
		public static int btn_style_alert_dialog_special_normal = 2130837556;
		public static int btn_unpressed = 2130837559;
		public static int load_fail = 2130837614;
		public static int btn_style_alert_dialog_background = 2130837550;
		public static int ic_launcher = 2130837599;
		public static int btn_style_alert_dialog_special_selector = 2130837558;
		public static int progress_img_small = 2130837649;
		public static int waiting_dlg_animation_pic = 2130837885;
		public static int btn_style_alert_dialog_special_pressed = 2130837557;
		public static int btn_50_selector = 2130837547;
		public static int btn_style_alert_dialog_cancel_selector = 2130837555;
		public static int check_box_checked = 2130837563;
		public static int mask = 2130837621;
		public static int check_box_uncheck = 2130837565;
		public static int progress_img = 2130837648;
		public static int btn_style_alert_dialog_button_normal = 2130837551;
		public static int ic_action_search = 2130837598;
		public static int bottom = 2130837546;
		public static int btn_style_alert_dialog_button_pressed = 2130837552;
		public static int blue_arrow = 2130837531;
		public static int btn_70_selector = 2130837548;
		public static int frame = 2130837595;
		public static int dialog_bg = 2130837573;
		public static int btn_pressed = 2130837549;
		public static int item_click_selector = 2130837610;
		public static int check_box_selector = 2130837564;
		public static int btn_style_alert_dialog_button_selector = 2130837553;
	}
	
	/**
	 * View identifiers; a view lookup by a value that no view in the searched hierarchy carries
	 * finds nothing.
	 */
	public static final class Id
	{
		public static int head_arrowImageView = 2131362187;
		public static int alertDlgRoot = 2131361908;
		public static int view_progress_hub = 2131361929;
		public static int bnExpandPicUp = 2131362162;
		public static int title = 2131362012;
		public static int dividerLine = 2131362127;
		public static int bnCancel = 2131362130;
		public static int textErrMsg = 2131362166;
		public static int textMessage = 2131362128;
		public static int view_alert_dlg = 2131361930;
		public static int head_tipsTextView = 2131362188;
		public static int imgRefreshing = 2131362168;
		public static int textNetSetting = 2131362167;
		public static int head_contentLayout = 2131362186;
		public static int vgNavbarTitle = 2131361928;
		public static int bnNavbarLeft = 2131361926;
		public static int bnNavbarRight = 2131361927;
		public static int rootView = 2131361792;
		public static int alertDlgFrame = 2131362126;
		public static int waitingImg = 2131361911;
		public static int imageProgress = 2131362182;
		public static int checkBox = 2131362129;
		public static int textProgress = 2131362183;
		public static int textExpandContent = 2131362161;
		public static int waitingDlgMessage = 2131361912;
		public static int bnConfirm = 2131362132;
		public static int viewButtonDivider = 2131362131;
	}
	
	/**
	 * Dimension resource identifiers; the sizes themselves live in the resources and are read
	 * through these ids.
	 */
	public static final class Dimen
	{
		public static int action_sheet_vg_container_padding_bottom = 2131296261;
		public static int action_sheet_message_text_size = 2131296267;
		public static int action_sheet_bn_text_size = 2131296266;
		public static int action_sheet_same_type_margin = 2131296263;
		public static int action_sheet_bn_height = 2131296265;
		public static int action_sheet_vg_container_padding_top = 2131296260;
		public static int action_sheet_different_type_margin = 2131296264;
		public static int action_sheet_vg_container_padding_left_right = 2131296262;
		public static int waiting_dlg_text_size = 2131296259;
	}
	
	/**
	 * Custom attribute identifiers. Styleable copies these values into its arrays when it is first
	 * initialized, so a later change here does not reach those arrays.
	 */
	public static final class Attr
	{
		public static int btnFrameRes = 2130771972;
		public static int bottomRes = 2130771969;
		public static int img = 2130771975;
		public static int btnPressedRes = 2130771970;
		public static int ratio = 2130771974;
		public static int btnUnpressedRes = 2130771971;
		public static int is_checked = 2130771968;
		public static int maskRes = 2130771973;
	}	
	
	/**
	 * Each index field must equal the position of its attribute in its array, e.g.
	 * swichButton_maskRes is 4 because maskRes is the fifth entry.
	 */
	public static final class Styleable
	{
		public static final int FixedWHRatio[] = {Attr.ratio};
		/**
		 * Has no initializer, so it holds 0, which is the position of ratio in this one-element
		 * array.
		 */
		public static int FixedWHRatio_ratio;

		
		public static final int SDImageView[] = {Attr.img};
		public static int SDImageView_img = 0;

		/**
		 * Uses a platform attribute from android.R, whose identifier comes from the framework
		 * rather than from this class.
		 */
		public static final int ViewTriangle[] = {android.R.attr.color};
		/**
		 * Defaults to 0, the only valid position in the one-element array above.
		 */
		public static int ViewTriangle_android_color;

		public static final int CheckableImageButton[] = {Attr.is_checked};
		public static int CheckableImageButton_is_checked;
		
		/**
		 * Order matters here: the index fields below name positions 0 to 4 in exactly this
		 * sequence.
		 */
		public static final int swichButton[] = { Attr.bottomRes,
				Attr.btnPressedRes, Attr.btnUnpressedRes, Attr.btnFrameRes,
				Attr.maskRes };
		public static int swichButton_bottomRes = 0;
		public static int swichButton_btnPressedRes = 1;
		public static int swichButton_btnUnpressedRes = 2;
		public static int swichButton_btnFrameRes = 3;
		public static int swichButton_maskRes = 4;
	}
	
	/**
	 * Animation resource identifiers; numbers inside names such as anim_stay_300 are part of the
	 * names, not values these fields hold.
	 */
	public static final class Anim
	{
		public static int menu_show = 2130968586;
		public static int menu_hide = 2130968585;
		
		public static int anim_left_in = 2130968576;
		public static int anim_left_out = 2130968577;
		public static int anim_right_in = 2130968578;
		public static int anim_right_out = 2130968579;
		public static int anim_top_in = 2130968583;
		public static int anim_top_out = 2130968584;
		public static int anim_stay_50 = 2130968581;
		public static int anim_stay_300 = 2130968580;
		public static int anim_stay_500 = 2130968582;
	}
	
}
