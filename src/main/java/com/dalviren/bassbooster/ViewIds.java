/*
 * Republishes resource ids from the generated R.id class as static final int fields with the same
 * names, so code can write ViewIds.name wherever R.id.name would go. There is no logic and no
 * mutable state: each field is assigned once when the class loads and always equals its R.id
 * counterpart. Because every field names an R.id member, removing or renaming an id resource stops
 * this class from compiling until the matching field is changed too.
 */
package com.dalviren.bassbooster;

/**
 * The class is final and has only static fields, so an instance made through the implicit
 * constructor would hold no state.
 */
public final class ViewIds {

    /**
     * When the R.id fields are compile-time constants, each field here is one as well and can
     * label a switch case; when they are not, only if/else comparisons can use these fields.
     */
    public static final int accelerate = R.id.accelerate;
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * The accessibility_custom_action run has 32 fields, with suffixes 0 through 31.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    /**
     * The fields are ordered as strings, so suffixes 10 through 19 come before 2. Code that picks
     * one by number must map each number to its field explicitly rather than rely on declaration
     * order.
     */
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * Fields that share a prefix, such as action_bar, are separate resources with their own
     * values. Nothing here guarantees that one can be derived from another by arithmetic.
     */
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;

    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int add = R.id.add;
    public static final int alertTitle = R.id.alertTitle;
    public static final int aligned = R.id.aligned;

    /**
     * Short names such as all, always or never are resource ids typed as plain int. The compiler
     * accepts them wherever an int is expected, so passing one where a flag or mode constant
     * belongs is not caught.
     */
    public static final int all = R.id.all;
    public static final int always = R.id.always;
    public static final int animateToEnd = R.id.animateToEnd;
    public static final int animateToStart = R.id.animateToStart;
    public static final int asConfigured = R.id.asConfigured;
    public static final int async = R.id.async;
    public static final int autoComplete = R.id.autoComplete;
    public static final int autoCompleteToEnd = R.id.autoCompleteToEnd;
    public static final int autoCompleteToStart = R.id.autoCompleteToStart;
    public static final int barrier = R.id.barrier;

    public static final int baseline = R.id.baseline;
    public static final int beginOnFirstDraw = R.id.beginOnFirstDraw;
    public static final int beginning = R.id.beginning;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int bounce = R.id.bounce;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    public static final int buttonPanel = R.id.buttonPanel;

    public static final int cache_measures = R.id.cache_measures;
    /**
     * Each distinct name has its own R.id entry, so center, center_horizontal and center_vertical
     * hold three different values, and a check against one will not match the others.
     */
    public static final int center = R.id.center;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chain = R.id.chain;
    public static final int chains = R.id.chains;
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chronometer = R.id.chronometer;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_vertical = R.id.clip_vertical;

    public static final int collapseActionView = R.id.collapseActionView;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int cos = R.id.cos;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;


    public static final int decelerate = R.id.decelerate;
    public static final int decelerateAndComplete = R.id.decelerateAndComplete;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int deltaRelative = R.id.deltaRelative;
    public static final int dependency_ordering = R.id.dependency_ordering;
    public static final int dimensions = R.id.dimensions;

    public static final int direct = R.id.direct;
    public static final int disableHome = R.id.disableHome;
    public static final int disablePostScroll = R.id.disablePostScroll;
    public static final int disableScroll = R.id.disableScroll;

    public static final int dragDown = R.id.dragDown;

    public static final int dragEnd = R.id.dragEnd;

    public static final int dragLeft = R.id.dragLeft;

    public static final int dragRight = R.id.dragRight;

    public static final int dragStart = R.id.dragStart;

    public static final int dragUp = R.id.dragUp;

    public static final int easeIn = R.id.easeIn;
    public static final int easeInOut = R.id.easeInOut;
    public static final int easeOut = R.id.easeOut;
    public static final int edit_query = R.id.edit_query;
    public static final int end = R.id.end;

    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;

    public static final int flip = R.id.flip;

