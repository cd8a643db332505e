package com.htc.lib1.useragree;

public final class R {
    public static final class string {
        public static final int default_message;

        public static final int accessibility_tap_action = 2131361846;

        public static final int add_comments = 2131361856;

        public static final int am = 2131361857;

        public static final int button_hide_caption = 2131361859;

        public static final int button_hide_description = 2131361860;

        public static final int button_show_caption = 2131361861;

        public static final int button_show_description = 2131361862;

        public static final int carousel_title = 2131361870;

        public static final int common_string_hint_search_people = 2131361896;

        public static final int common_string_open_contact = 2131361897;

        public static final int common_string_save_to_existing_contact = 2131361898;

        public static final int common_string_save_to_people = 2131361899;

        public static final int common_string_share_title = 2131361900;

        public static final int default_checkbox;

        public static final int done = 2131361905;

        public static final int label_day = 2131361926;

        public static final int label_hour = 2131361927;

        public static final int label_minute = 2131361928;

        public static final int label_month = 2131361929;

        public static final int label_second = 2131361930;

        public static final int label_year = 2131361931;

        public static final int ls_doubletap_drag = 2131361935;

        public static final int ls_edit_number_before_calling = 2131361936;

        public static final int ls_open_in_map = 2131361937;

        public static final int ls_tablet_storage_error = 2131361938;

        public static final int menu_crop = 2131361943;

        public static final int menu_delete = 2131361944;

        public static final int menu_properties = 2131361945;

        public static final int menu_protect_info = 2131361946;

        public static final int menu_save_to_my_favorite = 2131361947;

        public static final int menu_send_photo_link_by_email = 2131361948;

        public static final int menu_set_as = 2131361949;

        public static final int menu_settings = 2131361950;

        public static final int menu_share = 2131361951;

        public static final int menu_show_on_map = 2131361952;

        public static final int menu_slideshow = 2131361953;

        public static final int menu_view_full = 2131361954;

        public static final int menu_view_video = 2131361955;

        public static final int meun_rotate = 2131361956;

        public static final int nn_unknown_error = 2131361972;

        public static final int no;

        public static final int pm = 2131362045;

        public static final int quickselection_share = 2131362046;

        public static final int refresh = 2131362053;

        public static final int reminderview_common_unlock_hint_icon = 2131362054;

        public static final int reminderview_common_unlock_hint_up = 2131362055;

        public static final int st_action_bar_pull_down = 2131362057;

        public static final int st_action_bar_updating = 2131362058;

        public static final int st_draggable_item = 2131362059;

        public static final int st_loading = 2131362060;

        public static final int st_more = 2131362061;

        public static final int st_pull_down_refresh = 2131362062;

        public static final int switch_off = 2131362190;

        public static final int switch_on = 2131362191;

        public static final int tab_remove_dialog_message = 2131362065;

        public static final int unremovable_warning_text = 2131362122;

        public static final int va_back = 2131362128;

        public static final int va_call = 2131362129;

        public static final int va_cancel = 2131362130;

        public static final int va_clear = 2131362131;

        public static final int va_close = 2131362132;

        public static final int va_copy = 2131362133;

        public static final int va_download = 2131362134;

        public static final int va_downloading = 2131362135;

        public static final int va_finish = 2131362136;

        public static final int va_hide = 2131362137;

        public static final int va_move_above = 2131362138;

        public static final int va_move_below = 2131362139;

        public static final int va_next = 2131362140;

        public static final int va_ok = 2131362141;

        public static final int va_open = 2131362142;

        public static final int va_reset = 2131362143;

        public static final int va_send_mail = 2131362144;

        public static final int va_send_message = 2131362145;

        public static final int va_show_all = 2131362146;

        public static final int yes;

        public static final int zero_dummy_string = 2131362187;

        static {
            default_checkbox = 2131361903;
            default_message = 2131361904;
            no = 2131361973;
            yes = 2131362150;
        }

    }

}
