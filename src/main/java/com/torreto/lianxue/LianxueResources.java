/*
 * Holds int constants and three int arrays, grouped into nested final classes, one class per kind
 * of identifier; it has no methods and no instance state, and nothing in it changes at run time.
 * Callers read the values as static fields such as LianxueResources.ViewIds.title. Every int field
 * is a compile-time constant, so Java inlines its value into each class that reads it, and a
 * changed value reaches a caller only when that caller is recompiled. The value ranges of the
 * groups do not overlap, except that StyleableIds arrays repeat AttrIds values and pair them with
 * index constants.
 */
package com.torreto.lianxue;

/**
 * Serves only as a namespace: it declares no fields of its own, so every value is reached through
 * one of the nested groups, and a caller must name the group as well as the field.
 */
public final class LianxueResources {
    /**
     * Three values, 2130968576 to 2130968578, one apart in the order the names are declared.
     */
    public static final class AnimIds{
        public static final int pie_chart = 2130968576;
        public static final int pophidden_anim = 2130968577;
        public static final int popshow_anim = 2130968578;
    }
    /**
     * Twenty-one values run without a gap from 2130771968 (canSet) to 2130771988 (clickToClose),
     * but not in the alphabetical order of these lines; the numbering follows the three
     * StyleableIds arrays instead. canSet through starFill take 2130771968 to 2130771973,
     * roundColor through style take 2130771974 to 2130771981, and drag_edge through clickToClose
     * take 2130771982 to 2130771988. Each value here appears in exactly one of those arrays, six
     * plus eight plus seven making all twenty-one, so a value added or renumbered here needs the
     * matching array element and index constant changed for lookups to agree.
     */
    public static final class AttrIds{
        public static final int bottomEdgeSwipeOffset = 2130771986;
        /**
         * The lowest value in the group, 2130771968, and element 0 of StyleableIds.RatingBar,
         * which is why StyleableIds.RatingBar_canSet is 0.
         */
        public static final int canSet = 2130771968;
        public static final int clickToClose = 2130771988;
        /**
         * Opens the run used by StyleableIds.SwipeLayout at index 0; the four edge offsets follow
         * by value as left 2130771983, right 2130771984, top 2130771985 and bottom 2130771986, an
         * order that differs from the one in which they are listed here.
         */
        public static final int drag_edge = 2130771982;
        public static final int leftEdgeSwipeOffset = 2130771983;
        /**
         * 2130771979 is element 5 of StyleableIds.RoundProgressBar, matching RoundProgressBar_max
         * = 5; by value it falls between textSize (2130771978) and textIsDisplayable (2130771980),
         * even though the names are sorted differently.
         */
        public static final int max = 2130771979;
        public static final int rightEdgeSwipeOffset = 2130771984;
        public static final int roundColor = 2130771974;
        public static final int roundProgressColor = 2130771975;
        public static final int roundWidth = 2130771976;
        public static final int show_mode = 2130771987;
        public static final int starCount = 2130771971;
        public static final int starDistance = 2130771969;
        public static final int starEmpty = 2130771972;
        public static final int starFill = 2130771973;
        public static final int starSize = 2130771970;
        /**
         * 2130771981 is the last element, index 7, of StyleableIds.RoundProgressBar, so
         * RoundProgressBar_style = 7 is the largest valid index into that array.
         */
        public static final int style = 2130771981;
        public static final int textColor = 2130771977;
        public static final int textIsDisplayable = 2130771980;
        public static final int textSize = 2130771978;
        public static final int topEdgeSwipeOffset = 2130771985;
    }
    
    /**
     * Nineteen values rise by one from all_blue at 2131165184 to wrong_red at 2131165202, in the
     * alphabetical order of the names, so each value is 2131165184 plus the entry's position
     * counted from zero; grey, the eleventh entry, holds 2131165184 + 10 = 2131165194.
     */
    public static final class ColorIds{
        public static final int all_blue = 2131165184;
        public static final int chart_yellow = 2131165185;
        public static final int colorAccent = 2131165186;
        public static final int colorPrimary = 2131165187;
        public static final int colorPrimaryDark = 2131165188;
        public static final int dark_general = 2131165189;
        public static final int deep_blue = 2131165190;
        public static final int deep_grey = 2131165191;
        public static final int deep_yellow = 2131165192;
        public static final int general_bg = 2131165193;
        public static final int grey = 2131165194;
        public static final int light_blue = 2131165195;
        public static final int light_grey = 2131165196;
        public static final int little_grey = 2131165197;
        public static final int main_activity_tab_text = 2131165198;
        public static final int main_grey = 2131165199;
        public static final int red_general = 2131165200;
        public static final int white = 2131165201;
        public static final int wrong_red = 2131165202;
    }
    
    /**
     * Four values, 2131099648 to 2131099651, one apart in the order the names are declared.
     */
    public static final class DimenIds{
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int titlebar_layout_height = 2131099650;
        public static final int titlebar_title_textSize = 2131099651;
    }
    
