/*
 * Supplies an icon font to the Iconics typeface interface by mapping symbolic keys to single
 * characters of a font file bundled in the app's assets. The nested enum holds one constant per
 * icon with its character. The outer class answers lookups by key, lists the keys, builds a
 * name-to-character map and loads the Typeface. Two static caches, the loaded Typeface and the
 * character map, are filled on first use and shared by every instance. Each enum constant links
 * back to a single lazily created instance of the outer class, so icons and their font meet
 * through that shared object.
 */
package com.mikepenz.font_awesome_regular_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class FontAwesomeRegular implements ITypeface {
    /**
     * The asset is read from the "fonts/" folder joined with this name, giving
     * "fonts/fasr-font-v.ttf". Renaming or moving the font asset means changing this constant or
     * the prefix at the load call, or loading fails and getTypeface returns null.
     */
    private static final String TTF_FILE = "fasr-font-v.ttf";

    /**
     * Static, so all instances share one loaded font. It stays null until a load succeeds, so a
     * failed load is retried on the next call rather than cached.
     */
    private static Typeface typeface = null;
    /**
     * Static map from enum constant name to its character. It stays null until getCharacters first
     * runs, so read it through that method, never directly.
     */
    private static HashMap<String, Character> mChars;

    /**
     * Resolves a key through the enum's valueOf, so the key must be the full constant name
     * including its prefix, for example "far_dog". An unknown key throws IllegalArgumentException
     * and a null key throws NullPointerException; neither is caught here.
     */
    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    /**
     * Builds the name-to-character map once and returns the same instance afterwards, so later
     * changes to the enum are only seen by a fresh process.
     */
    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            // The map is filled in a local variable and only published to mChars once complete, so
            // the cached map never holds a partial set of entries.
            HashMap<String, Character> aChars = new HashMap<String, Character>();
            // One entry per constant, keyed by its name. Enum names are unique, so no entry
            // overwrites another and the map size equals the number of constants.
            for (Icon v : Icon.values()) {
                aChars.put(v.name(), v.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public int getIconCount() {
        // Counting goes through getCharacters, so calling this first also builds and caches the
        // map as a side effect.
        return getCharacters().size();
    }

    /**
     * Unlike getCharacters, a new list is built on every call and nothing is cached. Callers may
     * change the returned list without affecting this class.
     */
    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<String>();
        // Names are added in declaration order, because values() returns constants in the order
        // they are declared in the enum.
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * Loads the font on the first call and reuses it after that. The context is used only while
     * typeface is still null; once a load succeeds, later contexts are ignored.
     */
    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // A missing or unreadable asset makes createFromAsset throw, which the catch below
                // turns into a null result.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
            } catch (Exception e) {
                // Any exception is swallowed and null is returned while the static field stays
                // null. Callers must handle null, and each later call tries the load again.
                return null;
            }
        }
        return typeface;
    }

    @Override
    public String getFontName() {
        return "Font Awesome Regular";
    }

    @Override
    public String getMappingPrefix() {
        // Every enum constant name begins with this prefix followed by an underscore, for example
        // far_dog. A key with the same prefix, such as "far_dog", ties an icon name to this
        // typeface. New constants must keep the prefix to stay consistent with the existing names.
        return "far";
    }

    @Override
    public String getVersion() {
        return "";
    }

    /**
     * Each constant carries the character that draws its icon in the font loaded by the outer
     * class. Because the outer class builds its list and map from values(), adding, removing or
     * reordering constants here changes what getIcons, getCharacters and getIconCount report.
     */
    public static enum Icon implements IIcon {
        /**
         * The characters rise from top to bottom across the whole list, so the list is ordered by
         * character and not alphabetically by name. A new constant placed by its character keeps
         * that order.
         */
        far_dice_five('\ue803'),
        far_dice_four('\ue804'),
        far_dice_one('\ue805'),
        far_dice_six('\ue806'),
        far_dice_three('\ue807'),
        far_dice_two('\ue808'),
        far_digital_tachograph('\ue809'),
        far_divide('\ue80c'),
        far_dna('\ue80e'),
        far_dog('\ue80f'),
        far_dog_leashed('\ue810'),
        far_dollar_sign('\ue811'),
        far_dolly('\ue812'),
        far_dolly_empty('\ue813'),
        far_dolly_flatbed('\ue814'),
        far_dolly_flatbed_alt('\ue815'),
        far_dolly_flatbed_empty('\ue816'),
        far_donate('\ue817'),
        far_door_closed('\ue819'),
        far_door_open('\ue81a'),
        far_download('\ue81d'),
        far_dragon('\ue81f'),
        far_drumstick('\ue825'),
        far_duck('\ue827'),
        far_elephant('\ue82d'),
        far_envelope('\ue834'),
        far_envelope_open('\ue835'),
        far_envelope_open_dollar('\ue836'),
        far_envelope_open_text('\ue837'),
        far_envelope_square('\ue838'),
        far_equals('\ue839'),
        far_exchange('\ue83c'),
        far_exchange_alt('\ue83d'),
        far_exclamation('\ue83e'),
        far_exclamation_circle('\ue83f'),
        far_exclamation_square('\ue840'),
        far_female('\ue854'),
        far_file_certificate('\ue85b'),
        far_filter('\ue87d'),
        far_fingerprint('\ue87e'),
        far_fire('\ue87f'),
        far_fish('\ue882'),
        far_fist_raised('\ue883'),
        far_flag('\ue884'),
        far_flag_checkered('\ue885'),
        far_flame('\ue886'),
        far_flask('\ue887'),
        far_flask_poison('\ue888'),
        far_flask_potion('\ue889'),
        far_flushed('\ue88a'),
        far_frown('\ue899'),
        far_frown_open('\ue89a'),
        far_function('\ue89b'),
        far_funnel_dollar('\ue89c'),
        far_gem('\ue8a2'),
        far_gift('\ue8a5'),
        far_gift_card('\ue8a6'),
        far_glasses('\ue8a7'),
        far_glasses_alt('\ue8a8'),
        far_globe('\ue8ab'),
        far_globe_africa('\ue8ac'),
        far_globe_americas('\ue8ad'),
        far_globe_asia('\ue8ae'),
        far_grimace('\ue8b6'),
        far_grin('\ue8b7'),
        far_grin_alt('\ue8b8'),
        far_grin_beam('\ue8b9'),
        far_grin_beam_sweat('\ue8ba'),
        far_grin_hearts('\ue8bb'),
        far_grin_squint('\ue8bc'),
        far_grin_squint_tears('\ue8bd'),
        far_grin_stars('\ue8be'),
        far_grin_tears('\ue8bf'),
        far_grin_tongue('\ue8c0'),
        far_grin_tongue_squint('\ue8c1'),
        far_grin_tongue_wink('\ue8c2'),
        far_grin_wink('\ue8c3'),
        far_grip_horizontal('\ue8c4'),
        far_grip_vertical('\ue8c5'),
        far_hamsa('\ue8cb'),
        far_hand_heart('\ue8cc'),
        far_hand_holding('\ue8cd'),
        far_hand_holding_box('\ue8ce'),
        far_hand_holding_heart('\ue8cf'),
        far_hand_holding_magic('\ue8d0'),
        far_hand_holding_seedling('\ue8d1'),
        far_hand_holding_usd('\ue8d2'),
        far_hand_holding_water('\ue8d3'),
        far_hand_lizard('\ue8d4'),
        far_hand_paper('\ue8d5'),
        far_hand_peace('\ue8d6'),
        far_hand_point_down('\ue8d7'),
        far_hand_pointer('\ue8d8'),
        far_hand_point_left('\ue8d9'),
        far_hand_point_right('\ue8da'),
        far_hand_point_up('\ue8db'),
        far_hand_receiving('\ue8dc'),
        far_hand_rock('\ue8dd'),
        far_hands('\ue8de'),
        far_hand_scissors('\ue8df'),
        far_handshake('\ue8e0'),
        far_handshake_alt('\ue8e1'),
        far_hands_heart('\ue8e2'),
        far_hands_helping('\ue8e3'),
        far_headphones('\ue8ed'),
        far_headphones_alt('\ue8ee'),
        far_headset('\ue8ef'),
        far_head_side('\ue8f0'),
        far_head_vr('\ue8f1'),
        far_heart_circle('\ue8f4'),
        far_heart_square('\ue8f6'),
        far_helicopter('\ue8f7'),
        far_hiking('\ue8fb'),
        far_hockey_sticks('\ue900'),
        far_home('\ue901'),
        far_home_heart('\ue902'),
        far_hood_cloak('\ue903'),
        far_horse('\ue904'),
        far_hospital_alt('\ue906'),
        far_hourglass('\ue90a'),
        far_hourglass_end('\ue90b'),
        far_hourglass_half('\ue90c'),
        far_hourglass_start('\ue90d'),
        far_h_square('\ue910'),
        far_id_card('\ue913'),
        far_id_card_alt('\ue914'),
        far_image('\ue915'),
        far_images('\ue916'),
        far_info_square('\ue920'),
        far_keyboard('\ue92c'),
        far_kiss('\ue931'),
        far_kiss_beam('\ue932'),
        far_kiss_wink_heart('\ue933'),
        far_kiwi_bird('\ue935'),
        far_knife_kitchen('\ue936'),
        far_lambda('\ue937'),
        far_lamp('\ue938'),
        far_landmark('\ue939'),
        far_language('\ue93a'),
        far_laptop('\ue93b'),
        far_laptop_code('\ue93c'),
        far_laugh('\ue93d'),
        far_laugh_beam('\ue93e'),
        far_laugh_squint('\ue93f'),
        far_laugh_wink('\ue940'),
        far_layer_minus('\ue942'),
        far_layer_plus('\ue943'),
        far_lightbulb('\ue950'),
        far_lightbulb_dollar('\ue951'),
        far_lightbulb_exclamation('\ue952'),
        far_lightbulb_on('\ue953'),
        far_list('\ue958'),
        far_list_alt('\ue959'),
        far_list_ol('\ue95a'),
        far_list_ul('\ue95b'),
        far_lock('\ue960'),
        far_lock_alt('\ue961'),
        far_lock_open('\ue962'),
        far_lock_open_alt('\ue963'),
        far_long_arrow_alt_down('\ue964'),
        far_long_arrow_alt_left('\ue965'),
        far_long_arrow_alt_right('\ue966'),
        far_long_arrow_alt_up('\ue967'),
        far_long_arrow_down('\ue968'),
        far_long_arrow_left('\ue969'),
        far_luggage_cart('\ue96f'),
        far_mace('\ue971'),
        far_magic('\ue972'),
        far_magnet('\ue973'),
        far_mail_bulk('\ue974'),
        far_male('\ue975'),
        far_mandolin('\ue976'),
        far_map('\ue977'),
        far_map_marked('\ue978'),
        far_map_marked_alt('\ue979'),
        far_map_marker('\ue97a'),
        far_map_marker_alt('\ue97b'),
        far_map_marker_alt_slash('\ue97c'),
        far_map_marker_check('\ue97d'),
        far_map_marker_edit('\ue97e'),
        far_map_marker_exclamation('\ue97f'),
        far_map_marker_minus('\ue980'),
        far_map_marker_plus('\ue981'),
        far_map_marker_question('\ue982'),
        far_map_marker_slash('\ue983'),
        far_map_marker_smile('\ue984'),
        far_map_marker_times('\ue985'),
        far_map_pin('\ue986'),
        far_map_signs('\ue987'),
        far_marker('\ue988'),
        far_mask('\ue98e'),
        far_medal('\ue98f'),
        far_megaphone('\ue991'),
        far_meh('\ue992'),
        far_meh_blank('\ue993'),
        far_meh_rolling_eyes('\ue994'),
        far_microphone('\ue999'),
        far_microphone_alt('\ue99a'),
        far_microphone_alt_slash('\ue99b'),
        far_microphone_slash('\ue99c'),
        far_mobile('\ue9a4'),
        far_mobile_alt('\ue9a5'),
        far_mobile_android_alt('\ue9a7'),
        far_money_bill('\ue9a8'),
        far_money_bill_alt('\ue9a9'),
        far_money_bill_wave('\ue9aa'),
        far_money_bill_wave_alt('\ue9ab'),
        far_money_check('\ue9ac'),
        far_money_check_alt('\ue9ad'),
        far_monitor_heart_rate('\ue9ae'),
        far_mosque('\ue9b3'),
        far_motorcycle('\ue9b4'),
        far_mountain('\ue9b5'),
        far_mountains('\ue9b6'),
        far_mouse_pointer('\ue9b7'),
        far_narwhal('\ue9b9'),
        far_newspaper('\ue9bc'),
        far_octagon('\ue9c1'),
        far_oil_can('\ue9c2'),
        far_paperclip('\ue9ce'),
        far_paper_plane('\ue9cf'),
        far_parking('\ue9d2'),
        far_passport('\ue9d6'),
        far_pen('\ue9e0'),
        far_person_carry('\ue9ed'),
        far_person_dolly('\ue9ee'),
        far_person_dolly_empty('\ue9ef'),
        far_phone('\ue9f0'),
        far_phone_square('\ue9f4'),
        far_phone_volume('\ue9f5'),
        far_plane('\ue9fc'),
        far_plane_alt('\ue9fd'),
        far_plane_arrival('\ue9fe'),
        far_plane_departure('\ue9ff'),
        far_prescription_bottle('\uea14'),
        far_quote_left('\uea22'),
        far_quote_right('\uea23'),
        far_quran('\uea24'),
        far_repeat('\uea33'),
        far_repeat_1('\uea34'),
        far_repeat_1_alt('\uea35'),
        far_rss_square('\uea44'),
        far_ruler('\uea46'),
        far_ruler_combined('\uea47'),
        far_ruler_horizontal('\uea48'),
        far_ruler_triangle('\uea49'),
        far_ruler_vertical('\uea4a'),
        far_sad_cry('\uea4d'),
        far_sad_tear('\uea4e'),
        far_server('\uea62'),
        far_share_alt('\uea66'),
        far_share_alt_square('\uea67'),
        far_sheep('\uea69'),
        far_ship('\uea6f'),
        far_shipping_fast('\uea70'),
        far_shipping_timed('\uea71'),
        far_shopping_bag('\uea73'),
        far_shopping_basket('\uea74'),
        far_shopping_cart('\uea75'),
        far_skull('\uea90'),
        far_skull_crossbones('\uea91'),
        far_sliders_h('\uea93'),
        far_sliders_h_square('\uea94'),
        far_sliders_v('\uea95'),
        far_space_shuttle('\ueaab'),
        far_store('\ueacb'),
        far_store_alt('\ueacc'),
        far_surprise('\uead7'),
        far_sync_alt('\ueadf'),
        far_tablet('\ueae2'),
        far_tablet_alt('\ueae3'),
        far_tablet_android('\ueae4'),
        far_tablet_android_alt('\ueae5'),
        far_table_tennis('\ueae6'),
        far_tablet_rugged('\ueae7'),
        far_tag('\ueaf5'),
        far_tags('\ueaf6'),
        far_th_list('\ueb0b'),
        far_thumbs_down('\ueb0c'),
        far_thumbs_up('\ueb0d'),
        far_tired('\ueb1a'),
        far_tty('\ueb45'),
        far_tv('\ueb48'),
        far_tv_retro('\ueb49'),
        far_umbrella('\ueb4a'),
        far_umbrella_beach('\ueb4b'),
        far_university('\ueb52'),
        far_upload('\ueb56'),
        far_usd_circle('\ueb57'),
        far_usd_square('\ueb58'),
        far_utensils('\ueb78'),
        far_utensils_alt('\ueb79'),
        far_venus_mars('\ueb7f'),
        far_walking('\ueb8e'),
        far_yin_yang('\uebae'),
        /**
         * The names starting with a through d come after the rest because of their higher
         * characters. getIcons therefore returns them last, not sorted by name.
         */
        far_abacus('\uebaf'),
        far_acorn('\uebb0'),
        far_ad('\uebb1'),
        far_address_book('\uebb2'),
        far_address_card('\uebb3'),
        far_alarm_clock('\uebb6'),
        far_analytics('\uebbf'),
        far_apple_alt('\uebcb'),
        far_apple_crate('\uebcc'),
        far_at('\uebff'),
        far_atlas('\uec00'),
        far_atom('\uec01'),
        far_atom_alt('\uec02'),
        far_badge('\uec0a'),
        far_badge_check('\uec0b'),
        far_badge_dollar('\uec0c'),
        far_badge_percent('\uec0d'),
        far_badger_honey('\uec0e'),
        far_balance_scale('\uec0f'),
        far_balance_scale_left('\uec10'),
        far_balance_scale_right('\uec11'),
        far_barcode('\uec14'),
        far_barcode_alt('\uec15'),
        far_barcode_read('\uec16'),
        far_barcode_scan('\uec17'),
        far_bell('\uec28'),
        far_bell_slash('\uec2b'),
        far_bicycle('\uec2e'),
        far_birthday_cake('\uec30'),
        far_bolt('\uec36'),
        far_bomb('\uec37'),
        far_bong('\uec3a'),
        far_book('\uec3b'),
        far_book_heart('\uec3e'),
        far_bow_arrow('\uec44'),
        far_bowling_ball('\uec45'),
        far_box('\uec47'),
        far_box_alt('\uec48'),
        far_box_check('\uec49'),
        far_boxes_alt('\uec4b'),
        far_box_heart('\uec4e'),
        far_box_open('\uec50'),
        far_box_usd('\uec52'),
        far_briefcase('\uec55'),
        far_browser('\uec59'),
        far_brush('\uec5a'),
        far_building('\uec5c'),
        far_bus('\uec62'),
        far_bus_alt('\uec63'),
        far_business_time('\uec64'),
        far_bus_school('\uec65'),
        far_cabinet_filing('\uec66'),
        far_calculator('\uec67'),
        far_calculator_alt('\uec68'),
        far_calendar_alt('\uec6a'),
        far_calendar_check('\uec6b'),
        far_calendar_edit('\uec6c'),
        far_calendar_exclamation('\uec6d'),
        far_calendar_minus('\uec6e'),
        far_calendar_plus('\uec6f'),
        far_calendar_times('\uec70'),
        far_camera('\uec71'),
        far_camera_alt('\uec72'),
        far_camera_retro('\uec73'),
        far_campfire('\uec74'),
        far_car('\uec7a'),
        far_car_alt('\uec7b'),
        far_caret_left('\uec84'),
        far_caret_right('\uec85'),
        far_caret_square_left('\uec87'),
        far_caret_square_right('\uec88'),
        far_caret_square_up('\uec89'),
        far_cart_arrow_down('\uec8e'),
        far_cart_plus('\uec90'),
        far_chevron_circle_down('\uecb4'),
        far_chevron_circle_left('\uecb5'),
        far_chevron_circle_right('\uecb6'),
        far_chevron_circle_up('\uecb7'),
        far_chevron_double_down('\uecb8'),
        far_chevron_double_left('\uecb9'),
        far_chevron_double_right('\uecba'),
        far_chevron_double_up('\uecbb'),
        far_chevron_down('\uecbc'),
        far_chevron_left('\uecbd'),
        far_chevron_right('\uecbe'),
        far_chevron_square_down('\uecbf'),
        far_chevron_square_left('\uecc0'),
        far_chevron_square_right('\uecc1'),
        far_chevron_square_up('\uecc2'),
        far_chevron_up('\uecc3'),
        far_circle_notch('\uecc7'),
        far_city('\uecc8'),
        far_clone('\ueccf'),
        far_cloud('\uecd1'),
        far_cloud_download('\uecd2'),
        far_cloud_download_alt('\uecd3'),
        far_cloud_moon('\uecd4'),
        far_cloud_sun('\uecd5'),
        far_code_merge('\uecdd'),
        far_coffee('\uecde'),
        far_coffee_togo('\uecdf'),
        far_cog('\uece1'),
        far_coins('\uece3'),
        far_comment('\uece5'),
        far_comment_alt('\uece6'),
        far_comment_alt_check('\uece7'),
        far_comment_alt_dollar('\uece8'),
        far_comment_alt_dots('\uece9'),
        far_comment_alt_edit('\uecea'),
        far_comment_alt_exclamation('\ueceb'),
        far_comment_alt_lines('\uecec'),
        far_comment_alt_minus('\ueced'),
        far_comment_alt_smile('\uecf0'),
        far_comment_alt_times('\uecf1'),
        far_comment_check('\uecf2'),
        far_comment_dollar('\uecf3'),
        far_comments_alt_dollar('\uecfc'),
        far_comments_dollar('\uecfd'),
        far_concierge_bell('\ued07'),
        far_conveyor_belt('\ued09'),
        far_conveyor_belt_alt('\ued0a'),
        far_credit_card('\ued12'),
        far_credit_card_blank('\ued13'),
        far_credit_card_front('\ued14'),
        far_cubes('\ued1d'),
        far_database('\ued21');

        /**
         * Static inside the enum, so one typeface object is shared by every constant. It is
         * separate from the outer class's own static fields and starts as null.
         */
        private static ITypeface typeface;
        /**
         * Package-private rather than private, so the outer class's getCharacters can read it
         * directly when building the map.
         */
        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            // Wraps the constant name in braces, so far_dog gives "{far_dog}". This is the same
            // key that getIcon accepts, inside braces.
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            // Returns the exact constant name, which is also the key used in getCharacters and
            // accepted by getIcon, so the names round-trip.
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            // The first call from any constant creates one FontAwesomeRegular, and all later calls
            // from any constant return that same object. The font itself is cached in the outer
            // class's static field, so even separately created instances share one loaded
            // Typeface.
            if (typeface == null) {
                typeface = new FontAwesomeRegular();
            }
            return typeface;
        }
    }
}
