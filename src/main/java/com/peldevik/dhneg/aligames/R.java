package com.peldevik.dhneg.aligames;

public final class R {

	public static final class anim {
		public static final int loading_animation = 2130968576;
	}

	public static final class attr {
	}

	public static final class drawable {
		public static final int game_loading = 2130837504;
		public static final int ic_launcher = 2130837505;
		public static final int login_background = 2130837506;
	}

	public static final class id {
		public static final int loading_image_view = 2131165184;
	}

	public static final class layout {
		public static final int launcher = 2130903040;
	}

	public static final class string {
		public static final int app_name = 2131099648;
		public static final int exit_confirm = 2131099649;
		public static final int exit_prompt = 2131099650;
		public static final int exit_return = 2131099651;
		public static final int game_money_name = 2131099652;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131034112;
		public static final int AppTheme = 2131034113;
		public static final int loading_dialog = 2131034114;
	}
}
