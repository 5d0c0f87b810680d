package com.draririx.libs;

public final class R {
		public static final class attr {
        public static final int min=0x7f010084;
        public static final int progressTextSuffix=0x7f010085;
    }
		public static final class drawable {
        public static final int generic_separator=0x7f0200f1;
        public static final int generic_separator_white=0x7f0200f2;
        public static final int list_section_divider_holo_light=0x7f02016f;
        public static final int notification_template_icon_bg=0x7f0201a1;
        public static final int notification_template_icon_low_bg=0x7f0201a2;
    }
		public static final class id {
				public static final int empty_id=0x7f0f00ed;
				public static final int list_container_id=0x7f0f00ec;
				public static final int progress_container_id=0x7f0f00eb;
				public static final int content=0x7f0f00d6;
				
				public static final int checkBox=0x7f0f00d4;
        public static final int checkBoxDescriptionView=0x7f0f00d5;
		
				public static final int text_progress=0x7f0f0118;
        public static final int seek_bar=0x7f0f0119;
    }
		public static final class color {
				public static final int generic_separator_light=0x7f0e00c9;
				public static final int notification_separator=0x7f0e00dd;
				
				public static final int background_holo_light=0x7f0e009b;
				public static final int background_holo_dark=0x7f0e009a;
    }		
		public static final class dimen {
        public static final int container_padding_10=0x7f0a005a;
        public static final int container_padding_15=0x7f0a005b;
        public static final int container_padding_20=0x7f0a005c;
        public static final int container_padding_5=0x7f0a005d;
        public static final int container_padding_8=0x7f0a005e;
        public static final int container_width=0x7f0a005f;
        public static final int talking_type_activity_item_frame_width=0x7f0a0085;
        
				public static final int widget_padding=0x7f0a001d;
    }		
		
		public static final class layout {
        public static final int fragment_activity=0x7f030040;
        public static final int list_fragment=0x7f03004b;
        public static final int do_not_show_again_alert_dialog_checkbox=0x7f03003f;
        public static final int preference_seek_bar_dialog=0x7f03005b;
    }		
		public static final class string {
				public static final int generic_cancel=0x7f070076;
				public static final int generic_save=0x7f07007d;
				public static final int generic_yes=0x7f07007e;
				public static final int generic_off=0x7f070103;
				public static final int generic_on=0x7f070104;
				public static final int generic_am=0x7f070102;
				public static final int generic_pm=0x7f070105;
				public static final int generic_ok=0x7f07007c;
				public static final int do_not_show_again_dialog_checkbox=0x7f070073;
        public static final int do_not_show_again_dialog_checkbox_desc=0x7f070074;
				public static final int generic_add=0x7f070075;
        public static final int generic_delete=0x7f070079;
        public static final int generic_edit=0x7f07007a;
        public static final int generic_no=0x7f07007b;
        public static final int settings_buy_full_key=0x7f07013d;
        public static final int settings_buy_full_title=0x7f0700a0;
        public static final int settings_category_about_key=0x7f07013e;
        public static final int settings_category_about_title=0x7f0700a1;
        public static final int settings_title=0x7f0700c9;
        public static final int settings_upgrade_to_full_description=0x7f0700cb;
        public static final int settings_upgrade_to_full_key=0x7f07014f;
        public static final int settings_upgrade_to_full_title=0x7f0700cc;
        public static final int settings_version_key=0x7f070150;
        public static final int settings_version_summary=0x7f0700cd;
        public static final int settings_version_title=0x7f0700ce;
        public static final int time_d=0x7f0700f2;
        public static final int time_days=0x7f07010b;
        public static final int time_h=0x7f0700f3;
        public static final int time_hhm_mm_hint=0x7f0700f4;
        public static final int time_hours=0x7f0700f5;
        public static final int time_m=0x7f0700f6;
        public static final int time_minutes=0x7f0700f7;
        public static final int time_s=0x7f0700f8;
        public static final int time_seconds=0x7f0700f9;
		}		
		
		public static final class plurals {
				public static final int time_days=0x7f090003;
				public static final int time_hours=0x7f090000;
				public static final int time_minutes=0x7f090001;
				public static final int time_seconds=0x7f090002;
		}
		public static final class style {
				public static final int ClickableBackground=0x7f0b00fe;
        public static final int ClickableContainer=0x7f0b00ff;
        public static final int GenericContainer=0x7f0b0103;
        public static final int GenericContainer_ListItem=0x7f0b0104;
        public static final int GenericContainer_ListItem_Padding=0x7f0b0105;
        public static final int GenericIcsLayout=0x7f0b0106;
        public static final int GenericSeparator=0x7f0b0107;
        public static final int GenericSeparator_Horizontal=0x7f0b0108;
        public static final int GenericSeparator_Horizontal_Full=0x7f0b0109;
        public static final int GenericSeparator_Vertical=0x7f0b010a;
        public static final int GenericSeparator_Vertical_NoMargin=0x7f0b010b;
        public static final int SimpleClickableContainer=0x7f0b012c;
        public static final int SimpleClickableContainerText=0x7f0b012e;
        public static final int SimpleClickableContainerText_Label=0x7f0b012f;
        public static final int SimpleClickableContainerText_Value=0x7f0b0130;
        public static final int SimpleClickableContainerText_Value_Smaller=0x7f0b0131;
        public static final int SimpleClickableContainerText_Value_Spinner=0x7f0b0132;
        public static final int SimpleClickableContainer_Weight=0x7f0b012d;
        public static final int SimpleHeader=0x7f0b0133;
        public static final int SimpleHeader_Base=0x7f0b0134;
        public static final int MoboAlerts_Theme=0x7f0b0013;
        public static final int Theme_MoboAlerts=0x7f0b018c;
        public static final int MoboAlerts_Theme_Light=0x7f0b0014;
        public static final int Theme_MoboAlerts_Light=0x7f0b018d;
        public static final int NotificationText=0x7f0b00be;
        public static final int NotificationTitle=0x7f0b00bf;
		}		
		
		public static final class styleable {
    public static final int[] FlowLayout={
        0x010100af, 0x01010114, 0x01010153
    };
    
    public static final int FlowLayout_android_gravity=0;      
    public static final int FlowLayout_android_horizontalSpacing=1;      
    public static final int FlowLayout_android_maxLines=2;
    
    public static final int[] SeekBarDialogPreference={
        0x01010136, 0x7f010084, 0x7f010085
    };
    
    public static final int SeekBarDialogPreference_android_max=0;    
    public static final int SeekBarDialogPreference_min=1;    
    public static final int SeekBarDialogPreference_progressTextSuffix=2;
    
    public static final int[] TwoColumnLayout={
        0x01010114, 0x01010115
    };
    
    public static final int TwoColumnLayout_android_horizontalSpacing=0;  
    public static final int TwoColumnLayout_android_verticalSpacing=1;
		}
		
	}