    public static final int forever = R.id.forever;

    /**
     * Names ending in _tag, like this one, and the tag_ fields further down are still resource
     * ids, the kind of key View.setTag(int, Object) accepts.
     */
    public static final int fragment_container_view_tag = R.id.fragment_container_view_tag;
    public static final int gone = R.id.gone;
    public static final int graph_wrap = R.id.graph_wrap;
    public static final int group_divider = R.id.group_divider;
    public static final int grouping = R.id.grouping;
    public static final int groups = R.id.groups;
    /**
     * This is the app's own R.id.home, not android.R.id.home. The two are separate resources, so
     * comparing the platform's home menu item id with this field does not match.
     */
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int honorRequest = R.id.honorRequest;
    public static final int icon = R.id.icon;
    public static final int icon_frame = R.id.icon_frame;
    public static final int icon_group = R.id.icon_group;
    public static final int ifRoom = R.id.ifRoom;
    public static final int ignore = R.id.ignore;

    public static final int ignoreRequest = R.id.ignoreRequest;
    public static final int image = R.id.image;
    public static final int info = R.id.info;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int jumpToEnd = R.id.jumpToEnd;
    public static final int jumpToStart = R.id.jumpToStart;
    public static final int layout = R.id.layout;
    /**
     * left, right, start and end are four separate ids; nothing here maps start to left or end to
     * right by layout direction.
     */
    public static final int left = R.id.left;
    public static final int left_column = R.id.left_column;
    public static final int linear = R.id.linear;

    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int main_layout = R.id.main_layout;
    public static final int middle = R.id.middle;
    public static final int motion_base = R.id.motion_base;

    public static final int multiply = R.id.multiply;
    public static final int never = R.id.never;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    /**
     * off and on are two ids, not boolean values, so a check against one says nothing about the
     * other.
     */
    public static final int off = R.id.off;
    public static final int on = R.id.on;

    public static final int packed = R.id.packed;

    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;

    public static final int parentRelative = R.id.parentRelative;

    public static final int path = R.id.path;

    public static final int pathRelative = R.id.pathRelative;

    public static final int percent = R.id.percent;
    public static final int position = R.id.position;
    public static final int postLayout = R.id.postLayout;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int ratio = R.id.ratio;
    public static final int rectangles = R.id.rectangles;
    /**
     * recycler_view here and recyclerView near the end are different resources despite their
     * similar names, so each lookup must use the field its own resource declares.
     */
    public static final int recycler_view = R.id.recycler_view;

    public static final int reverseSawtooth = R.id.reverseSawtooth;
    public static final int right = R.id.right;

    public static final int right_icon = R.id.right_icon;

    public static final int right_side = R.id.right_side;

    public static final int sawtooth = R.id.sawtooth;

    public static final int screen = R.id.screen;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;

    public static final int scrollView = R.id.scrollView;

    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int shortcut = R.id.shortcut;
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;

    public static final int showTitle = R.id.showTitle;
    public static final int sin = R.id.sin;
    public static final int spacer = R.id.spacer;
    public static final int spline = R.id.spline;
    public static final int split_action_bar = R.id.split_action_bar;

    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int square = R.id.square;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int startHorizontal = R.id.startHorizontal;
    public static final int startVertical = R.id.startVertical;
    public static final int staticLayout = R.id.staticLayout;
    public static final int staticPostLayout = R.id.staticPostLayout;

    public static final int stop = R.id.stop;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;

    public static final int tabMode = R.id.tabMode;

    /**
     * The blank lines between these tag_ fields are spacing only and mark no grouping.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;

    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;

    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;

    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;

    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;

    public static final int tag_transition_group = R.id.tag_transition_group;

    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;

    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    /**
     * text, text2 and, further down, textView2 are three unrelated ids; a numeral in a name does
     * not mark a sibling slot.
     */
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int toggle = R.id.toggle;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int transitionToEnd = R.id.transitionToEnd;
    public static final int transitionToStart = R.id.transitionToStart;
    public static final int triangle = R.id.triangle;