    /**
     * The largest group: values rise by one from add_icon at 2130837504 to xuexirenwu_icon at
     * 2130837652 in the alphabetical order of the names, so an entry's value is 2130837504 plus
     * its position counted from zero; adding a name mid-list without renumbering its neighbours
     * ends that pattern.
     */
    public static final class DrawableIds{
    	public static final int add_icon = 2130837504;
        public static final int addlesson = 2130837505;
        public static final int app_logo = 2130837506;
        public static final int avatar_loading = 2130837507;
        public static final int backarrow = 2130837508;
        public static final int backarrow_dark = 2130837509;
        public static final int button_circle_red = 2130837510;
        public static final int button_round_grey = 2130837511;
        public static final int button_round_red = 2130837512;
        public static final int button_round_white = 2130837513;
        public static final int button_roundshape_white = 2130837514;
        /**
         * The same name is declared in ViewIds with 2131361827; only the enclosing class tells the
         * two apart.
         */
        public static final int captcha_icon = 2130837515;
        public static final int centertoast_icon = 2130837516;
        public static final int circle_blue = 2130837517;
        public static final int circle_blueline = 2130837518;
        public static final int circle_redline = 2130837519;
        public static final int circle_white = 2130837520;
        public static final int circle_wrongred = 2130837521;
        public static final int clock_icon = 2130837522;
        public static final int column_del = 2130837523;
        public static final int custom_progress_bar = 2130837524;
        public static final int delete_icon = 2130837525;
        public static final int downarrow = 2130837526;
        public static final int dustbin = 2130837527;
        public static final int example_ranking = 2130837528;
        public static final int example_trail = 2130837529;
        public static final int favor_icon = 2130837530;
        public static final int first_page_tab = 2130837531;
        public static final int friends = 2130837532;
        public static final int gamecup_onestar = 2130837533;
        public static final int gamecup_threestar = 2130837534;
        public static final int gamecup_twostar = 2130837535;
        public static final int gamecup_zerostar = 2130837536;
        public static final int gameitem_btnbg = 2130837537;
        public static final int gameitem_default = 2130837538;
        public static final int guanka_bookbg = 2130837539;
        public static final int guanka_doublestars = 2130837540;
        public static final int guanka_headline = 2130837541;
        public static final int guanka_lock = 2130837542;
        public static final int guanka_nostars = 2130837543;
        public static final int guanka_oneblestars = 2130837544;
        public static final int guanka_tristars = 2130837545;
        public static final int guankaresult_bg = 2130837546;
        public static final int guankaresult_star_one = 2130837547;
        public static final int guankaresult_star_three = 2130837548;
        public static final int guankaresult_star_two = 2130837549;
        public static final int guankaresult_star_zero = 2130837550;
        /**
         * guide1, guide2 and guide3 hold the adjacent values 2130837551, 2130837552 and
         * 2130837553.
         */
        public static final int guide1 = 2130837551;
        public static final int guide2 = 2130837552;
        public static final int guide3 = 2130837553;
        public static final int guide_skip = 2130837554;
        public static final int guidebtn = 2130837555;
        public static final int guidepoint_grey = 2130837556;
        public static final int guidepoint_white = 2130837557;
        public static final int guiji_icon = 2130837558;
        public static final int h_line = 2130837559;
        public static final int hwlist_innerbg = 2130837560;
        public static final int ic_launcher = 2130837561;
        public static final int intelligenc_eanalysis_tab = 2130837562;
        public static final int kongjian = 2130837563;
        public static final int lefttab_red = 2130837564;
        public static final int lesson_fin = 2130837565;
        public static final int lesson_notfin = 2130837566;
        public static final int lian_school_tab = 2130837567;
        public static final int light = 2130837568;
        /**
         * loading_0 to loading_7 hold eight consecutive values, 2130837569 to 2130837576, so
         * loading_0 + 3 equals loading_3 (2130837572); that arithmetic holds only while the eight
         * stay adjacent and in this order.
         */
        public static final int loading_0 = 2130837569;
        public static final int loading_1 = 2130837570;
        public static final int loading_2 = 2130837571;
        public static final int loading_3 = 2130837572;
        public static final int loading_4 = 2130837573;
        public static final int loading_5 = 2130837574;
        public static final int loading_6 = 2130837575;
        public static final int loading_7 = 2130837576;
        public static final int login_bg = 2130837577;
        public static final int login_btnbg = 2130837578;
        public static final int login_line = 2130837579;
        public static final int login_line_3 = 2130837580;
        public static final int login_line_r = 2130837581;
        public static final int login_pass = 2130837582;
        public static final int login_user = 2130837583;
        public static final int logo_d = 2130837584;
        public static final int longprogressbar_color = 2130837585;
        public static final int me_tab = 2130837586;
        public static final int missionmain_itembg = 2130837587;
        public static final int mistakes_icon = 2130837588;
        public static final int msg_bell_icon = 2130837589;
        public static final int msg_horn_icon = 2130837590;
        public static final int msg_mail_icon = 2130837591;
        public static final int new_area_tab = 2130837592;
        public static final int newdis_griditembg = 2130837593;
        public static final int newdistricts_head = 2130837594;
        public static final int news_new_icon = 2130837595;
        public static final int next_arrow = 2130837596;
        public static final int no = 2130837597;
        public static final int nodata_icon = 2130837598;
        public static final int nofavor_icon = 2130837599;
        public static final int olreadshare_markicon = 2130837600;
        public static final int page_indicator = 2130837601;
        public static final int page_indicator_focused = 2130837602;
        public static final int paihang_icon = 2130837603;
        public static final int phoneno_icon = 2130837604;
        public static final int pre_arrow = 2130837605;
        public static final int public_progress_light = 2130837606;
        public static final int public_toast_black = 2130837607;
        public static final int pull_to_refresh_arrow = 2130837608;
        public static final int push_logo = 2130837609;
        public static final int qq = 2130837610;
        public static final int rank_all_red = 2130837611;
        public static final int rank_all_white = 2130837612;
        public static final int rank_headbg = 2130837613;
        public static final int rank_week_red = 2130837614;
        public static final int rank_week_white = 2130837615;
        public static final int ranking = 2130837616;
        public static final int ranking_2 = 2130837617;
        public static final int ranking_3 = 2130837618;
        public static final int redcircle = 2130837619;
        public static final int rightarrow = 2130837620;
        public static final int righttab_white = 2130837621;
        public static final int roundbg_blue = 2130837622;
        public static final int roundbtn_grey = 2130837623;
        public static final int roundbtn_redline = 2130837624;
        public static final int scrollbarstyle = 2130837625;
        public static final int share = 2130837626;
        public static final int shezhi_icon = 2130837627;
        public static final int shoucang_icon = 2130837628;
        public static final int skip = 2130837629;
        public static final int star = 2130837630;
        public static final int starbar_empty = 2130837631;
        public static final int starbar_full = 2130837632;
        public static final int tabicon_lianxue_grey = 2130837633;
        public static final int tabicon_lianxue_red = 2130837634;
        public static final int tabicon_shouye_grey = 2130837635;
        public static final int tabicon_shouye_red = 2130837636;
        public static final int tabicon_wo_grey = 2130837637;
        public static final int tabicon_wo_red = 2130837638;
        public static final int tabicon_xinqu_grey = 2130837639;
        public static final int tabicon_xinqu_red = 2130837640;
        public static final int tabicon_zhixi_grey = 2130837641;
        public static final int tabicon_zhixi_red = 2130837642;
        public static final int task_check_icon = 2130837643;
        public static final int time_icon = 2130837644;
        public static final int track_month_blue = 2130837645;
        public static final int track_week_blue = 2130837646;
        public static final int uparrow = 2130837647;
        public static final int webview_popwindow_bg = 2130837648;
        public static final int weixin = 2130837649;
        public static final int welcome = 2130837650;
        public static final int xlistview_arrow = 2130837651;
        public static final int xuexirenwu_icon = 2130837652;
    }
    
