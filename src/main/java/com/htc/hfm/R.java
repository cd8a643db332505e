package com.htc.hfm;

public final class R {
	public static final class string {
		public static final int hfm_service_label = 0x7F0A01AB;
		public static final int hfm_finding_station = 0x7F0A0194;
		public static final int hfm_select_station = 0x7F0A01A9;
		public static final int hfm_station_saved_preset = 0x7F0A01AD;
		public static final int hfm_station_already_preset = 0x7F0A01AC;
		public static final int hfm_opening_internet_radio_to = 0x7F0A01A4;
		public static final int hfm_send_or_start_over = 0x7F0A01AA;
		public static final int hfm_incoming_call_from = 0x7F0A0196;
		public static final int hfm_answer_or_decline = 0x7F0A0192;
		public static final int hfm_incoming_call = 0x7F0A0195;

		public static final int hfm_no_station_preset = 0x7F0A01A1;
		public static final int hfm_one_new_message = 0x7F0A01A2;
		public static final int hfm_new_messages = 0x7F0A019C;
		public static final int hfm_new_messages_from = 0x7F0A019D;
		public static final int hfm_no_new_message = 0x7F0A01A0;
		public static final int hfm_what_to_say = 0x7F0A01B5;
		public static final int hfm_what_can_i_say = 0x7F0A01B4;
		public static final int hfm_new_message_received_from = 0x7F0A019A;
		public static final int hfm_read_it_now = 0x7F0A01A5;
		public static final int hfm_new_message_received = 0x7F0A0199;
		public static final int hfm_want_to_try_again = 0x7F0A01B3;
		public static final int hfm_unable_connect_mobile_network = 0x7F0A01AF;
		public static final int hfm_reply = 0x7F0A01A8;
		public static final int hfm_message_sent = 0x7F0A0198;
		public static final int hfm_unable_find_stations = 0x7F0A01B0;
		public static final int hfm_end_of_list = 0x7F0A0193;
		public static final int hfm_message_from = 0x7F0A0197;
		public static final int hfm_new_message_received_read = 0x7F0A019B;
		public static final int hfm_new_multimedia_message_received = 0x7F0A019E;
		public static final int hfm_new_multimedia_message_received_from = 0x7F0A019F;
		public static final int hfm_one_new_message_from = 0x7F0A01A3;
		public static final int hfm_read_them_now = 0x7F0A01A6;
		public static final int hfm_repeat_request = 0x7F0A01A7;
		public static final int hfm_unable_complete_search = 0x7F0A01AE;
		public static final int hfm_unable_save_station = 0x7F0A01B1;
		public static final int hfm_unable_send_message = 0x7F0A01B2;
		public static final int hfm_you_said = 0x7F0A01B6;
		public static final int htcspeakhfm_app_name = 0x7F0A01B7;

		public static final int TOAST_HFM_TIMEOUT = 0x7F0A0030;
		public static final int TOAST_BATTERY_LOW = 0x7F0A002F;
		public static final int TOAST_SECURITY_LOCK = 0x7F0A0031;
		public static final int RECORDING_NOTIFICATION_TEXT = 0x7F0A0027;
		public static final int RECORDING_NOTIFICATION_TITLE = 0x7F0A0028;
		public static final int SELECT_COMMAND_2ND_QUESTION = 0x7F0A0029;
		public static final int SELECT_COMMAND_3RD_QUESTION = 0x7F0A002A;
		public static final int HFM_AUTO_TICKER_TEXT = 0x7F0A001C;
		public static final int HFM_NOTIFICATION_TEXT = 0x7F0A001D;
		public static final int HFM_NOTIFICATION_TITLE = 0x7F0A001E;
		public static final int HFM_OFF_TICKER_TEXT = 0x7F0A001F;
		public static final int HFM_ON_TICKER_TEXT = 0x7F0A0020;
		public static final int WUM_NOTIFICATION_TEXT = 0x7F0A0032;
		public static final int WUM_NOTIFICATION_TITLE = 0x7F0A0033;
		public static final int WUM_OFF_TICKER_TEXT = 0x7F0A0034;
		public static final int WUM_ON_TICKER_TEXT = 0x7F0A0035;
	}

	public static final class raw {
		public static final int htc_speak_earcon_listening_reminder = 0x7f070009;
	}
}
