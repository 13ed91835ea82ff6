package com.tortelio.example;

public final class R {
	public static final class dimen {
		public static int activity_horizontal_margin=0x7f080000;
		public static int activity_vertical_margin=0x7f080001;
	}
	public static final class drawable {
		public static int ic_launcher=0x7f020005;
	}
	public static final class layout {
		public static int activity_main=0x7f030001;
	}
	public static final class raw {
		public static int spherical_pano=0x7f050000;
	}
	public static final class string {
		public static int app_name=0x7f060017;
	}
	public static final class style {
		public static int AppBaseTheme=0x7f070005;
		public static int AppTheme=0x7f070006;
	}
}