    /**
     * Values rise by one from aboutactivity at 2130903040 to xlistview_header at 2130903119, in
     * name order; guide_page_item00 is 2130903053 and guide_page_item04 is 2130903057, four
     * entries further on.
     */
    public static final class LayoutIds{
    	public static final int aboutactivity = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int answeractivity = 2130903042;
        public static final int answerfinish = 2130903043;
        public static final int answermistakes = 2130903044;
        public static final int bindphone = 2130903045;
        public static final int centertoast = 2130903046;
        public static final int changepass = 2130903047;
        public static final int columnlist_item = 2130903048;
        public static final int dialog_waiting = 2130903049;
        public static final int editcolumn = 2130903050;
        public static final int favorslist_item_layout = 2130903051;
        /**
         * StringIds declares a field of the same name with 2131230739; a caller that
         * static-imports both groups has to qualify it, or the simple name is ambiguous.
         */
        public static final int forgotpassword = 2130903052;
        public static final int guide_page_item00 = 2130903053;
        public static final int guide_page_item01 = 2130903054;
        public static final int guide_page_item02 = 2130903055;
        public static final int guide_page_item03 = 2130903056;
        public static final int guide_page_item04 = 2130903057;
        public static final int guideactivity = 2130903058;
        public static final int header_item = 2130903059;
        public static final int intellanaly = 2130903060;
        public static final int leaderboardlist_item = 2130903061;
        public static final int lessondetail = 2130903062;
        public static final int lessonlist_item = 2130903063;
        public static final int lessonlist_typelist_item = 2130903064;
        public static final int lessonslist = 2130903065;
        public static final int lianxue_lesson_item = 2130903066;
        public static final int lianxueactivity = 2130903067;
        public static final int list_item = 2130903068;
        public static final int listview_footer = 2130903069;
        public static final int loginactivity = 2130903070;
        public static final int mainlist_item = 2130903071;
        public static final int maintab_item = 2130903072;
        public static final int meactivity = 2130903073;
        public static final int messagedialog = 2130903074;
        public static final int mission_list = 2130903075;
        public static final int mission_list_item = 2130903076;
        public static final int mission_main = 2130903077;
        public static final int mission_main_item = 2130903078;
        public static final int mission_result = 2130903079;
        public static final int mistakeanalysis = 2130903080;
        public static final int mistakematerials = 2130903081;
        public static final int mistakescatelist_item = 2130903082;
        public static final int morelessonlist = 2130903083;
        public static final int msgactivity = 2130903084;
        public static final int msginnerlist = 2130903085;
        public static final int msginnerlist_item = 2130903086;
        public static final int msglist_item = 2130903087;
        public static final int myfavors = 2130903088;
        public static final int myfavors_listitem = 2130903089;
        public static final int myleaderboard = 2130903090;
        public static final int mylessonlist_item = 2130903091;
        public static final int mylessonslist = 2130903092;
        public static final int mymistakeslist_item = 2130903093;
        public static final int mytasks = 2130903094;
        public static final int mytasks_catelist_item = 2130903095;
        public static final int mytrack = 2130903096;
        public static final int mytrack_his_item = 2130903097;
        public static final int mytrack_list_inneritem = 2130903098;
        public static final int mytrack_list_item = 2130903099;
        public static final int mywrongquestions_item = 2130903100;
        public static final int newdis_grid_item = 2130903101;
        public static final int newdistricts = 2130903102;
        public static final int onlinereadactivity = 2130903103;
        public static final int onlinereadnote = 2130903104;
        public static final int onlinereadshare = 2130903105;
        public static final int popwindowlayout = 2130903106;
        public static final int pull_to_refresh_header = 2130903107;
        public static final int recommendlesson_item = 2130903108;
        public static final int settingactivity = 2130903109;
        public static final int sharepopwindow = 2130903110;
        public static final int userinfoactivity = 2130903111;
        public static final int viewpager_item = 2130903112;
        public static final int viewpager_main = 2130903113;
        public static final int webview_popwindow = 2130903114;
        public static final int webviewactivity = 2130903115;
        /**
         * DrawableIds also declares welcome, with 2130837650; only the enclosing class name tells
         * the two apart.
         */
        public static final int welcome = 2130903116;
        public static final int wrongquecard_item = 2130903117;
        public static final int xlistview_footer = 2130903118;
        public static final int xlistview_header = 2130903119;
    }
    