    /**
     * checked and unchecked are separate ids, so testing a view against one implies nothing about
     * the other.
     */
    public static final int unchecked = R.id.unchecked;

    public static final int uniform = R.id.uniform;
    public static final int up = R.id.up;
    public static final int useLogo = R.id.useLogo;
    public static final int visible = R.id.visible;
    public static final int visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
    public static final int withText = R.id.withText;

    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;

    /**
     * Field names copy the R.id names exactly, upper case included, because each initializer must
     * refer to the existing R.id member of that name.
     */
    public static final int FUNCTION = R.id.FUNCTION;
    public static final int META = R.id.META;
    public static final int NO_DEBUG = R.id.NO_DEBUG;
    public static final int SHIFT = R.id.SHIFT;
    public static final int SHOW_ALL = R.id.SHOW_ALL;
    public static final int SHOW_PATH = R.id.SHOW_PATH;
    public static final int SHOW_PROGRESS = R.id.SHOW_PROGRESS;
    public static final int SYM = R.id.SYM;
    public static final int ALT = R.id.ALT;
    public static final int CTRL = R.id.CTRL;
    /**
     * From here to the end, the fields are not in alphabetical order. A name must be searched for
     * rather than found by position, and a new field can go anywhere without changing any value.
     */
    public static final int adView = R.id.adView;
    public static final int associationsRadioGroup = R.id.associationsRadioGroup;
    public static final int bbBottomSpace = R.id.bbBottomSpace;
    public static final int bbButton = R.id.bbButton;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int buttonCancel = R.id.buttonCancel;
    public static final int buttonNoPreset = R.id.buttonNoPreset;
    public static final int checkbox_compatibility = R.id.checkbox_compatibility;
    public static final int checkbox_control_eq = R.id.checkbox_control_eq;
    public static final int checkbox_control_fx = R.id.checkbox_control_fx;
    public static final int checkbox_control_vol = R.id.checkbox_control_vol;
    public static final int controlFX = R.id.controlFX;
    public static final int controlVO = R.id.controlVO;
    public static final int demoOnlyBanner = R.id.demoOnlyBanner;
    public static final int dialogCheckbox = R.id.dialogCheckbox;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialog_button = R.id.dialog_button;
    public static final int doneButton = R.id.doneButton;
    public static final int eqBottomSpace = R.id.eqBottomSpace;
    public static final int eqButton = R.id.eqButton;
    public static final int equalizerGraph = R.id.equalizerGraph;
    public static final int graph = R.id.graph;
    public static final int groupCurrentMusic = R.id.groupCurrentMusic;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    /**
     * The menu_ fields, like all others, are bare ints; this class does not tie any of them to a
     * menu or a layout.
     */
    public static final int menu_import_v3_associations = R.id.menu_import_v3_associations;
    public static final int menu_import_v3_custom_presets = R.id.menu_import_v3_custom_presets;
    public static final int menu_manage_presets = R.id.menu_manage_presets;
    public static final int menu_quit = R.id.menu_quit;
    public static final int menu_reset_settings = R.id.menu_reset_settings;
    public static final int menu_restore_builtin_presets = R.id.menu_restore_builtin_presets;
    public static final int menu_save_to_custom = R.id.menu_save_to_custom;
    public static final int menu_settings = R.id.menu_settings;
    public static final int menu_shortcut_config = R.id.menu_shortcut_config;
    public static final int menu_tasker_plugin = R.id.menu_tasker_plugin;
    public static final int message = R.id.message;
    public static final int restoreSlotSpinner = R.id.restoreSlotSpinner;
    public static final int restoreSlotTitle = R.id.restoreSlotTitle;
    public static final int reverbBottomSpace = R.id.reverbBottomSpace;
    public static final int reverbButton = R.id.reverbButton;
    public static final int reverbSeekBar = R.id.reverbSeekBar;
    public static final int saveAsDefaultForTextView = R.id.saveAsDefaultForTextView;
    /**
     * seekbar and seekbar_value differ only by a suffix but are distinct ids, as are seekbar and
     * the three named seek bars nearby.
     */
    public static final int seekbar = R.id.seekbar;
    public static final int seekbar_value = R.id.seekbar_value;
    public static final int selectPresetButton = R.id.selectPresetButton;
    public static final int selectedPresetTextView = R.id.selectedPresetTextView;
    public static final int settings = R.id.settings;
    public static final int spinner = R.id.spinner;
    public static final int strengthSeekBar = R.id.strengthSeekBar;
    public static final int switchWidget = R.id.switchWidget;
    public static final int textView2 = R.id.textView2;
    public static final int textviewCurrentMusicLine1 = R.id.textviewCurrentMusicLine1;
    public static final int textviewCurrentMusicLine2 = R.id.textviewCurrentMusicLine2;
    public static final int toolbar = R.id.toolbar;
    public static final int virtualizerBottomSpace = R.id.virtualizerBottomSpace;
    public static final int virtualizerButton = R.id.virtualizerButton;
    public static final int virtualizerSeekBar = R.id.virtualizerSeekBar;
    /**
     * recyclerView separates action_preset_create from action_preset_delete and
     * action_preset_overwrite. The three are independent ids, and their order here does not group
     * them.
     */
    public static final int action_preset_create = R.id.action_preset_create;
    public static final int recyclerView = R.id.recyclerView;
    public static final int action_preset_delete = R.id.action_preset_delete;
    public static final int action_preset_overwrite = R.id.action_preset_overwrite;
    public static final int item_preset_layout = R.id.item_preset_layout;
    public static final int presetNameTextEdit = R.id.presetNameTextEdit;
    public static final int preset_name = R.id.preset_name;
    public static final int preset_preview = R.id.preset_preview;
    public static final int presetTrigger = R.id.presetTrigger;
    public static final int recyclerview_audioapps = R.id.recyclerview_audioapps;
    /**
     * The five fields from thisAlbum to thisTitle are distinct ids with no fixed numeric order
     * among them.
     */
    public static final int thisAlbum = R.id.thisAlbum;
    public static final int thisArtist = R.id.thisArtist;
    public static final int thisGenre = R.id.thisGenre;
    public static final int thisNothing = R.id.thisNothing;
    public static final int thisTitle = R.id.thisTitle;
    public static final int textview_audioapps_empty = R.id.textview_audioapps_empty;
    public static final int button_show_recommended_apps = R.id.button_show_recommended_apps;
    public static final int button_sound_settings = R.id.button_sound_settings;
    public static final int button_close = R.id.button_close;
    public static final int layout_view_audioapp = R.id.layout_view_audioapp;
    public static final int view_audioapp_icon = R.id.view_audioapp_icon;
    public static final int view_audioapp_name = R.id.view_audioapp_name;
    public static final int view_audioapp_state = R.id.view_audioapp_state;
    /**
     * button_save and button_close_dialog are not the same as button_close or buttonCancel; each
     * name has its own id.
     */
    public static final int button_save = R.id.button_save;
    public static final int button_conflict_apps = R.id.button_conflict_apps;
    public static final int button_musicfx_options = R.id.button_musicfx_options;
    public static final int button_close_dialog = R.id.button_close_dialog;
    public static final int textview_conflict_apps = R.id.textview_conflict_apps;
    public static final int textview_compatibility = R.id.textview_compatibility;
    public static final int textview_musicfx_instructions_jellybean = R.id.textview_musicfx_instructions_jellybean;
    public static final int textview_musicfx_instructions_lollipop = R.id.textview_musicfx_instructions_lollipop;
    public static final int button_show_musicfx_help = R.id.button_show_musicfx_help;
    /**
     * This is the last field. An id added to the resources has no field here until one is written
     * for it, though R.id still exposes it directly.
     */
    public static final int textview_musicfx_warning = R.id.textview_musicfx_warning;

}
