/*
 * Holds int constants in a nested Strings class, each a plain copy of a generated R.string id.
 * Nothing is computed, so the string resources and these fields must change together. R is
 * imported from pl.pelmebex.PRiMAgo, which differs in case from this package, so the import is
 * needed even though the names look alike.
 */
package pl.pelmebex.PrimaGO;

import pl.pelmebex.PRiMAgo.R;

/**
 * Aliases for generated string resource ids, so callers can use AppResources.Strings instead of R.
 * Every value is an int id, not text. Resolve it with Context.getString, or pass it to an API that
 * takes a resource id.
 */
public final class AppResources {
	/**
	 * Each field is read from R.string once, when this class is initialised. Ids are regenerated
	 * on every build, so never store these ints in preferences or files. Store the text or the
	 * field name instead.
	 */
	public static final class Strings {
        /**
         * Each field name matches its R.string name exactly, so keep that when adding one. A field
         * compiles only if the matching string resource exists, so removing a string breaks the
         * build.
         */
        public static final int arm_message = R.string.arm_message;
        /**
         * Paired with arm_message above. The arm_msg_prefix and disarm_msg_prefix fields further
         * down are separate resources with their own ids.
         */
        public static final int disarm_message = R.string.disarm_message;
        /**
         * check_gsm_title and check_gsm_number_long_message are two separate resources, so
         * changing the text of one leaves the other as it is.
         */
        public static final int check_gsm_title = R.string.check_gsm_title;
        public static final int check_gsm_number_long_message = R.string.check_gsm_number_long_message;
        public static final int fw_too_old = R.string.fw_too_old;
        public static final int confirm_status_message = R.string.confirm_status_message;
        /**
         * A general error id. The specific errors further down, such as the name, phone and delete
         * errors, each have their own id.
         */
        public static final int error = R.string.error;
        public static final int contacting_message = R.string.contacting_message;
        public static final int work_in_progress = R.string.work_in_progress;
        public static final int app_name = R.string.app_name;
        /**
         * Every gsm_panel_* field is kept separate even where the names are close, such as
         * gsm_panel_delete and gsm_panel_delete_short, because each maps to a different resource.
         */
        public static final int gsm_panel_dialog_title = R.string.gsm_panel_dialog_title;
        public static final int gsm_panel_summary = R.string.gsm_panel_summary;
        public static final int away_arm = R.string.away_arm;
        public static final int stay_arm = R.string.stay_arm;
        public static final int disarm = R.string.disarm;
        public static final int configure_gsm_number_long_message = R.string.configure_gsm_number_long_message;
        public static final int configure_message = R.string.configure_message;
        public static final int outputs_pref_cat = R.string.outputs_pref_cat;
        public static final int out_name_too_short_error = R.string.out_name_too_short_error;
        public static final int out_name_summary = R.string.out_name_summary;
        public static final int gsm_panel_add_dialog_title = R.string.gsm_panel_add_dialog_title;
        public static final int gsm_panel_add_dialog_name_error = R.string.gsm_panel_add_dialog_name_error;
        /**
         * Titles and names come as pairs numbered 1 to 4. A fifth entry needs both a title and a
         * name field.
         */
        public static final int out_1_name_title = R.string.out_1_name_title;
        public static final int out_2_name_title = R.string.out_2_name_title;
        public static final int out_3_name_title = R.string.out_3_name_title;
        public static final int out_4_name_title = R.string.out_4_name_title;
        public static final int out_1_name = R.string.out_1_name;
        public static final int out_2_name = R.string.out_2_name;
        public static final int out_3_name = R.string.out_3_name;
        public static final int out_4_name = R.string.out_4_name;
        /**
         * The change-name error and the add-dialog name error are distinct ids, so the two dialogs
         * can carry different wording.
         */
        public static final int gsm_panel_change_name_too_short_error = R.string.gsm_panel_change_name_too_short_error;
        public static final int gsm_panel_change_name = R.string.gsm_panel_change_name;
        public static final int refresh = R.string.refresh;
        public static final int general_pref_cat = R.string.general_pref_cat;
        public static final int getting_config_data = R.string.getting_config_data;
        public static final int gsm_panel_add = R.string.gsm_panel_add;
        public static final int gsm_panel_add_dialog_phone_error = R.string.gsm_panel_add_dialog_phone_error;
        public static final int peer_preference = R.string.peer_preference;
        public static final int gsm_panel_manage = R.string.gsm_panel_manage;
        public static final int gsm_panel_preference = R.string.gsm_panel_preference;
        public static final int peer_pref_summary = R.string.peer_pref_summary;
        /**
         * These four hint ids have overlapping names, yet each is its own resource, so choose by
         * exact name rather than by meaning.
         */
        public static final int gsm_panel_add_dialog_name_hint = R.string.gsm_panel_add_dialog_name_hint;
        public static final int gsm_panel_add_dialog_phone_number_hint = R.string.gsm_panel_add_dialog_phone_number_hint;
        public static final int gsm_panel_add_dialog_phone_hint = R.string.gsm_panel_add_dialog_phone_hint;
        public static final int gsm_panel_add_dialog_panel_name_hint = R.string.gsm_panel_add_dialog_panel_name_hint;
        public static final int global_pref = R.string.global_pref;
        /**
         * When one of these is passed to Context.getString(id, args), the number and types of the
         * arguments are set by the resource text, not by this class.
         */
        public static final int default_zone_name_format = R.string.default_zone_name_format;
        public static final int default_part_name_format = R.string.default_part_name_format;
        public static final int gsm_panel_delete = R.string.gsm_panel_delete;
        public static final int gsm_panel_delete_short = R.string.gsm_panel_delete_short;
        public static final int gsm_panel_delete_error = R.string.gsm_panel_delete_error;
        /**
         * AuthenticationActivity reads authentication_hint, authentication_pins_dont_match and
         * authentication_pin_unlock_text straight from R.string, so those fields hold the same ids
         * it uses.
         */
        public static final int authentication_preference = R.string.authentication_preference;
        public static final int authentication_dialog_title = R.string.authentication_dialog_title;
        public static final int authentication_hint = R.string.authentication_hint;
        public static final int authentication_pins_dont_match = R.string.authentication_pins_dont_match;
        public static final int authentication_pin_restriction = R.string.authentication_pin_restriction;
        public static final int authentication_pin_unlock_text = R.string.authentication_pin_unlock_text;
        public static final int arm_inside_status = R.string.arm_inside_status;
        public static final int panel_response_busy_title = R.string.panel_response_busy_title;
        public static final int panel_response_busy_message = R.string.panel_response_busy_message;
        public static final int need_telephone_number_prefix = R.string.need_telephone_number_prefix;
        public static final int do_not_show_message_again = R.string.do_not_show_message_again;
        /**
         * The bypass button labels are separate resources from the general ok_text and cancel_text
         * below.
         */
        public static final int bypass_negative_button = R.string.bypass_negative_button;
        public static final int bypass_positive_button = R.string.bypass_positive_button;
        public static final int action_settings = R.string.action_settings;
        public static final int bypass_message_prefix = R.string.bypass_message_prefix;
        public static final int arm_msg_prefix = R.string.arm_msg_prefix;
        public static final int disarm_msg_prefix = R.string.disarm_msg_prefix;
        public static final int confirm_bypass_dialog_title = R.string.confirm_bypass_dialog_title;
        public static final int bypass_warning_msg = R.string.bypass_warning_msg;
        public static final int all_partitions = R.string.all_partitions;
        public static final int unsupported_device = R.string.unsupported_device;
        /**
         * AuthenticationActivity labels its PIN dialog buttons with R.string.ok_text and
         * R.string.cancel_text, the same ids these two fields hold.
         */
        public static final int cancel_text = R.string.cancel_text;
        public static final int ok_text = R.string.ok_text;
        /**
         * Field order has no effect on the ids, so a new field can go anywhere in this class.
         */
        public static final int permissions_explanation_dialog = R.string.permissions_explanation_dialog;
    }
}
