package com.zalnovia.pennote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int centered = 0x7f010001;
        public static final int clipPadding = 0x7f010005;
        public static final int footerColor = 0x7f010006;
        public static final int footerIndicatorHeight = 0x7f010009;
        public static final int footerIndicatorStyle = 0x7f010008;
        public static final int footerIndicatorUnderlinePadding = 0x7f01000a;
        public static final int footerLineHeight = 0x7f010007;
        public static final int footerPadding = 0x7f01000b;
        public static final int linePosition = 0x7f01000c;
        public static final int selectedBold = 0x7f01000d;
        public static final int selectedColor = 0x7f010002;
        public static final int strokeWidth = 0x7f010003;
        public static final int titlePadding = 0x7f01000e;
        public static final int topPadding = 0x7f01000f;
        public static final int unselectedColor = 0x7f010004;
        public static final int vpiTitlePageIndicatorStyle = 0x7f010000;
    }

    public static final class layout {
        public static final int bg_grid_view_item = 0x7f030000;
        public static final int choose_background_dialog = 0x7f030001;
        public static final int choose_color_dialog = 0x7f030002;
        public static final int choose_erase_dialog = 0x7f030003;
        public static final int choose_notebook_item = 0x7f030004;
        public static final int choose_width_sublayout = 0x7f030005;
        public static final int closed_notebook = 0x7f030006;
        public static final int config_dialog = 0x7f030007;
        public static final int efp__empty = 0x7f030008;
        public static final int efp__grid_item = 0x7f030009;
        public static final int efp__list_item = 0x7f03000a;
        public static final int efp__main_activity = 0x7f03000b;
        public static final int fmt_export = 0x7f03000c;
        public static final int fmt_import = 0x7f03000d;
        public static final int gallery_grid = 0x7f03000e;
        public static final int loading = 0x7f03000f;
        public static final int main_layout = 0x7f030010;
        public static final int notepad_layout = 0x7f030011;
        public static final int page_item = 0x7f030012;
        public static final int pager_layout = 0x7f030013;
        public static final int search_dialog_layout = 0x7f030014;
        public static final int search_layout = 0x7f030015;
        public static final int search_text_page = 0x7f030016;
        public static final int voucher_layout = 0x7f030017;
    }

    public static final class xml {
        public static final int voucher = 0x7f040000;
    }

    public static final class style {
        public static final int actionBarButton = 0x7f0a0007;
        public static final int bg_choose_dialog = 0x7f0a0001;
        public static final int bookNumber = 0x7f0a0006;
        public static final int closedNotebook = 0x7f0a0002;
        public static final int commonBackground = 0x7f0a0000;
        public static final int notebookDate = 0x7f0a0004;
        public static final int notebookPageNumber = 0x7f0a0005;
        public static final int notebookTitle = 0x7f0a0003;
        public static final int pages = 0x7f0a0009;
        public static final int roundedButton = 0x7f0a0008;
    }

    public static final class string {
        public static final int action_deselect = 0x7f050004;
        public static final int action_grid = 0x7f050000;
        public static final int action_invert_selection = 0x7f050005;
        public static final int action_list = 0x7f050001;
        public static final int action_select_all = 0x7f050003;
        public static final int app_name = 0x7f050006;
        public static final int back = 0x7f050010;
        public static final int bg_dialog_message = 0x7f05001a;
        public static final int bg_dialog_title = 0x7f050018;
        public static final int book_title = 0x7f050016;
        public static final int btn_lbl_add = 0x7f050012;
        public static final int btn_lbl_add_notebook = 0x7f050011;
        public static final int btn_lbl_delete = 0x7f050013;
        public static final int buy_label = 0x7f05001b;
        public static final int choose_export_file = 0x7f05002c;
        public static final int choose_import_file = 0x7f05002b;
        public static final int choose_notebook = 0x7f050023;
        public static final int choose_notebooks_text = 0x7f050028;
        public static final int choose_picture = 0x7f050007;
        public static final int copy = 0x7f050021;
        public static final int current = 0x7f050022;
        public static final int default_export_name = 0x7f050029;
        public static final int dialog_confirm_book_deletion = 0x7f050014;
        public static final int dialog_confirm_page_deletion = 0x7f050015;
        public static final int dialog_need_rewrite = 0x7f05002d;
        public static final int dlg_title_search = 0x7f05002f;
        public static final int empty_directory = 0x7f050002;
        public static final int empty_result = 0x7f050030;
        public static final int empty_string = 0x7f050032;
        public static final int error = 0x7f050009;
        public static final int error_add_photo = 0x7f05000c;
        public static final int error_empty_file_name = 0x7f05000a;
        public static final int error_model_device = 0x7f05000b;
        public static final int error_mount_sd_card = 0x7f05002a;
        public static final int error_pdf_generate = 0x7f05000d;
        public static final int error_txt_generate = 0x7f05000e;
        public static final int export_title = 0x7f050027;
        public static final int filtration = 0x7f050019;
        public static final int img_grip_desc = 0x7f050017;
        public static final int import_title = 0x7f050026;
        public static final int left_page_hint = 0x7f05001f;
        public static final int new_image_notebooks = 0x7f050024;
        public static final int new_text_notebooks = 0x7f050025;
        public static final int pages = 0x7f050031;
        public static final int payment_information = 0x7f05001d;
        public static final int payment_type_voucher = 0x7f05001e;
        public static final int remove_background = 0x7f050020;
        public static final int search = 0x7f05002e;
        public static final int send = 0x7f05000f;
        public static final int success = 0x7f050008;
        public static final int user_account_information = 0x7f05001c;
    }

    public static final class dimen {
        public static final int default_title_indicator_clip_padding = 0x7f080009;
        public static final int default_title_indicator_footer_indicator_height = 0x7f08000b;
        public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f08000c;
        public static final int default_title_indicator_footer_line_height = 0x7f08000a;
        public static final int default_title_indicator_footer_padding = 0x7f08000d;
        public static final int default_title_indicator_text_size = 0x7f08000e;
        public static final int default_title_indicator_title_padding = 0x7f08000f;
        public static final int default_title_indicator_top_padding = 0x7f080010;
        public static final int max_text_search_width = 0x7f080005;
        public static final int min_text_search_width = 0x7f080004;
        public static final int padding_medium = 0x7f080008;
        public static final int padding_small = 0x7f080007;
        public static final int padding_xsmall = 0x7f080006;
        public static final int pages_view_text_padding = 0x7f080002;
        public static final int text_item_height = 0x7f080003;
        public static final int toolbarHeight = 0x7f080001;
        public static final int topMargin = 0x7f080000;
    }

    public static final class drawable {
        public static final int bck = 0x7f020000;
        public static final int button = 0x7f020001;
        public static final int efp__ic_file = 0x7f020002;
        public static final int efp__ic_folder = 0x7f020003;
        public static final int griprepeat = 0x7f020004;
        public static final int ic_action_import_export = 0x7f020005;
        public static final int ic_action_remove = 0x7f020006;
        public static final int icon = 0x7f020007;
        public static final int icon_choose_paper = 0x7f020008;
        public static final int icon_clear = 0x7f020009;
        public static final int icon_eraser = 0x7f02000a;
        public static final int icon_eraser_active = 0x7f02000b;
        public static final int icon_eraser_inactive = 0x7f02000c;
        public static final int icon_grip = 0x7f02000d;
        public static final int icon_pen = 0x7f02000e;
        public static final int icon_pen_active = 0x7f02000f;
        public static final int icon_pen_inactive = 0x7f020010;
        public static final int icon_redo = 0x7f020011;
        public static final int icon_select = 0x7f020012;
        public static final int icon_select_active = 0x7f020013;
        public static final int icon_select_image = 0x7f020014;
        public static final int icon_select_inactive = 0x7f020015;
        public static final int icon_send = 0x7f020016;
        public static final int icon_settings = 0x7f020017;
        public static final int icon_undo = 0x7f020018;
        public static final int loading = 0x7f020019;
        public static final int nblg_pc_pmain_rev_0 = 0x7f02001a;
        public static final int nbth_ring = 0x7f02001b;
        public static final int notebook = 0x7f02001c;
        public static final int notepad_background = 0x7f02001d;
        public static final int opened_book = 0x7f02001e;
        public static final int opened_book1 = 0x7f02001f;
        public static final int opened_book2 = 0x7f020020;
        public static final int ps_paper = 0x7f020021;
        public static final int shop_cart = 0x7f020022;
        public static final int test = 0x7f020023;
        public static final int titlebckg = 0x7f020024;
        public static final int toolbar = 0x7f020025;
        public static final int wrist_bottom_left = 0x7f020026;
        public static final int wrist_bottom_right = 0x7f020027;
        public static final int wrist_top_left = 0x7f020028;
        public static final int wrist_top_right = 0x7f020029;
    }

    public static final class id {
        public static final int RelativeLayout1 = 0x7f0b002f;
        public static final int bg_image = 0x7f0b0005;
        public static final int bg_image_name = 0x7f0b0006;
        public static final int bg_image_price = 0x7f0b0007;
        public static final int bg_list_view = 0x7f0b0009;
        public static final int books = 0x7f0b0043;
        public static final int books_view = 0x7f0b0042;
        public static final int bottom = 0x7f0b0003;
        public static final int bottom_control_panel = 0x7f0b0055;
        public static final int btn_add_book = 0x7f0b003f;
        public static final int btn_add_page = 0x7f0b0045;
        public static final int btn_copy = 0x7f0b0048;
        public static final int btn_delete = 0x7f0b0047;
        public static final int btn_export = 0x7f0b0039;
        public static final int btn_import = 0x7f0b003b;
        public static final int btn_remove_book = 0x7f0b0040;
        public static final int btn_search = 0x7f0b0049;
        public static final int btn_select_dir = 0x7f0b0037;
        public static final int btn_share = 0x7f0b0046;
        public static final int buttons = 0x7f0b0068;
        public static final int checkbox = 0x7f0b0032;
        public static final int choose_notebooks = 0x7f0b0038;
        public static final int choose_picture_button = 0x7f0b004f;
        public static final int colorCircle = 0x7f0b000c;
        public static final int colorValue = 0x7f0b000b;
        public static final int color_1 = 0x7f0b000d;
        public static final int color_10 = 0x7f0b0016;
        public static final int color_2 = 0x7f0b000e;
        public static final int color_3 = 0x7f0b000f;
        public static final int color_4 = 0x7f0b0010;
        public static final int color_5 = 0x7f0b0011;
        public static final int color_6 = 0x7f0b0012;
        public static final int color_7 = 0x7f0b0013;
        public static final int color_8 = 0x7f0b0014;
        public static final int color_9 = 0x7f0b0015;
        public static final int config_button = 0x7f0b0050;
        public static final int edit_caption = 0x7f0b0025;
        public static final int filename = 0x7f0b0031;
        public static final int filesize = 0x7f0b0033;
        public static final int filterCheckBox = 0x7f0b0028;
        public static final int filterOptionsLayout = 0x7f0b0029;
        public static final int first_line = 0x7f0b0066;
        public static final int flipper = 0x7f0b0044;
        public static final int gridview = 0x7f0b0035;
        public static final int image_notebook = 0x7f0b001f;
        public static final int image_opened_notebook1 = 0x7f0b0021;
        public static final int image_opened_notebook2 = 0x7f0b0022;
        public static final int images_draw_area = 0x7f0b0053;
        public static final int layout_opened_notebook = 0x7f0b0020;
        public static final int lbl_caption = 0x7f0b0024;
        public static final int lbl_date = 0x7f0b0026;
        public static final int lbl_hint = 0x7f0b0027;
        public static final int leftBottom = 0x7f0b002c;
        public static final int leftTop = 0x7f0b002a;
        public static final int listview = 0x7f0b0034;
        public static final int none = 0x7f0b0000;
        public static final int notebooks_layout = 0x7f0b003a;
        public static final int notepad_bottom_buttons_layout = 0x7f0b0058;
        public static final int notepad_clear_all_btn = 0x7f0b005c;
        public static final int notepad_cut_btn = 0x7f0b005b;
        public static final int notepad_draw_area_parent = 0x7f0b0052;
        public static final int notepad_eraser_btn = 0x7f0b005a;
        public static final int notepad_grip_img = 0x7f0b0056;
        public static final int notepad_grip_img_top = 0x7f0b004b;
        public static final int notepad_page = 0x7f0b0051;
        public static final int notepad_page_number = 0x7f0b005d;
        public static final int notepad_pages = 0x7f0b004a;
        public static final int notepad_pen_btn = 0x7f0b0059;
        public static final int notepad_prev_button = 0x7f0b0057;
        public static final int notepad_remove_bckg = 0x7f0b0008;
        public static final int page_counter = 0x7f0b0041;
        public static final int page_paper = 0x7f0b005e;
        public static final int pager = 0x7f0b0060;
        public static final int path_edit_text = 0x7f0b0036;
        public static final int picture_grid = 0x7f0b003c;
        public static final int preview_text = 0x7f0b0023;
        public static final int progres = 0x7f0b003d;
        public static final int redo_button = 0x7f0b004e;
        public static final int rightBottom = 0x7f0b002d;
        public static final int rightTop = 0x7f0b002b;
        public static final int root_linear = 0x7f0b003e;
        public static final int saturation = 0x7f0b000a;
        public static final int search_edit = 0x7f0b0061;
        public static final int search_layout = 0x7f0b004c;
        public static final int search_next_btn = 0x7f0b0065;
        public static final int search_prev_btn = 0x7f0b0064;
        public static final int search_result_empty = 0x7f0b0062;
        public static final int search_result_list = 0x7f0b0063;
        public static final int second_line = 0x7f0b0067;
        public static final int textView1 = 0x7f0b002e;
        public static final int text_draw_area = 0x7f0b0054;
        public static final int thumbnail = 0x7f0b0030;
        public static final int titles = 0x7f0b005f;
        public static final int top = 0x7f0b0004;
        public static final int triangle = 0x7f0b0001;
        public static final int underline = 0x7f0b0002;
        public static final int undo_button = 0x7f0b004d;
        public static final int voucher_cancel_btn = 0x7f0b006a;
        public static final int voucher_purchase_btn = 0x7f0b0069;
        public static final int width_value = 0x7f0b0017;
        public static final int width_value_1_btn = 0x7f0b0019;
        public static final int width_value_2_btn = 0x7f0b001a;
        public static final int width_value_3_btn = 0x7f0b001b;
        public static final int width_value_4_btn = 0x7f0b001c;
        public static final int width_value_cancel_btn = 0x7f0b001e;
        public static final int width_value_ok_btn = 0x7f0b001d;
        public static final int width_value_seek_bar = 0x7f0b0018;
    }

    public static final class integer {
        public static final int default_title_indicator_footer_indicator_style = 0x7f090008;
        public static final int default_title_indicator_line_position = 0x7f090009;
        public static final int tool_width_default_erase = 0x7f090003;
        public static final int tool_width_default_pen = 0x7f090002;
        public static final int tool_width_max = 0x7f090001;
        public static final int tool_width_min = 0x7f090000;
        public static final int tool_width_value_1 = 0x7f090004;
        public static final int tool_width_value_2 = 0x7f090005;
        public static final int tool_width_value_3 = 0x7f090006;
        public static final int tool_width_value_4 = 0x7f090007;
    }

    public static final class color {
        public static final int black = 0x7f07000d;
        public static final int button_text = 0x7f07001c;
        public static final int default_title_indicator_footer_color = 0x7f070019;
        public static final int default_title_indicator_selected_color = 0x7f07001a;
        public static final int default_title_indicator_text_color = 0x7f07001b;
        public static final int edit_text_bg = 0x7f07000f;
        public static final int highlight_color = 0x7f070010;
        public static final int page_number = 0x7f07000a;
        public static final int pages = 0x7f07000b;
        public static final int pages_shadown = 0x7f07000c;
        public static final int paint_color_1 = 0x7f070000;
        public static final int paint_color_10 = 0x7f070009;
        public static final int paint_color_2 = 0x7f070001;
        public static final int paint_color_3 = 0x7f070002;
        public static final int paint_color_4 = 0x7f070003;
        public static final int paint_color_5 = 0x7f070004;
        public static final int paint_color_6 = 0x7f070005;
        public static final int paint_color_7 = 0x7f070006;
        public static final int paint_color_8 = 0x7f070007;
        public static final int paint_color_9 = 0x7f070008;
        public static final int selected_page_preview_text = 0x7f07000e;
        public static final int vpi__background_holo_dark = 0x7f070011;
        public static final int vpi__background_holo_light = 0x7f070012;
        public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f070015;
        public static final int vpi__bright_foreground_disabled_holo_light = 0x7f070016;
        public static final int vpi__bright_foreground_holo_dark = 0x7f070013;
        public static final int vpi__bright_foreground_holo_light = 0x7f070014;
        public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f070017;
        public static final int vpi__bright_foreground_inverse_holo_light = 0x7f070018;
    }

    public static final class bool {
        public static final int default_title_indicator_selected_bold = 0x7f0c0000;
    }

    public static final class array {
        public static final int choose_picture_items = 0x7f060001;
        public static final int payment_type_options = 0x7f060002;
        public static final int payment_type_values = 0x7f060003;
        public static final int size_units = 0x7f060000;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a ViewPagerIndicator.
         * @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
         */
        public static final int[] ViewPagerIndicator = {
                0x7f010000
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#textSize}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         *  @attr android:textSize
         */
        public static final int TitlePageIndicator_android_textSize = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#textColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         *  @attr android:textColor
         */
        public static final int TitlePageIndicator_android_textColor = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#background}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr android:background
         */
        public static final int TitlePageIndicator_android_background = 2;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#selectedColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_selectedColor
         */
        public static final int TitlePageIndicator_selectedColor = 3;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#clipPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_clipPadding
         */
        public static final int TitlePageIndicator_clipPadding = 4;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerColor
         */
        public static final int TitlePageIndicator_footerColor = 5;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerLineHeight}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerLineHeight
         */
        public static final int TitlePageIndicator_footerLineHeight = 6;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerIndicatorStyle}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerIndicatorStyle
         */
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerIndicatorHeight}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerIndicatorHeight
         */
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerIndicatorUnderlinePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerIndicatorUnderlinePadding
         */
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#footerPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_footerPadding
         */
        public static final int TitlePageIndicator_footerPadding = 10;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#linePosition}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_linePosition
         */
        public static final int TitlePageIndicator_linePosition = 11;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#selectedBold}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_selectedBold
         */
        public static final int TitlePageIndicator_selectedBold = 12;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#titlePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_titlePadding
         */
        public static final int TitlePageIndicator_titlePadding = 13;
        /**
         * <p>This symbol is the offset where the {@link com.zalnovia.pennote.R.attr#topPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         * @attr ref com.zalnovia.pennote.R.styleable#TitlePageIndicator_topPadding
         */
        public static final int TitlePageIndicator_topPadding = 14;
        /**
         * Attributes that can be used with a TitlePageIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TitlePageIndicator_android_textSize android:textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_android_textColor android:textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_android_background android:background}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_selectedColor com.zalnovia.pennote:selectedColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_clipPadding com.zalnovia.pennote:clipPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerColor com.zalnovia.pennote:footerColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerLineHeight com.zalnovia.pennote:footerLineHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorStyle com.zalnovia.pennote:footerIndicatorStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorHeight com.zalnovia.pennote:footerIndicatorHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorUnderlinePadding com.zalnovia.pennote:footerIndicatorUnderlinePadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerPadding com.zalnovia.pennote:footerPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_linePosition com.zalnovia.pennote:linePosition}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_selectedBold com.zalnovia.pennote:selectedBold}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_titlePadding com.zalnovia.pennote:titlePadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_topPadding com.zalnovia.pennote:topPadding}</code></td><td></td></tr>
         * </table>
         * @see #TitlePageIndicator_android_textSize
         * @see #TitlePageIndicator_android_textColor
         * @see #TitlePageIndicator_android_background
         * @see #TitlePageIndicator_selectedColor
         * @see #TitlePageIndicator_clipPadding
         * @see #TitlePageIndicator_footerColor
         * @see #TitlePageIndicator_footerLineHeight
         * @see #TitlePageIndicator_footerIndicatorStyle
         * @see #TitlePageIndicator_footerIndicatorHeight
         * @see #TitlePageIndicator_footerIndicatorUnderlinePadding
         * @see #TitlePageIndicator_footerPadding
         * @see #TitlePageIndicator_linePosition
         * @see #TitlePageIndicator_selectedBold
         * @see #TitlePageIndicator_titlePadding
         * @see #TitlePageIndicator_topPadding
         */
        public static final int[] TitlePageIndicator = {
                0x01010095, 0x01010098, 0x010100d4,
                0x7f010002, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f
        };
    }
}
