package com.alrovo.library;

public final class R {

	public static final class attr{
	    public static final int isStickNav = 0x7f010148;
	    public static final int layoutManager = 0x7f010122;
	    public static final int reverseLayout = 0x7f010124;
	    public static final int spanCount = 0x7f010123;
	    public static final int stackFromEnd = 0x7f010125;
	    public static final int stickOffset = 0x7f010149;
	}
	
	public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0065;
    }
	
	public static final class id {
        public static final int id_stickynavlayout_indicator = 0x7f0f000b;
        public static final int id_stickynavlayout_innerscrollview = 0x7f0f000c;
        public static final int id_stickynavlayout_topview = 0x7f0f000d;
        public static final int id_stickynavlayout_viewpager = 0x7f0f000e;
        public static final int item_touch_helper_previous_elevation = 0x7f0f0010;
    }
    public static final class string {
        public static final int app_name = 0x7f080055;
    }
	
    public static final class styleable {
        public static final int[] RecyclerView = { 0x010100c4, 0x7f010122, 0x7f010123,
                0x7f010124, 0x7f010125 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] StickNavLayout = { 0x7f010148, 0x7f010149 };
        public static final int StickNavLayout_isStickNav = 0;
        public static final int StickNavLayout_stickOffset = 1;
    }
}