    /**
     * A group of one: 2131034112 is its only value.
     */
    public static final class RawIds{
    	public static final int beep = 2131034112;
    }
    
    /**
     * Values rise by one from account_register at 2131230720 to xlistview_header_last_time at
     * 2131230821, in the alphabetical order of the names, so an entry's value is 2131230720 plus
     * its position counted from zero.
     */
    public static final class StringIds{
    public static final int account_register = 2131230720;
    public static final int action_settings = 2131230721;
    public static final int app_fullname = 2131230722;
    public static final int app_name = 2131230723;
    public static final int app_tip = 2131230724;
    public static final int backdataerror = 2131230725;
    public static final int confirm_callkefu = 2131230726;
    public static final int confirm_callphone = 2131230727;
    public static final int confirm_delreadmark = 2131230728;
    public static final int confirm_logout = 2131230729;
    public static final int confirm_passchangesuccess = 2131230730;
    public static final int confirm_quithomework = 2131230731;
    public static final int confirm_submithomework = 2131230732;
    public static final int d = 2131230733;
    public static final int data_service_base = 2131230734;
    public static final int data_service_news_list = 2131230735;
    public static final int data_service_user_login = 2131230736;
    public static final int dataservice_post = 2131230737;
    public static final int forgotpass = 2131230738;
    public static final int forgotpassword = 2131230739;
    public static final int get_captcha = 2131230740;
    public static final int hello_blank_fragment = 2131230741;
    public static final int input_captcha = 2131230742;
    /**
     * The fifty inter_ entries run without a gap from inter_addlesson (2131230743) to
     * inter_uploadavatar (2131230792), since they are adjacent in the sorted list.
     */
    public static final int inter_addlesson = 2131230743;
    public static final int inter_addreadmarks = 2131230744;
    public static final int inter_answerstage = 2131230745;
    public static final int inter_bindphone = 2131230746;
    public static final int inter_changepass = 2131230747;
    public static final int inter_checkupdate = 2131230748;
    public static final int inter_finishanswer = 2131230749;
    public static final int inter_getcaptcha = 2131230750;
    public static final int inter_getcolumn = 2131230751;
    public static final int inter_getfavors = 2131230752;
    public static final int inter_getgamelist = 2131230753;
    public static final int inter_getgamestages = 2131230754;
    public static final int inter_getlesdetail_all = 2131230755;
    public static final int inter_getlesdetail_my = 2131230756;
    public static final int inter_getlessoncategories = 2131230757;
    public static final int inter_getlessons = 2131230758;
    public static final int inter_getmsgnotice = 2131230759;
    public static final int inter_getmsgoverview = 2131230760;
    public static final int inter_getmsgsystem = 2131230761;
    public static final int inter_getmsgwarning = 2131230762;
    public static final int inter_getmylessons = 2131230763;
    public static final int inter_getmymistakecategories = 2131230764;
    public static final int inter_getnewdistricts = 2131230765;
    public static final int inter_getnews = 2131230766;
    public static final int inter_getnewsdetail = 2131230767;
    public static final int inter_getquestions = 2131230768;
    public static final int inter_getrank = 2131230769;
    public static final int inter_getreadmarks = 2131230770;
    public static final int inter_getrecommendlesson = 2131230771;
    public static final int inter_getslide = 2131230772;
    public static final int inter_getstudyinfo = 2131230773;
    public static final int inter_gettrackdetail = 2131230774;
    public static final int inter_gettrackrange = 2131230775;
    public static final int inter_getuserinfo = 2131230776;
    public static final int inter_getwrongmaterials = 2131230777;
    public static final int inter_getwrongquestions = 2131230778;
    public static final int inter_login = 2131230779;
    public static final int inter_logout = 2131230780;
    public static final int inter_newsaddfavor = 2131230781;
    public static final int inter_newsremovefavor = 2131230782;
    public static final int inter_postanswer = 2131230783;
    public static final int inter_postduration = 2131230784;
    public static final int inter_recordtime = 2131230785;
    public static final int inter_removereadmarks = 2131230786;
    public static final int inter_resetpass = 2131230787;
    public static final int inter_savecolumn = 2131230788;
    public static final int inter_startstage = 2131230789;
    public static final int inter_updatereadmarks = 2131230790;
    public static final int inter_updatereadposition = 2131230791;
    public static final int inter_uploadavatar = 2131230792;
    public static final int lastUpdateTime = 2131230793;
    public static final int load_full = 2131230794;
    public static final int login_loginbtn_text = 2131230795;
    public static final int login_pass_hint = 2131230796;
    public static final int login_phoneno_hint = 2131230797;
    public static final int logininfolose = 2131230798;
    public static final int logout_logoutbtn_text = 2131230799;
    /**
     * ViewIds declares a field of the same name with 2131361897; the group name decides which
     * value a caller gets.
     */
    public static final int more = 2131230800;
    public static final int no_data = 2131230801;
    public static final int password_confirm_wrong = 2131230802;
    public static final int personalanalysis_url = 2131230803;
    public static final int plzchecknet = 2131230804;
    public static final int plzinputrightphoneno = 2131230805;
    public static final int pull_to_refresh = 2131230806;
    public static final int release_to_refresh = 2131230807;
    public static final int service_phone = 2131230808;
    public static final int update = 2131230809;
    public static final int update_hasnewversion = 2131230810;
    public static final int update_mustupdate = 2131230811;
    public static final int update_versionisnewest = 2131230812;
    public static final int uploadfailed = 2131230813;
    public static final int verify = 2131230814;
    public static final int verifyphoneno = 2131230815;
    public static final int xlistview_footer_hint_normal = 2131230816;
    public static final int xlistview_footer_hint_ready = 2131230817;
    public static final int xlistview_header_hint_loading = 2131230818;
    public static final int xlistview_header_hint_normal = 2131230819;
    public static final int xlistview_header_hint_ready = 2131230820;
    /**
     * The closing brace below ends only this group; despite its indentation, StyleIds,
     * StyleableIds and ViewIds stay nested inside LianxueResources, whose own brace comes after
     * ViewIds.
     */
    public static final int xlistview_header_last_time = 2131230821;
}
    
