package jalroro.fakemilkshox;

public final class R {
    public static final class anim {
        public static final int sat_item_anim_click=0x7f040000;
        public static final int sat_item_anticipate_interpolator=0x7f040001;
        public static final int sat_item_click_interpolator=0x7f040002;
        public static final int sat_item_in_rotate_interpolator=0x7f040003;
        public static final int sat_item_out_rotate_interpolator=0x7f040004;
        public static final int sat_item_overshoot_interpolator=0x7f040005;
        public static final int sat_main_rotate_left=0x7f040006;
        public static final int sat_main_rotate_right=0x7f040007;
    }
    public static final class attr {
        public static final int alignment=0x7f010005;
        public static final int closeOnClick=0x7f010001;
        public static final int expandDuration=0x7f010000;
        public static final int mainImage=0x7f010004;
        public static final int satelliteDistance=0x7f010003;
        public static final int totalSpacingDegree=0x7f010002;
    }
    public static final class drawable {
        public static final int a_01=0x7f020000;
        public static final int a_02=0x7f020001;
        public static final int a_03=0x7f020002;
        public static final int a_04=0x7f020003;
        public static final int a_05=0x7f020004;
        public static final int a_06=0x7f020005;
        public static final int a_07=0x7f020006;
        public static final int a_08=0x7f020007;
        public static final int a_09=0x7f020008;
        public static final int b_01=0x7f020009;
        public static final int b_02=0x7f02000a;
        public static final int b_03=0x7f02000b;
        public static final int b_04=0x7f02000c;
        public static final int b_05=0x7f02000d;
        public static final int b_06=0x7f02000e;
        public static final int b_07=0x7f02000f;
        public static final int b_08=0x7f020010;
        public static final int b_09=0x7f020011;
        public static final int bg=0x7f020012;
        public static final int c_01=0x7f020013;
        public static final int c_02=0x7f020014;
        public static final int c_03=0x7f020015;
        public static final int c_04=0x7f020016;
        public static final int c_05=0x7f020017;
        public static final int c_06=0x7f020018;
        public static final int c_07=0x7f020019;
        public static final int c_08=0x7f02001a;
        public static final int c_09=0x7f02001b;
        public static final int d_01=0x7f02001c;
        public static final int d_02=0x7f02001d;
        public static final int d_03=0x7f02001e;
        public static final int d_04=0x7f02001f;
        public static final int d_05=0x7f020020;
        public static final int d_06=0x7f020021;
        public static final int d_07=0x7f020022;
        public static final int d_08=0x7f020023;
        public static final int d_09=0x7f020024;
        public static final int e_01=0x7f020025;
        public static final int e_02=0x7f020026;
        public static final int e_03=0x7f020027;
        public static final int e_04=0x7f020028;
        public static final int e_05=0x7f020029;
        public static final int e_06=0x7f02002a;
        public static final int e_07=0x7f02002b;
        public static final int e_08=0x7f02002c;
        public static final int e_09=0x7f02002d;
        public static final int ic_1=0x7f02002e;
        public static final int ic_2=0x7f02002f;
        public static final int ic_3=0x7f020030;
        public static final int ic_4=0x7f020031;
        public static final int ic_5=0x7f020032;
        public static final int ic_6=0x7f020033;
        public static final int ic_launcher=0x7f020034;
        public static final int ic_save=0x7f020035;
        public static final int ic_undo=0x7f020036;
        public static final int ic_undo_not=0x7f020037;
        public static final int icon=0x7f020038;
        public static final int main=0x7f020039;
        public static final int sat_item=0x7f02003a;
        public static final int sat_main=0x7f02003b;
    }
    public static final class id {
        public static final int blocker=0x7f06000a;
        public static final int bottomImage=0x7f060005;
        public static final int button1=0x7f06000c;
        public static final int cameraBtn=0x7f060002;
        public static final int imageView1=0x7f060000;
        public static final int img=0x7f060009;
        public static final int lay=0x7f060006;
        public static final int lay2=0x7f060008;
        public static final int menu=0x7f06000b;
        public static final int photoBtn=0x7f060001;
        public static final int sat_item=0x7f06000e;
        public static final int sat_main=0x7f06000f;
        public static final int seekBar1=0x7f060007;
        public static final int textView1=0x7f060003;
        public static final int topImage=0x7f060004;
        public static final int view_pager=0x7f06000d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_mirroring_example=0x7f030001;
        public static final int activity_single_touchimageview=0x7f030002;
        public static final int activity_switch_image_example=0x7f030003;
        public static final int activity_switch_scaletype_example=0x7f030004;
        public static final int activity_viewpager_example=0x7f030005;
        public static final int sat_item_cr=0x7f030006;
        public static final int sat_main=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050002;
        public static final int empty=0x7f050000;
        public static final int get_current_zoom=0x7f05000a;
        public static final int get_scroll_position=0x7f050008;
        public static final int get_zoomed_rect=0x7f050009;
        public static final int hello=0x7f050001;
        public static final int mirror_touchimageview=0x7f050004;
        public static final int mirroring_text=0x7f05000b;
        public static final int single_touchimageview=0x7f050003;
        public static final int swipe_viewpager=0x7f05000c;
        public static final int switch_image_example=0x7f050006;
        public static final int switch_image_text=0x7f05000d;
        public static final int switch_scaletype_example=0x7f050007;
        public static final int switch_scaletype_text=0x7f05000e;
        public static final int viewpager_example=0x7f050005;
    }
    public static final class styleable {
        public static final int[] SatelliteMenu={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int SatelliteMenu_alignment=5;
        public static final int SatelliteMenu_closeOnClick=1;
        public static final int SatelliteMenu_expandDuration=0;
        public static final int SatelliteMenu_mainImage=4;
        public static final int SatelliteMenu_satelliteDistance=3;
        public static final int SatelliteMenu_totalSpacingDegree=2;
    }
}