    /**
     * Five values, 2131296256 to 2131296260, one apart, with the capitalised names first as in a
     * case-sensitive sort.
     */
    public static final class StyleIds{
    public static final int SelfWindowAnimationStyle = 2131296256;
    public static final int Theme_NoneOverlay = 2131296257;
    public static final int Translucent_NoTitle = 2131296258;
    public static final int customProgressBar = 2131296259;
    public static final int mypopwindow_anim_style = 2131296260;
}
    
    /**
     * Each int[] lists AttrIds values in ascending order, and each Name_attr constant that follows
     * is the position of that attribute in its array, so
     * StyleableIds.RatingBar[StyleableIds.RatingBar_starSize] equals AttrIds.starSize. The arrays
     * are not compile-time constants, so their elements are read at run time rather than inlined
     * into callers, and final fixes only which array each field refers to.
     */
    public static final class StyleableIds{
    	/**
    	 * Holds AttrIds canSet, starDistance, starSize, starCount, starEmpty and starFill in that
    	 * order; RatingBar[RatingBar_starCount] is RatingBar[3] = 2130771971, the value of
    	 * AttrIds.starCount.
    	 */
    	public static final int[] RatingBar = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973 };
    	/**
    	 * The index constants are listed alphabetically, not by index, so their order says nothing
    	 * about array positions; canSet gets 0 because its value, 2130771968, is the smallest in
    	 * the array.
    	 */
    	public static final int RatingBar_canSet = 0;
    	public static final int RatingBar_starCount = 3;
    	public static final int RatingBar_starDistance = 1;
    	public static final int RatingBar_starEmpty = 4;
    	public static final int RatingBar_starFill = 5;
    	public static final int RatingBar_starSize = 2;
    	/**
    	 * Eight elements, 2130771974 to 2130771981, matching AttrIds roundColor,
    	 * roundProgressColor, roundWidth, textColor, textSize, max, textIsDisplayable and style,
    	 * so valid indices run from 0 to 7.
    	 */
    	public static final int[] RoundProgressBar = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
    	/**
    	 * Selects 2130771979, the sixth element and the value of AttrIds.max.
    	 */
    	public static final int RoundProgressBar_max = 5;
    	public static final int RoundProgressBar_roundColor = 0;
    	public static final int RoundProgressBar_roundProgressColor = 1;
    	public static final int RoundProgressBar_roundWidth = 2;
    	public static final int RoundProgressBar_style = 7;
    	public static final int RoundProgressBar_textColor = 3;
    	public static final int RoundProgressBar_textIsDisplayable = 6;
    	public static final int RoundProgressBar_textSize = 4;
        /**
         * Seven elements, 2130771982 to 2130771988, one each for AttrIds drag_edge, the four edge
         * offsets, show_mode and clickToClose, so valid indices run from 0 to 6.
         */
        public static final int[] SwipeLayout = { 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988 };
        /**
         * Selects 2130771986, AttrIds.bottomEdgeSwipeOffset; the edge offsets take indices left 1,
         * right 2, top 3 and bottom 4, following their values rather than the alphabetical order
         * of these lines.
         */
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_clickToClose = 6;
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
    
}
    
    /**
     * Unlike the other groups, values here do not follow name order: the names are sorted with the
     * capitalised FILL and STROKE first, while the values spread from 2131361792 up to 2131362021
     * in a different order, so neighbouring lines give no guide to which values are already taken.
     */
    public static final class ViewIds{
    	/**
    	 * FILL and STROKE hold the two lowest values in the group, 2131361792 and 2131361793.
    	 */
    	public static final int FILL = 2131361792;
	    public static final int STROKE = 2131361793;
	    public static final int about_rl = 2131362000;
	    public static final int accur_tv = 2131361863;
	    public static final int add_ll = 2131361806;
	    public static final int addles_btn = 2131361888;
	    public static final int addprogress_tv = 2131361821;
	    public static final int album_btn = 2131361990;
	    public static final int all_tv = 2131361948;
	    public static final int alllesson_tv = 2131361881;
	    public static final int arrow = 2131361950;
	    public static final int avatar_iv = 2131361860;
	    public static final int avatar_rl = 2131362006;
	    public static final int back = 2131361945;
	    public static final int birth_tv = 2131362009;
	    /**
	     * bixiu_ll and bixiu_more hold the adjacent values 2131361884 and 2131361885, and
	     * tuijian_ll and tuijian_more (2131361891, 2131361892) and zixuan_ll and zixuan_more
	     * (2131361889, 2131361890) follow the same pattern, the _more entry one above its _ll.
	     */
	    public static final int bixiu_ll = 2131361884;
	    public static final int bixiu_more = 2131361885;
	    public static final int bottom = 2131361794;
	    public static final int box = 2131361938;
	    public static final int btn = 2131361876;
	    public static final int cache_rl = 2131361998;
	    public static final int cache_tv = 2131361999;
	    public static final int call_ll = 2131361804;
	    public static final int cancel_tv = 2131361988;
	    public static final int cancle_btn = 2131361919;
	    public static final int captcha_et = 2131361847;
	    public static final int captcha_icon = 2131361827;
	    public static final int capture_btn = 2131361989;
	    public static final int catalog_tv = 2131361871;
	    public static final int cate_ll = 2131361935;
	    public static final int center_all = 2131361869;
	    public static final int center_my = 2131361872;
	    public static final int changepass_rl = 2131361995;
	    public static final int chart_ll = 2131361965;
	    public static final int close_btn = 2131361840;
	    public static final int column_ll = 2131361805;
	    public static final int confirm_btn = 2131361830;
	    public static final int content = 2131361943;
	    public static final int content_tv = 2131361831;
	    public static final int continue_tv = 2131361824;
	    public static final int count = 2131361944;
	    public static final int count_tv = 2131361819;
	    public static final int data_ll = 2131361933;
	    public static final int date = 2131361940;
	    public static final int date_tv = 2131361845;
	    public static final int del_btn = 2131361982;
	    public static final int del_iv = 2131361975;
	    public static final int del_ll = 2131361842;
	    public static final int depart_tv = 2131361861;
	    public static final int detail_btn = 2131361930;
	    public static final int downgridview = 2131361839;
	    public static final int et_bindnumber = 2131361825;
	    public static final int et_checknumber = 2131361828;
	    public static final int favor_btn = 2131361978;
	    public static final int forgotpass_tv = 2131361902;
	    public static final int friend_iv = 2131362005;
	    public static final int getcaptcha_btn = 2131361829;
	    public static final int gicon = 2131361916;
	    public static final int gridview = 2131361822;
	    public static final int guidePages = 2131361853;
	    public static final int guide_page_to_index = 2131361851;
	    public static final int guiji_ll = 2131361915;
	    public static final int head = 2131361808;
	    public static final int head_back = 2131362007;
	    public static final int head_rl = 2131361857;
	    public static final int headpercent_tv = 2131361817;
	    public static final int headtext_tv = 2131361920;
	    public static final int his_count = 2131361971;
	    public static final int his_date = 2131361969;
	    public static final int his_length = 2131361970;
	    public static final int hsc = 2131361964;
	    public static final int ib_cancel = 2131361826;
	    public static final int icon = 2131361942;
	    public static final int im_titlebar_left = 2131361801;
	    public static final int image = 2131361856;
	    public static final int imageDialogWaiting = 2131361837;
	    public static final int indicator = 2131361977;
	    public static final int intro_ll = 2131361874;
	    public static final int intro_tv = 2131361870;
	    public static final int introtv = 2131361963;
	    public static final int isbind_tv = 2131361913;
	    public static final int item_view = 2131361878;
	    public static final int iv = 2131361850;
	    /**
	     * ll1, tv1 and iv1 hold 2131361951, 2131361952 and 2131361953, and each later set adds 3,
	     * so iv3 is 2131361953 + 6 = 2131361959.
	     */
	    public static final int iv1 = 2131361953;
	    public static final int iv2 = 2131361956;
	    public static final int iv3 = 2131361959;
	    public static final int jianjie_tv = 2131361875;
	    public static final int l = 2131361865;
	    public static final int lastUpdate = 2131361994;
	    public static final int lay_down = 2131361798;
	    public static final int layout = 2131361991;
	    public static final int layoutDialogWaiting = 2131361836;
	    public static final int lcount_tv = 2131361967;
	    public static final int learned_tv = 2131361877;
	    public static final int left = 2131361795;
	    public static final int les_ll = 2131361972;
	    public static final int lesname_tv = 2131361985;
	    public static final int light_iv = 2131361925;
	    public static final int line = 2131361811;
	    public static final int linearLayout01 = 2131361852;
	    public static final int list = 2131361949;
	    public static final int list_ll = 2131361968;
	    public static final int ll = 2131361936;
	    public static final int ll1 = 2131361951;
	    public static final int ll2 = 2131361954;
	    public static final int ll3 = 2131361957;
	    public static final int loadFull = 2131361895;
	    public static final int loading = 2131361898;
	    public static final int lock_iv = 2131361921;
	    public static final int login_btn = 2131361901;
	    public static final int logout_btn = 2131362001;
	    public static final int lstv = 2131361880;
	    public static final int lv = 2131361807;
	    public static final int lv_myswipe = 2131361946;
	    public static final int mark_tv = 2131362012;
	    public static final int mess_iv = 2131361802;
	    public static final int mission_tv = 2131361883;
	    public static final int mistakes_ll = 2131361906;
	    public static final int month_tv = 2131361962;
	    public static final int more = 2131361897;
	    public static final int my_progress = 2131361820;
	    public static final int mylesson_tv = 2131361882;
	    public static final int name_tv = 2131361835;
	    public static final int new_iv = 2131361903;
	    public static final int newpass_confirm_et = 2131361834;
	    public static final int newpass_et = 2131361833;
	    public static final int news_rl = 2131361973;
	    public static final int next_btn = 2131361815;
	    public static final int next_ll = 2131361931;
	    public static final int noData = 2131361896;
	    public static final int nodata_iv = 2131361939;
	    public static final int nodata_ll = 2131361937;
	    public static final int nodata_tv = 2131361923;
	    public static final int note_et = 2131361981;
	    public static final int note_tv = 2131361984;
	    public static final int oldpass_et = 2131361832;
	    public static final int opt_ll = 2131361986;
	    public static final int order_tv = 2131361809;
	    public static final int paihang_ll = 2131361909;
	    public static final int pass_confirm_et = 2131361849;
	    public static final int pass_et = 2131361848;
	    public static final int phoneback = 2131361914;
	    public static final int phoneno_et = 2131361846;
	    public static final int phoneno_ll = 2131361911;
	    public static final int pic = 2131361843;
	    public static final int pic_chart = 2131361934;
	    public static final int picon = 2131361910;
	    public static final int pig_iv = 2131361927;
	    public static final int point_tv = 2131361862;
	    public static final int pre_btn = 2131361813;
	    public static final int process_tv = 2131361818;
	    public static final int progress_tv = 2131361924;
	    public static final int pull_out = 2131361799;
	    public static final int qcount_tv = 2131361966;
	    public static final int qq_iv = 2131362002;
	    public static final int rank_iv = 2131361858;
	    public static final int rank_tv = 2131361859;
	    public static final int read_tv = 2131361867;
	    public static final int rechallenge_btn = 2131361929;
	    public static final int refreshing = 2131361992;
	    public static final int renwu_ll = 2131361908;
	    public static final int ricon = 2131361912;
	    public static final int right = 2131361796;
	    public static final int rp_bar = 2131361816;
	    public static final int save_btn = 2131361980;
	    public static final int sc = 2131361960;
	    public static final int seicon = 2131361918;
	    public static final int sex_tv = 2131362008;
	    public static final int share_btn = 2131361979;
	    public static final int share_ll = 2131361983;
	    public static final int share_tv = 2131361987;
	    public static final int shezhi_ll = 2131361917;
	    public static final int shoucang_ll = 2131361907;
	    public static final int skip_btn = 2131361854;
	    public static final int sl_content = 2131361841;
	    public static final int space_iv = 2131362003;
	    public static final int star_iv = 2131361922;
	    public static final int starbar = 2131361866;
	    public static final int stars_iv = 2131361926;
	    public static final int submit_btn = 2131361814;
	    public static final int t = 2131361887;
	    public static final int tab = 2131361868;
	    public static final int tabline = 2131361873;
	    public static final int tabll = 2131361961;
	    public static final int text_tv = 2131361928;
	    public static final int time_tv = 2131361810;
	    public static final int times_tv = 2131361974;
	    public static final int tip = 2131361993;
	    public static final int title = 2131361941;
	    public static final int title_tv = 2131361844;
	    public static final int titlebar = 2131361800;
	    public static final int titlename = 2131361899;
	    public static final int tonext_btn = 2131361932;
	    public static final int top = 2131361797;
	    public static final int tuijian_ll = 2131361891;
	    public static final int tuijian_more = 2131361892;
	    public static final int tv = 2131361904;
	    public static final int tv1 = 2131361952;
	    public static final int tv2 = 2131361955;
	    public static final int tv3 = 2131361958;
	    public static final int tv_desc = 2131361894;
	    public static final int tv_title = 2131361893;
	    public static final int type_ll = 2131361879;
	    public static final int type_tv = 2131361864;
	    public static final int update_image = 2131361997;
	    public static final int upgridview = 2131361838;
	    public static final int user_rl = 2131361905;
	    public static final int username_et = 2131361900;
	    public static final int v = 2131361886;
	    public static final int version_rl = 2131361996;
	    public static final int version_tv = 2131361803;
	    public static final int viewGroup = 2131361855;
	    public static final int view_pager = 2131361976;
	    /**
	     * viewgroup (2131362011) and viewGroup (2131361855) differ only in case; Java treats them
	     * as separate fields, so a caller's capitalisation decides which value it reads.
	     */
	    public static final int viewgroup = 2131362011;
	    public static final int viewpager = 2131362010;
	    public static final int webview = 2131361812;
	    public static final int week_tv = 2131361947;
	    public static final int weixin_iv = 2131362004;
	    public static final int wronganaly_tv = 2131361823;
	    /**
	     * The xlistview_footer entries take 2131362013 to 2131362015 and the xlistview_header
	     * entries take 2131362016 to 2131362021, but not in the alphabetical order of these lines;
	     * footer_progressbar (2131362014) is one below footer_hint_textview (2131362015) though
	     * listed after it, and header_progressbar holds the group's largest value, 2131362021.
	     */
	    public static final int xlistview_footer_content = 2131362013;
	    public static final int xlistview_footer_hint_textview = 2131362015;
	    public static final int xlistview_footer_progressbar = 2131362014;
	    public static final int xlistview_header_arrow = 2131362020;
	    public static final int xlistview_header_content = 2131362016;
	    public static final int xlistview_header_hint_textview = 2131362018;
	    public static final int xlistview_header_progressbar = 2131362021;
	    public static final int xlistview_header_text = 2131362017;
	    public static final int xlistview_header_time = 2131362019;
	    public static final int zixuan_ll = 2131361889;
	    public static final int zixuan_more = 2131361890;
	}
    
}
