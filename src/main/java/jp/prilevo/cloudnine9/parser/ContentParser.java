/*
 * Builds a tree of custom Android views, with the events and behaviors attached to them, from a
 * tagged markup document given as bytes. parse walks the top-level binds, nav_bar and body tags,
 * then recurses through parseComponents and procComponent for view tags and through parseEvents
 * and parseBehaviors for behavior tags. calcMax and adjustPosition fix each view's size and
 * position once it is built. Views implementing IContentParseExtendable receive this parser to
 * read their own child tags. Views are registered with the fragment delegation, events collect in
 * a map another parser can share, and queued views are post-processed when parsing ends.
 */
package jp.prilevo.cloudnine9.parser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.prilevo.cloudnine9.activity.AppDialogFragment;
import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.activity.ScreenFragment;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.behavior.AddComponentsBehavior;
import jp.prilevo.cloudnine9.contents.behavior.AlphaBehavior;
import jp.prilevo.cloudnine9.contents.behavior.AnimationBehavior;
import jp.prilevo.cloudnine9.contents.behavior.AnimationItemBehavior;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.behavior.BindBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ChangeImageBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ChangeTabBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ChangeTextBehavior;
import jp.prilevo.cloudnine9.contents.behavior.CheckVersionBehavior;
import jp.prilevo.cloudnine9.contents.behavior.CloseHoverBehavior;
import jp.prilevo.cloudnine9.contents.behavior.CloseModalBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ColorBehavior;
import jp.prilevo.cloudnine9.contents.behavior.FacebookBehavior;
import jp.prilevo.cloudnine9.contents.behavior.FinishMoreBehavior;
import jp.prilevo.cloudnine9.contents.behavior.FocusBehavior;
import jp.prilevo.cloudnine9.contents.behavior.GpsBehavior;
import jp.prilevo.cloudnine9.contents.behavior.HttpBehavior;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItem;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItemDeviceToken;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItemPhoto;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItemString;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItemSwitch;
import jp.prilevo.cloudnine9.contents.behavior.HttpRequestBehaviorItemText;
import jp.prilevo.cloudnine9.contents.behavior.LoadBehaviorsBehavior;
import jp.prilevo.cloudnine9.contents.behavior.LoadComponentsBehavior;
import jp.prilevo.cloudnine9.contents.behavior.MoveByBehavior;
import jp.prilevo.cloudnine9.contents.behavior.MoveToBehavior;
import jp.prilevo.cloudnine9.contents.behavior.OpenHoverBehavior;
import jp.prilevo.cloudnine9.contents.behavior.OpenLeftmenuBehavior;
import jp.prilevo.cloudnine9.contents.behavior.OpenMailerBehavior;
import jp.prilevo.cloudnine9.contents.behavior.OpenModalBehavior;
import jp.prilevo.cloudnine9.contents.behavior.OpenSafariBehavior;
import jp.prilevo.cloudnine9.contents.behavior.PopNavBehavior;
import jp.prilevo.cloudnine9.contents.behavior.PushNavBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ReloadBehavior;
import jp.prilevo.cloudnine9.contents.behavior.RemoveComponentBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ResizeByBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ResizeToBehavior;
import jp.prilevo.cloudnine9.contents.behavior.RestartMonitorBeaconBehavior;
import jp.prilevo.cloudnine9.contents.behavior.SelectPhotoBehavior;
import jp.prilevo.cloudnine9.contents.behavior.SetBadgeBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ShowActionsheetBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ShowAlertBehavior;
import jp.prilevo.cloudnine9.contents.behavior.ShowDatePickerBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StartBarReaderBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StartLoadingBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StartTimerBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StopBarReaderBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StopLoadingBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StopMoreBehavior;
import jp.prilevo.cloudnine9.contents.behavior.StopTimerBehavior;
import jp.prilevo.cloudnine9.contents.behavior.UpdateTimeBehavior;
import jp.prilevo.cloudnine9.contents.customview.BarReaderView;
import jp.prilevo.cloudnine9.contents.customview.BodyView;
import jp.prilevo.cloudnine9.contents.customview.BoxView;
import jp.prilevo.cloudnine9.contents.customview.GalleryAdapter;
import jp.prilevo.cloudnine9.contents.customview.GalleryItemView;
import jp.prilevo.cloudnine9.contents.customview.GalleryPagerView;
import jp.prilevo.cloudnine9.contents.customview.GalleryView;
import jp.prilevo.cloudnine9.contents.customview.HrView;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.customview.IIsolatedView;
import jp.prilevo.cloudnine9.contents.customview.ImgView;
import jp.prilevo.cloudnine9.contents.customview.LabelView;
import jp.prilevo.cloudnine9.contents.customview.NavBarView;
import jp.prilevo.cloudnine9.contents.customview.RootLayoutView;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.contents.customview.StaticMapView;
import jp.prilevo.cloudnine9.contents.customview.SwitchView;
import jp.prilevo.cloudnine9.contents.customview.TextView;
import jp.prilevo.cloudnine9.contents.customview.TextareaView;
import jp.prilevo.cloudnine9.contents.customview.ViewBaseInfo;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation;
import jp.prilevo.cloudnine9.contents.customview.VrView;
import jp.prilevo.cloudnine9.contents.customview.WebToolView;
import jp.prilevo.cloudnine9.contents.customview.WebView;
import jp.prilevo.cloudnine9.contents.customview.ZoomView;
import jp.prilevo.cloudnine9.contents.event.ActionsheetEvent;
import jp.prilevo.cloudnine9.contents.event.AlertEvent;
import jp.prilevo.cloudnine9.contents.event.AnimationEvent;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.contents.event.BarReaderEvent;
import jp.prilevo.cloudnine9.contents.event.CameraRollEvent;
import jp.prilevo.cloudnine9.contents.event.ChangedEvent;
import jp.prilevo.cloudnine9.contents.event.DatepickerEvent;
import jp.prilevo.cloudnine9.contents.event.DidbecomeactiveEvent;
import jp.prilevo.cloudnine9.contents.event.FacebookEvent;
import jp.prilevo.cloudnine9.contents.event.GpsEvent;
import jp.prilevo.cloudnine9.contents.event.HttpEvent;
import jp.prilevo.cloudnine9.contents.event.KeybackEvent;
import jp.prilevo.cloudnine9.contents.event.MoreEvent;
import jp.prilevo.cloudnine9.contents.event.TimerEvent;
import jp.prilevo.cloudnine9.contents.event.TouchDownEvent;
import jp.prilevo.cloudnine9.contents.event.TouchUpEvent;
import jp.prilevo.cloudnine9.contents.event.ViewDidAppearEvent;
import jp.prilevo.cloudnine9.contents.event.ViewDidDisAppearEvent;
import jp.prilevo.cloudnine9.contents.event.ViewDidLoadEvent;
import jp.prilevo.cloudnine9.contents.event.ViewWillAppearEvent;
import jp.prilevo.cloudnine9.contents.event.ViewWillDisAppearEvent;
import jp.prilevo.cloudnine9.contents.event.WillLoadUrlEvent;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.contents.Button;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRule;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleEq;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleGe;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleGt;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleLe;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleLt;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRuleNe;
import jp.prilevo.cloudnine9.datacontainer.contents.FormatRule;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.cache.ComponentAnnotationCacheManager;
import jp.prilevo.cloudnine9.parser.cache.ComponentFieldAnnotaion;
import jp.prilevo.cloudnine9.utility.ColorUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * Extends AppXmlParser, whose waitTags, getAttribute, getAttributes and setAttributes this class
 * uses to step through tags and read the current tag's attributes. Every loop here pairs a
 * tag-name array with int constants that must equal the 1-based positions in that array, because
 * the switch statements dispatch on the number waitTags returns. A result of 0 or less ends each
 * loop.
 */
public class ContentParser extends AppXmlParser {
    // タグ名
    private static final String TAG_NAME_BINDS = "binds";
    private static final String TAG_NAME_NAV_BAR = "nav_bar";
    private static final String TAG_NAME_BODY = "body";

    private static final String TAG_NAME_CHANGE_TAB = "change_tab";
    private static final String TAG_NAME_PUSH_NAV = "push_nav";
    private static final String TAG_NAME_POP_NAV = "pop_nav";
    private static final String TAG_NAME_OPEN_MODAL = "open_modal";
    private static final String TAG_NAME_CLOSE_MODAL = "close_modal";
    private static final String TAG_NAME_SHOW_ALERT = "show_alert";
    private static final String TAG_NAME_OPEN_SAFARI = "open_safari";
    private static final String TAG_NAME_HTTP = "http";
    private static final String TAG_NAME_LOAD_COMPONENTS = "load_components";
    private static final String TAG_NAME_RELOAD = "reload";
    private static final String TAG_NAME_ANIMATION = "animation";
    private static final String TAG_NAME_MOVE_TO = "move_to";
    private static final String TAG_NAME_MOVE_BY = "move_by";
    private static final String TAG_NAME_RESIZE_TO = "resize_to";
    private static final String TAG_NAME_RESIZE_BY = "resize_by";
    private static final String TAG_NAME_COLOR = "color";
    private static final String TAG_NAME_ALPHA = "alpha";
    private static final String TAG_NAME_CHANGE_IMAGE = "change_image";
    private static final String TAG_NAME_CHANGE_TEXT = "change_text";
    private static final String TAG_NAME_OPEN_HOVER = "open_hover";
    private static final String TAG_NAME_CLOSE_HOVER = "close_hover";
    private static final String TAG_NAME_SELECT_PHOTO = "select_photo";
    private static final String TAG_NAME_BIND = "bind";
    private static final String TAG_NAME_ADD_COMPONENTS = "add_components";
    private static final String TAG_NAME_REMOVE_COMPONENT = "remove_component";
    private static final String TAG_NAME_LOAD_BEHAVIORS = "load_behaviors";
    private static final String TAG_NAME_OPEN_MAILER = "open_mailer";
    private static final String TAG_NAME_GPS = "gps";
    private static final String TAG_NAME_SET_BADGE = "set_badge";
    private static final String TAG_NAME_UPDATE_TIME = "update_time";
    private static final String TAG_NAME_SHOW_ACTIONSHEET = "show_actionsheet";
    private static final String TAG_NAME_FINISH_MORE = "finish_more";
    private static final String TAG_NAME_STOP_MORE = "stop_more";
    private static final String TAG_NAME_SHOW_DATEPICKER = "show_datepicker";
    private static final String TAG_NAME_CHECK_VERSION = "check_version";
    private static final String TAG_NAME_START_TIMER = "start_timer";
    private static final String TAG_NAME_STOP_TIMER = "stop_timer";
    private static final String TAG_NAME_START_LOADING = "start_loading";
    private static final String TAG_NAME_STOP_LOADING = "stop_loading";
    private static final String TAG_NAME_FOCUS = "focus";
    private static final String TAG_NAME_OPEN_LEFTMENU = "open_leftmenu";
    private static final String TAG_NAME_WALKING = "walking_action";
    private static final String TAG_NAME_START_WALKING = "start_walking";
    private static final String TAG_NAME_STOP_WALKING = "stop_walking";
    private static final String TAG_NAME_START_BAR_READER = "start_bar_reader";
    private static final String TAG_NAME_STOP_BAR_READER = "stop_bar_reader";
    private static final String TAG_NAME_FACEBOOK = "facebook";
    private static final String TAG_NAME_RESTART_MONITOR_BEACON = "restart_monitor_beacon";
    
    private static final String TAG_NAME_BEHAVIORS = "behaviors";
    private static final String TAG_NAME_BEHAVIOR = "behavior";
    
    private static final String TAG_NAME_IMG = "img";
    private static final String TAG_NAME_BOX = "box";
    private static final String TAG_NAME_SCROLL = "scroll";
    private static final String TAG_NAME_ZOOM = "zoom";
    private static final String TAG_NAME_HR = "hr";
    private static final String TAG_NAME_VR = "vr";
    private static final String TAG_NAME_GALLERY = "gallery";
    private static final String TAG_NAME_LABEL = "label";
    private static final String TAG_NAME_TEXT = "text";
    private static final String TAG_NAME_TEXTAREA = "textarea";
    private static final String TAG_NAME_SWITCH = "switch";
    private static final String TAG_NAME_MAP = "map";
    private static final String TAG_NAME_WEB = "web";
    private static final String TAG_NAME_WEB_TOOL = "web_tool";
    private static final String TAG_NAME_BAR_READER = "bar_reader";
    
    private static final String TAG_NAME_STRING = "string";
    private static final String TAG_NAME_PHOTO = "photo";
    private static final String TAG_NAME_DEVICETOKEN = "devicetoken";
    
    private static final String TAG_NAME_ITEMS = "items";
    private static final String TAG_NAME_PAGER = "pager";
    private static final String TAG_NAME_ITEM = "item";
    
    private static final String TAG_NAME_FORMAT_RULES = "format_rules";
    private static final String TAG_NAME_EQ = "eq";
    private static final String TAG_NAME_NE = "ne";
    private static final String TAG_NAME_LT = "lt";
    private static final String TAG_NAME_LE = "le";
    private static final String TAG_NAME_GT = "gt";
    private static final String TAG_NAME_GE = "ge";

    private static final String TAG_NAME_BUTTON = "button";

    // 属性名
    private static final String ATTR_NAME_ID = "id";
    private static final String ATTR_NAME_NAME = "name";
    private static final String ATTR_NAME_VALUE = "value";
    private static final String ATTR_NAME_EVENT = "event";
    private static final String ATTR_NAME_FORMAT = "format";
    private static final String ATTR_NAME_TYPE = "type";
    private static final String ATTR_NAME_PERSISTENT = "persistent";

    // コンテンツレイアウトタグの開始深さ
    private static final int CONTENTS_START_DEPTH = 2;
    
    // タグ名下位タグ総数
    private static final int TAG_CONTENTS_LAYOUT_BINDS = 1;
    private static final int TAG_CONTENTS_LAYOUT_NAV_BAR = 2;
    private static final int TAG_CONTENTS_LAYOUT_BODY = 3;
    private static final String[] TAG_SET_CONTENTS_LAYOUT = {
        TAG_NAME_BINDS, TAG_NAME_NAV_BAR, TAG_NAME_BODY
    };
    /**
     * Each behavior constant equals the 1-based position of its tag name in TAG_SET_BEHAVIORS, as
     * checked for all 48 entries: change_tab is first, restart_monitor_beacon is 48th, and http is
     * eighth, so TAG_BEHAVIOR_HTTP is 8. A new behavior needs its name appended to the array and
     * the next number here. Inserting it in the middle would shift every later case in
     * parseBehaviors.
     */
    private static final int TAG_BEHAVIOR_CHANGE_TAB = 1;
    private static final int TAG_BEHAVIOR_PUSH_NAV = 2;
    private static final int TAG_BEHAVIOR_POP_NAV = 3;
    private static final int TAG_BEHAVIOR_OPEN_MODAL = 4;
    private static final int TAG_BEHAVIOR_CLOSE_MODAL = 5;
    private static final int TAG_BEHAVIOR_SHOW_ALERT = 6;
    private static final int TAG_BEHAVIOR_OPEN_SAFARI = 7;
    private static final int TAG_BEHAVIOR_HTTP = 8;
    private static final int TAG_BEHAVIOR_LOAD_COMPONENTS = 9;
    private static final int TAG_BEHAVIOR_RELOAD = 10;
    private static final int TAG_BEHAVIOR_ANIMATION = 11;
    private static final int TAG_BEHAVIOR_MOVE_TO = 12;
    private static final int TAG_BEHAVIOR_MOVE_BY = 13;
    private static final int TAG_BEHAVIOR_RESIZE_TO = 14;
    private static final int TAG_BEHAVIOR_RESIZE_BY = 15;
    private static final int TAG_BEHAVIOR_COLOR = 16;
    private static final int TAG_BEHAVIOR_ALPHA = 17;
    private static final int TAG_BEHAVIOR_CHANGE_IMAGE = 18;
    private static final int TAG_BEHAVIOR_CHANGE_TEXT = 19;
    private static final int TAG_BEHAVIOR_OPEN_HOVER = 20;
    private static final int TAG_BEHAVIOR_CLOSE_HOVER = 21;
    private static final int TAG_BEHAVIOR_SELECT_PHOTO = 22;
    private static final int TAG_BEHAVIOR_BIND = 23;
    private static final int TAG_BEHAVIOR_ADD_COMPONENTS = 24;
    private static final int TAG_BEHAVIOR_REMOVE_COMPONENT = 25;
    private static final int TAG_BEHAVIOR_LOAD_BEHAVIORS = 26;
    private static final int TAG_BEHAVIOR_OPEN_MAILER = 27;
    private static final int TAG_BEHAVIOR_GPS = 28;
    private static final int TAG_BEHAVIOR_SET_BADGE = 29;
    private static final int TAG_BEHAVIOR_UPDATE_TIME = 30;
    private static final int TAG_BEHAVIOR_SHOW_ACTIONSHEET = 31;
    private static final int TAG_BEHAVIOR_FINISH_MORE = 32;
    private static final int TAG_BEHAVIOR_STOP_MORE = 33;
    private static final int TAG_BEHAVIOR_SHOW_DATEPICKER = 34;
    private static final int TAG_BEHAVIOR_CHECK_VERSION = 35;
    private static final int TAG_BEHAVIOR_START_TIMER = 36;
    private static final int TAG_BEHAVIOR_STOP_TIMER = 37;
    private static final int TAG_BEHAVIOR_START_LOADING = 38;
    private static final int TAG_BEHAVIOR_STOP_LOADING = 39;
    private static final int TAG_BEHAVIOR_FOCUS = 40;
    private static final int TAG_BEHAVIOR_OPEN_SIDE_LEFTMENU_BEHAVIORS = 41;
    private static final int TAG_BEHAVIOR_WALKING = 42;
    private static final int TAG_BEHAVIOR_START_WALKING = 43;
    private static final int TAG_BEHAVIOR_STOP_WALKING = 44;
    private static final int TAG_BEHAVIOR_START_BAR_READER = 45;
    private static final int TAG_BEHAVIOR_STOP_BAR_READER = 46;
    private static final int TAG_BEHAVIOR_FACEBOOK = 47;
    private static final int TAG_BEHAVIOR_RESTART_MONITOR_BEACON = 48;

    /**
     * This order is what the constants above rely on. The names move_to through alpha also appear
     * in TAG_SET_ANIMATIONS, where they carry different numbers.
     */
    private static final String[] TAG_SET_BEHAVIORS = {
        TAG_NAME_CHANGE_TAB, TAG_NAME_PUSH_NAV, TAG_NAME_POP_NAV, TAG_NAME_OPEN_MODAL, TAG_NAME_CLOSE_MODAL, TAG_NAME_SHOW_ALERT
        , TAG_NAME_OPEN_SAFARI, TAG_NAME_HTTP, TAG_NAME_LOAD_COMPONENTS, TAG_NAME_RELOAD, TAG_NAME_ANIMATION, TAG_NAME_MOVE_TO
        , TAG_NAME_MOVE_BY, TAG_NAME_RESIZE_TO, TAG_NAME_RESIZE_BY, TAG_NAME_COLOR, TAG_NAME_ALPHA, TAG_NAME_CHANGE_IMAGE
        , TAG_NAME_CHANGE_TEXT, TAG_NAME_OPEN_HOVER, TAG_NAME_CLOSE_HOVER, TAG_NAME_SELECT_PHOTO, TAG_NAME_BIND, TAG_NAME_ADD_COMPONENTS
        , TAG_NAME_REMOVE_COMPONENT, TAG_NAME_LOAD_BEHAVIORS, TAG_NAME_OPEN_MAILER, TAG_NAME_GPS, TAG_NAME_SET_BADGE, TAG_NAME_UPDATE_TIME
        , TAG_NAME_SHOW_ACTIONSHEET, TAG_NAME_FINISH_MORE, TAG_NAME_STOP_MORE, TAG_NAME_SHOW_DATEPICKER, TAG_NAME_CHECK_VERSION, TAG_NAME_START_TIMER, TAG_NAME_STOP_TIMER
        , TAG_NAME_START_LOADING, TAG_NAME_STOP_LOADING, TAG_NAME_FOCUS, TAG_NAME_OPEN_LEFTMENU, TAG_NAME_WALKING, TAG_NAME_START_WALKING
        , TAG_NAME_STOP_WALKING, TAG_NAME_START_BAR_READER, TAG_NAME_STOP_BAR_READER, TAG_NAME_FACEBOOK
        , TAG_NAME_RESTART_MONITOR_BEACON
    };
    /**
     * Component constants follow TAG_SET_COMPONENTS in the same 1-based way, from img as 1 to
     * bar_reader as 16. procComponent switches on them to choose the view class.
     */
    private static final int TAG_COMPONENT_IMG = 1;
    private static final int TAG_COMPONENT_BOX = 2;
    private static final int TAG_COMPONENT_SCROLL = 3;
    private static final int TAG_COMPONENT_ZOOM = 4;
    private static final int TAG_COMPONENT_GALLERY = 5;
    private static final int TAG_COMPONENT_LABEL = 6;
    private static final int TAG_COMPONENT_HR = 7;
    private static final int TAG_COMPONENT_VR = 8;
    private static final int TAG_COMPONENT_TEXT = 9;
    private static final int TAG_COMPONENT_TEXTAREA = 10;
    private static final int TAG_COMPONENT_SWITCH = 11;
    private static final int TAG_COMPONENT_MAP = 12;
    private static final int TAG_COMPONENT_WEB = 13;
    private static final int TAG_COMPONENT_WEB_TOOL = 14;
    /**
     * behaviors is not a view, although it sits at position 15 of the component tag set. This lets
     * event definitions appear among child views at the same depth. procComponent sends this
     * number to parseEvents and builds nothing for it.
     */
    private static final int TAG_BEHAVIOR_COMPONENTS = 15;
    private static final int TAG_COMPONENT_BAR_READER = 16;
    private static final String[] TAG_SET_COMPONENTS = {
        TAG_NAME_IMG, TAG_NAME_BOX, TAG_NAME_SCROLL, TAG_NAME_ZOOM, TAG_NAME_GALLERY
        , TAG_NAME_LABEL, TAG_NAME_HR, TAG_NAME_VR, TAG_NAME_TEXT, TAG_NAME_TEXTAREA
        , TAG_NAME_SWITCH, TAG_NAME_MAP, TAG_NAME_WEB, TAG_NAME_WEB_TOOL, TAG_NAME_BEHAVIORS
        ,TAG_NAME_BAR_READER
    };
    
    /**
     * Animation numbers are local to TAG_SET_ANIMATIONS, so move_to is 1 here but 12 in the
     * behavior set. Which constant applies depends only on which array was passed to waitTags.
     */
    private static final int TAG_ANIMATION_MOVE_TO = 1;
    private static final int TAG_ANIMATION_MOVE_BY = 2;
    private static final int TAG_ANIMATION_RESIZE_TO = 3;
    private static final int TAG_ANIMATION_RESIZE_BY = 4;
    private static final int TAG_ANIMATION_COLOR = 5;
    private static final int TAG_ANIMATION_ALPHA = 6;
    private static final String[] TAG_SET_ANIMATIONS = {
        TAG_NAME_MOVE_TO, TAG_NAME_MOVE_BY, TAG_NAME_RESIZE_TO, TAG_NAME_RESIZE_BY
        , TAG_NAME_COLOR, TAG_NAME_ALPHA 
    };

    /**
     * text and switch are the same tag names used for the text and switch components. Inside HTTP
     * request items they are numbered 1 and 2 from this array and become request items, not views.
     */
    private static final int TAG_HTTP_TEXT = 1;
    private static final int TAG_HTTP_SWITCH = 2;
    private static final int TAG_HTTP_STRING = 3;
    private static final int TAG_HTTP_PHOTO = 4;
    private static final int TAG_HTTP_DEVICETOKEN = 5;
    private static final String[] TAG_SET_HTTP = {
        TAG_NAME_TEXT, TAG_NAME_SWITCH, TAG_NAME_STRING, TAG_NAME_PHOTO, TAG_NAME_DEVICETOKEN
    };

    /**
     * In TAG_SET_GALLERY, items is 1 and pager is 2; parseGallery switches on these values.
     */
    private static final int TAG_GALLERY_ITEMS = 1;
    private static final int TAG_GALLERY_PAGER = 2;
    private static final String[] TAG_SET_GALLERY = {TAG_NAME_ITEMS, TAG_NAME_PAGER};
    
    /**
     * Deriving this from TAG_BEHAVIOR_COMPONENTS gives 16, the position of format_rules in
     * TAG_SET_LABEL. The first 15 entries of that array repeat the component set in the same
     * order, so parseLabel can pass those numbers straight to procComponent. bar_reader is not in
     * the label set, so inside a label, 16 always means format_rules.
     */
    private static final int TAG_LABEL_FORMAT_RULES = TAG_BEHAVIOR_COMPONENTS + 1;
    private static final String[] TAG_SET_LABEL = {
        TAG_NAME_IMG, TAG_NAME_BOX, TAG_NAME_SCROLL, TAG_NAME_ZOOM, TAG_NAME_GALLERY
        , TAG_NAME_LABEL, TAG_NAME_HR, TAG_NAME_VR, TAG_NAME_TEXT, TAG_NAME_TEXTAREA
        , TAG_NAME_SWITCH, TAG_NAME_MAP, TAG_NAME_WEB, TAG_NAME_WEB_TOOL, TAG_NAME_BEHAVIORS
        , TAG_NAME_FORMAT_RULES
    };
    /**
     * The comparison tags eq, ne, lt, le, gt and ge are numbered 1 to 6 by their order in
     * TAG_SET_FORMAT_RULE. parseFormatRule turns each one into the matching DateFormatRule
     * subclass.
     */
    private static final int TAG_FORMAT_RULE_EQ = 1;
    private static final int TAG_FORMAT_RULE_NE = 2;
    private static final int TAG_FORMAT_RULE_LT = 3;
    private static final int TAG_FORMAT_RULE_LE = 4;
    private static final int TAG_FORMAT_RULE_GT = 5;
    private static final int TAG_FORMAT_RULE_GE = 6;
    private static final String[] TAG_SET_FORMAT_RULE = {
        TAG_NAME_EQ, TAG_NAME_NE, TAG_NAME_LT, TAG_NAME_LE, TAG_NAME_GT
        , TAG_NAME_GE
    };

    // 属性名下位属性名総数
    private static final String[] ATTR_SET_BIND = {
        ATTR_NAME_NAME, ATTR_NAME_VALUE, ATTR_NAME_PERSISTENT
    };

    /**
     * These attribute names are copied onto each new rule by parseFormatRule through the inherited
     * setAttributes.
     */
    private static final String[] ATTR_SET_FORMAT_RULE = {
        ATTR_NAME_VALUE, ATTR_NAME_FORMAT
    };

    /**
     * These attribute names are copied onto each Button built by parseButtons.
     */
    private static final String[] ATTR_SET_BUTTON = {
        ATTR_NAME_TYPE, ATTR_NAME_VALUE
    };

    
    // イベント名
    private static final String EVENT_NAME_TOUCHDOWN = "touchdown";
    /**
     * Event names are values of the event attribute on a behavior tag, compared with equals in
     * parseEvents, so matching is exact and case-sensitive. Some, such as http, gps and facebook,
     * share text with tag names, but they are only ever compared as attribute values and never
     * passed to waitTags.
     */
    private static final String EVENT_NAME_TOUCHUP = "touchup";
    private static final String EVENT_NAME_TIMER = "timer";
    private static final String EVENT_NAME_VIEWWILLAPPEAR = "viewwillappear";
    private static final String EVENT_NAME_VIEWDIDAPPEAR = "viewdidappear";
    private static final String EVENT_NAME_DIDBECOMEACTIVE = "didbecomeactive";
    private static final String EVENT_NAME_CHANGED = "changed";
    private static final String EVENT_NAME_CAMERAROLL = "cameraroll";
    private static final String EVENT_NAME_ALERT = "alert";
    private static final String EVENT_NAME_HTTP = "http";
    private static final String EVENT_NAME_ANIMATION = "animation";
    private static final String EVENT_NAME_GPS = "gps";
    private static final String EVENT_NAME_WILLLOADURL = "willloadurl";

    private static final String EVENT_NAME_ACTIONSHEET = "actionsheet";
    private static final String EVENT_NAME_MORE = "more";
    private static final String EVENT_NAME_DATEPICKER = "datepicker";
    private static final String EVENT_NAME_VIEWDIDLOAD = "viewdidload";
    private static final String EVENT_NAME_VIEWDIDDISAPPEAR = "viewdiddisappear";
    private static final String EVENT_NAME_VIEWWILLDISAPPEAR = "viewwilldisappear";

    private static final String EVENT_NAME_WALKING = "walking";
    private static final String EVENT_NAME_KEYBACK = "keyback";
    private static final String EVENT_NAME_BAR_READER = "bar_reader";
    private static final String EVENT_NAME_FACEBOOK = "facebook";

    // メンバー変数
    private static ComponentAnnotationCacheManager mComponentAnnotationCacheManager = new ComponentAnnotationCacheManager();
    /**
     * Keyed by each public member class of EnumConst, with that class's static getEnum(String) as
     * the value, or null when it has none. The map stays empty until preCache runs, and
     * convertAttributeEnum treats a missing or null entry as an error.
     */
    private static HashMap<Class<?>, Method> mEnumFactoryMethods = new HashMap<Class<?>, Method>();
    /**
     * Fetched once when the class is initialized, so the static converters can call
     * numberRegulator without a parser instance.
     */
    private static TerminalInfoCache mTerminalInfoCache = TerminalInfoCache.getInstance();

    /**
     * Every view built here is created with mContext and registered through mFragment. dispose
     * sets both fields to null.
     */
    private IFragmentDelegation mFragment;
    private Context mContext;

    /**
     * Static, so one counter is shared by every ContentParser. It keeps rising across parses
     * within the process until generateId wraps it.
     */
    private static int mComponentSequenceNo = 0;

    /**
     * Incremented only when DebugConfig.isDebugPaform is set, so otherwise it stays 0.
     */
    private int mViewCount = 0; // テスト用の 全親の総数のカウント
    /**
     * mTabHeight stays 0 unless calcTabHeight finds a ScreenFragment without a slide menu.
     * mNavHeight stays 0 until loadNavBar runs. calcMax subtracts both from the screen height.
     */
    private int mTabHeight = 0; // Tabの高さをnumberRegulator後の値で保持
    private int mNavHeight = 0;

    /**
     * The second constructor replaces this set with the caller's set. generateId adds every number
     * it issues, and because this is a set, a number repeated after the counter wraps is stored
     * once.
     */
    private HashSet<Integer> mComponentInsideIdMap = new HashSet<Integer>(); // AndroidのコンポーネントId採番プールの使用済みIdを共有するマップ
    /**
     * Lists are kept per event type in parse order; parseEvents appends to them. The second
     * constructor substitutes a map owned by the caller.
     */
    private HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> mEventMap = new HashMap<EnumConst.EVENT_TYPE, List<AppEvent>>(); // イベントを共有するマップ
    /**
     * procComponent fills this list (only web_tool views are added), and runPostProcess drains it.
     */
    private ArrayList<IPostProcessView> mPostProcViews = new ArrayList<IPostProcessView>(); // パース後の後処理を必要とするViewのリスト

    // コンポーネントIDの採番上限（超えた場合は1に戻す）
    private static final int MAX_COMPONENT_SEQUENCE_NO = 20000000;

    /**
     * コンストラクタ
     * @param context Activityのcontext
     * @param fragment
     * @param target 構文解析対象の文字列
     */
    public ContentParser(Context context, IFragmentDelegation fragment, byte[] target){
        // With this constructor the parser keeps the event map and ID set it created itself;
        // getEventMap and getComponentInsideIdMap expose them after parsing.
        super(target);
        mContext = context;
        mFragment = fragment;
        calcTabHeight();
    }

    /**
     * コンストラクタ
     * @param context Activityのcontext
     * @param fragment
     * @param target 構文解析対象の文字列
     * @param eventMap INサーバーbehaviorsを構文解析する際にイベントを共有する為の外部マップ
     * @param idMap INサーバーbehaviorsを構文解析する際にIDを共有する為の外部マップ
     */
    public ContentParser(Context context, IFragmentDelegation fragment, byte[] target, HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> eventMap
            , HashSet<Integer> idMap){
        // Stores the given map and set by reference. Events and IDs added while this parser runs
        // are therefore visible to whoever owns them, including another parser created with these
        // same objects.
        super(target);
        mContext = context;
        mFragment = fragment;
        mEventMap = eventMap;
        mComponentInsideIdMap = idMap;
        calcTabHeight();
    }

    /**
     * タブ/ナビゲーションバーの計算を行なう
     */
    private void calcTabHeight() {
        // Only the tab bar height is derived here; loadNavBar sets the navigation bar height
        // later, when a nav_bar tag is parsed.
        TerminalInfoCache terminalInfoCache = TerminalInfoCache.getInstance();
        AppContext context = AppContextCache.getInstance().getContext();
        boolean isLeftmenu = ViewUtil.isSlideMenu(AppContextCache.getInstance().getContext().tabBar.style);

        // For dialog fragments, or when the tab bar style is a slide menu, mTabHeight stays 0 and
        // calcMax subtracts no tab bar. For example, a tabBar.height of "50" is parsed to 50 and
        // then replaced by whatever numberRegulator returns for 50.
        if ((mFragment instanceof ScreenFragment) && !isLeftmenu) {
            mTabHeight = StringUtil.parseInt(context.tabBar.height);
            mTabHeight = terminalInfoCache.numberRegulator(mTabHeight);
        }
    }

    /**
     * パフォーマンス向上のため、使えるViewのプロパティを高速に設定用の、プロパティメソッドキャッシュに登録する
     */
    static public void preCache() {

        //----------------------------------------
        // 列挙型のgetEnumメソッドのキャッシュ
        //----------------------------------------
        {
            // getClasses yields the public member classes of EnumConst. Each one is probed for a
            // static getEnum(String), and a class without it is stored with a null method.
            // convertAttributeEnum then logs that type's name before throwing.
            for (Class<?> enumClass : EnumConst.class.getClasses()) {
                Method method = null;
                try {
                    method = enumClass.getMethod("getEnum", String.class);
                } catch (NoSuchMethodException e) {}
                mEnumFactoryMethods.put(enumClass, method);
            }
        }

        //-------------------------------------
        // フィールドのキャッシュをべた書きで
        //-------------------------------------
        ComponentAnnotationCacheManager.ComponentFieldAnnotaionCacheManager fieldsCache = mComponentAnnotationCacheManager.getFieldsCache(ViewBaseInfo.class);
        // Writes every annotated field's default onto the shared ViewBaseInfo.template. The
        // default read depends on the field kind: the object default for ENUM and STRING, the int
        // default for INTEGER, COLOR, DIMENSION and LINES, and the float or double defaults
        // otherwise. An Exception from any set ends the loop silently, leaving later fields as
        // they were; an Error is rethrown.
        try {
            for (Map.Entry<String, ComponentFieldAnnotaion> entry : fieldsCache.getFields()) {

                ComponentFieldAnnotaion componentFieldAnnotaion = entry.getValue();
                switch (componentFieldAnnotaion.type) {
                    case ENUM:
                        componentFieldAnnotaion.field.set(ViewBaseInfo.template, componentFieldAnnotaion.defaultObject);
                        break;
                    case STRING:
                        componentFieldAnnotaion.field.set(ViewBaseInfo.template, componentFieldAnnotaion.defaultObject);
                        break;
                    case INTEGER:
                        componentFieldAnnotaion.field.setInt(ViewBaseInfo.template, componentFieldAnnotaion.defaultInt);
                        break;
                    case FLOAT:
                        componentFieldAnnotaion.field.setFloat(ViewBaseInfo.template, componentFieldAnnotaion.defaultFloat);
                        break;
                    case COLOR:
                        componentFieldAnnotaion.field.setInt(ViewBaseInfo.template, componentFieldAnnotaion.defaultInt);
                        break;
                    case DIMENSION:
                        componentFieldAnnotaion.field.setInt(ViewBaseInfo.template, componentFieldAnnotaion.defaultInt);
                        break;
                    case LINES:
                        componentFieldAnnotaion.field.setInt(ViewBaseInfo.template, componentFieldAnnotaion.defaultInt);
                        break;
                    case DOUBLE:
                        componentFieldAnnotaion.field.setDouble(ViewBaseInfo.template, componentFieldAnnotaion.defaultDouble);
                        break;
                    default:
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * パース中に作られたViewの総数をパースが終了してから取得
     * @return View総数
     */
    public long getTotalViews() {
        // Returns 0 unless the debug flag was on while views were built, because initView counts
        // only then. The int counter is widened to long.
        return mViewCount;
    }

    /**
     * serverXMLをパースする
     * @throws Throwable 
     */
    public ICustomView parse() throws Throwable {

        // The root goes through initView with no parent and no container. It receives an ID,
        // fragment registration and the attributes of whichever tag the parser is on at this
        // point, and it is added to no ViewGroup.
        RootLayoutView rootLayoutView = new RootLayoutView(mContext);
        initView(rootLayoutView, null, null); // 処理を一元化するために、自然に考えた場合、おかしな方法を採っている

        // 次の運命の分かれ道（タグを判別し各種処理に別れる）
        int tag = waitContentsLayoutTags(CONTENTS_START_DEPTH);
        // Top-level tags may come in any order and may repeat. Each pass handles one tag and then
        // searches again at depth 2, reading that tag's content one level deeper, until waitTags
        // reports nothing.
        while(tag > 0){
            switch(tag){
            // waitTags returns the 1-based index into TAG_SET_CONTENTS_LAYOUT, so 1 is binds, 2 is
            // nav_bar and 3 is body.
            case TAG_CONTENTS_LAYOUT_BINDS:
                loadBind(CONTENTS_START_DEPTH + 1);
                break;
            case TAG_CONTENTS_LAYOUT_NAV_BAR:
                loadNavBar(CONTENTS_START_DEPTH + 1, rootLayoutView, rootLayoutView);
                break;
            case TAG_CONTENTS_LAYOUT_BODY:
                loadBody(CONTENTS_START_DEPTH + 1, rootLayoutView, rootLayoutView);
                break;
            }
            tag = waitContentsLayoutTags(CONTENTS_START_DEPTH);
        }

        // 親が組み上がった所で初期化
        rootLayoutView.init(null);

        // 最後の後処理
        runPostProcess();

        // The root's init runs only after every child has been built. The post-process queue is
        // drained just before the root is returned.
        return rootLayoutView;
    }

    /**
     * content_layoutをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @return 処理対象となる最初の開始タグ番号を返す。処理対象が見つからなかった場合0を返す。
     */
    private int waitContentsLayoutTags(int depth){
        // Passing CONTENTS_START_DEPTH keeps the search to the three layout tags directly under
        // the root.
        return waitTags(depth, TAG_SET_CONTENTS_LAYOUT);
    }
    
    /**
     * 新規componentIdを取得
     * @return 該当画面内で、重複しないcomponentId
     */
    synchronized private int generateId(){

        // For example, with the counter at 20000000 the next call raises it to 20000001, which
        // exceeds MAX_COMPONENT_SEQUENCE_NO, so it is reset and 1 is returned. Issued IDs
        // therefore always lie between 1 and 20000000 and are never 0.
        mComponentSequenceNo++; // カウンターを1つ増やす

        // インクリメントして、一番上まで行った場合は、一番下に戻す。
        if (mComponentSequenceNo > MAX_COMPONENT_SEQUENCE_NO
        ) {
            mComponentSequenceNo = 1;
        }

        // Android Id採番プールに登録して使用中にする
        mComponentInsideIdMap.add(mComponentSequenceNo);

        // The same number is also recorded in mComponentInsideIdMap, which may be a set shared
        // with another parser.
        return mComponentSequenceNo;
    }
    
    /**
     * コンポーネント(view)の初期化
     * @param view 作成されたView
     * @param parent 親となるView
     * @param container 内包するLineLayout
     */
    public void initView(ICustomView view, ICustomView parent, ICustomView container) {

        // Reads the attributes of the tag the parser is currently on. Callers therefore create the
        // view right after its tag is matched and before any of its children are read.
        view.setFragmentDelegation(mFragment);
        
        // The generated number becomes the Android View ID and the key in the fragment's component
        // table. The id attribute string is kept as the view tag and, when not null, is mapped to
        // that number through setComponentDic; a view without an id gets no name entry.
        int viewId = generateId();
        String htmlId =  getAttribute(ATTR_NAME_ID);
        ((View)view).setId(viewId);
        // すべてのViewにIDを保持させておく
        ((View)view).setTag(htmlId);
        
        // IdにセットにComponentを作成
        mFragment.setComponent(viewId, view);
                
        // HTMLIDが存在であれば、DICTIONARY型にキーをセット
        if (StringUtil.isNotNull(htmlId)) {
            mFragment.setComponentDic(htmlId, viewId);
        }
        
        // 親関係OR包括関係のセット
        view.setParentView(parent);
        // Parent links are logical. The parent records the child even when the child is placed
        // into a different container ViewGroup below.
        if (parent!= null) {
            parent.addChildView(view);
        }
        
        // Attributeをセット（非ポジション系）
        view.setAttributes(this);

        // The view is added to the container only if it is not the container itself, has no
        // Android parent yet, and its class lacks the IIsolatedView annotation; otherwise
        // setContainerView is skipped too. initView(root, null, null) skips this block entirely.
        // From procComponent, a nested child lands in the same ViewGroup as its parent component.
        if ((container != null) && (view != container)) { // Body, NavBar, RootLayout等対策

        	// 未だセットされていなかったら
        	if (((View)view).getParent() == null) {

        		// 除外されるViewだった場合（Body）
        		if (view.getClass().isAnnotationPresent(IIsolatedView.class)) {
        		    // NOP
        		} else {
            		// 包括
                    ((ViewGroup)container).addView((View)view);
                    
                    // セットコンテナーとVIEWを相互参照
                    view.setContainerView(container);
        		}
        	}
        }

        // テスト用の 全親の総数のカウント
        if (DebugConfig.isDebugPaform) {
            mViewCount++;
        }
    }

    /**
     * "bind"タグが含まれるか検索する
     * @param depth
     * @return 出現したタグ
     */
    private int waitBindTag(int depth){
        return waitTags(depth, TAG_NAME_BIND);
    }

    /**
     * trunに出現するbindタグを処理する
     * @param depth
     */
    private void loadBind(int depth) {

        // 次の運命の分かれ道（タグを判別し各種処理に別れる）
        int tag = waitBindTag(depth);

        // Each bind tag's name, value and persistent attributes go into the application's
        // BindParamManager at parse time, before any nav_bar or body tag that follows is read.
        BindParamManager bindParamManager = AppApplication.getInstance().getBindParamManager();

        while(tag > 0){

            HashMap<String, String> attrs = getAttributes(ATTR_SET_BIND);
            // An attribute missing from the returned map comes back null from HashMap.get and is
            // passed on as null.
            bindParamManager.setBindParam(attrs.get(ATTR_NAME_NAME), attrs.get(ATTR_NAME_VALUE), attrs.get(ATTR_NAME_PERSISTENT));
            tag = waitBindTag(depth);
        }
    }

    /**
     * nav_barをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @throws Throwable 
     */
    private void loadNavBar(int depth, ICustomView parent, ICustomView container) throws Throwable {

        // Viewを構築する
        NavBarView view = new NavBarView(mContext);
        // The nav bar is registered and attached like any other view, but its children are read
        // only through componentAdditionalParse. If that returns false, nothing else here parses
        // them.
        initView(view, parent, container);

        // 独自の処理をする
        componentAdditionalParse(depth, view);
        view.init(null);

        // Set after the nav bar is built, so it affects only views sized by calcMax afterwards,
        // such as body content that follows nav_bar in the document. A body placed before nav_bar
        // is sized with mNavHeight still at 0.
        mNavHeight = TerminalInfoCache.getInstance().numberRegulator(StringUtil.parseInt(AppContextCache.getInstance().getContext().navBar.height));
    }

    /**
     * bodyをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @throws Throwable 
     */
    private void loadBody(int depth, ICustomView parent, ICustomView container) throws Throwable {

        // Viewを構築する
        BodyView view = new BodyView(mContext);

        // The body uses the root as both its parent and its container.
        initView(view, parent, container);

        // ダイアログの背景色をセット
        if ((mFragment instanceof AppDialogFragment)
                && (((AppDialogFragment)mFragment).dialogType.equals(EnumConst.BEHAVIOR_TYPE.open_hover))) {
            // Only dialogs opened as open_hover get the hover default background. Other dialogs
            // and screens keep whatever setAttributes gave the body.
            view.setBackgroundToHoverDefault();
        }

        // set max size if need
        calcMax(view);

        // 子の画面部品を解析する
        parseComponents(depth, view, container);
        // The body's children take the body as logical parent but use the outer container as their
        // ViewGroup. The body's init runs once they all exist, and adjustPosition then measures
        // the body against the root.
        view.init(null);
        
        adjustPosition(view,parent);
        
    }

    // 親に応じた包括先を決めてサブツリーを構築する
    public void parseComponentWithSubTree(int depth, ICustomView parent
            , ICustomView child) throws Throwable {

        // A parent that is itself a ViewGroup hosts the child, except a GalleryView, whose
        // children go into the gallery's own container view. Any other parent also defers to its
        // container.
        ICustomView viewGroup;
        if ((parent instanceof ViewGroup)&&!(parent instanceof GalleryView)) {
            viewGroup = parent;
        } else {
            viewGroup = parent.getContainerView();
        }

        parseComponentWithSubTree(depth, parent, child, viewGroup);
    }

    public void parseComponentWithSubTree(int depth, ICustomView parent
            , ICustomView child, ICustomView container) throws Throwable {

        // Unlike procComponent, the child here becomes the container for its own children, so the
        // subtree nests inside the child's ViewGroup. initLayout and calcMax run before the
        // children are read, init after them, and adjustPosition last.
        initView(child,  parent, container);
        child.initLayout();

        // set max size if need
        calcMax(child);

        // A true result means the child read its own tags through the extension parser. False
        // falls back to generic component parsing at the same depth.
        if (this.componentAdditionalParse(depth, child) == false) {
            parseComponents(depth, child, child);
        }

        child.init(null);
        
        adjustPosition(child,parent);
        
    }

    /**
     * "behavior"タグが含まれるか検索する
     * @param depth
     * @return 出現したタグ
     */
    private int waitBehaviorTag(int depth){
        return waitTags(depth, TAG_NAME_BEHAVIOR);
    }

    /**
     * イベントをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param component Behaviorの親となるコンポーネント
     * @throws Throwable 
     */
    public void parseEvents(int depth, ICustomView component) throws Throwable {

        // 次の運命の分かれ道（タグを判別し各種処理に別れる）
        int tag = waitBehaviorTag(depth);

        while(tag > 0){
            // イベント定義があるタグに達した場合
            AppEvent event = null;
            // The event attribute selects the event class. A value matching none of the names
            // leaves event null, so no behaviors are parsed for that tag.
            String paramStr = getAttribute(ATTR_NAME_EVENT);

            if (paramStr.equals(EVENT_NAME_TOUCHDOWN)) {
                event = new TouchDownEvent();
            } else if (paramStr.equals(EVENT_NAME_TOUCHUP)) {
                event = new TouchUpEvent();
            } else if (paramStr.equals(EVENT_NAME_TIMER)) {
                event = new TimerEvent();
            } else if (paramStr.equals(EVENT_NAME_VIEWWILLAPPEAR)) {
                event = new ViewWillAppearEvent();
            } else if (paramStr.equals(EVENT_NAME_VIEWDIDAPPEAR)) {
                event = new ViewDidAppearEvent();
            } else if (paramStr.equals(EVENT_NAME_VIEWDIDLOAD)) {
                event = new ViewDidLoadEvent();
            } else if (paramStr.equals(EVENT_NAME_VIEWDIDDISAPPEAR)) {
                event = new ViewDidDisAppearEvent();
            } else if (paramStr.equals(EVENT_NAME_VIEWWILLDISAPPEAR)) {
                event = new ViewWillDisAppearEvent();
            } else if (paramStr.equals(EVENT_NAME_DIDBECOMEACTIVE)) {
                event = new DidbecomeactiveEvent();
            } else if (paramStr.equals(EVENT_NAME_CHANGED)) {
                event = new ChangedEvent();
            } else if (paramStr.equals(EVENT_NAME_CAMERAROLL)) {
                event = new CameraRollEvent();
            } else if (paramStr.equals(EVENT_NAME_ALERT)) {
                event = new AlertEvent();
            } else if (paramStr.equals(EVENT_NAME_HTTP)) {
                event = new HttpEvent();
            } else if (paramStr.equals(EVENT_NAME_ANIMATION)) {
                event = new AnimationEvent();
            } else if (paramStr.equals(EVENT_NAME_GPS)) {
                event = new GpsEvent();
            } else if (paramStr.equals(EVENT_NAME_WILLLOADURL)) {
                event = new WillLoadUrlEvent();
            } else if (paramStr.equals(EVENT_NAME_ACTIONSHEET)) {
                event = new ActionsheetEvent();
            } else if (paramStr.equals(EVENT_NAME_MORE)) {
                event = new MoreEvent();
            } else if (paramStr.equals(EVENT_NAME_DATEPICKER)) {
                event = new DatepickerEvent();
            } else if (paramStr.equals(EVENT_NAME_KEYBACK)) {
                event = new KeybackEvent();
            } else if (paramStr.equals(EVENT_NAME_BAR_READER)) {
                event = new BarReaderEvent();
            } else if (paramStr.equals(EVENT_NAME_FACEBOOK)) {
                event = new FacebookEvent();
            }

            // setAttributes reads the behavior tag's own attributes before parseBehaviors moves
            // the parser deeper. componentInsideId ties the event to the view that owns it.
            if (event != null) {
                event.setAttributes(this);
                // 親のViewIdを保持する目的でTagにIdを持たせておく
                event.componentInsideId = ((View)component).getId();
                // Events are grouped by getEventType. A list is created on first use and put back.
                // When the map is shared, events of the same type from several parsers end up in
                // one list.
                List<AppEvent> eventList = mEventMap.get((event.getEventType()));
                if (eventList == null) {
                    eventList = new ArrayList<AppEvent>();
                }
                eventList.add(event);

                // 当該イベントを共有フィールドに登録
                mEventMap.put(event.getEventType(), eventList);

                // 当該イベントにぶら下がる振舞いを解析
                parseBehaviors(depth+1, component, event);
            }

            tag = waitBehaviorTag(depth); // 次の振舞いが無ければゼロが返る
        }
    }

    /**
     * "behaviors"タグが含まれるか検索する
     * @param depth
     * @return 出現したタグ
     */
    private int waitBehaviorsTag(int depth){
        return waitTags(depth, TAG_NAME_BEHAVIORS);
    }

    /**
     * NavigationBarBehaviorsをパースし、behaviors下にぶら下がる振る舞いを返却する。
     * @param component Behaviorの親となるコンポーネント
     * @return パースされたBehaviorのリスト
     * @throws Throwable 
     */
    public List<AppBehavior> parseBehaviors(ICustomView component) throws Throwable {
        try {

            List<AppBehavior> resultList = null;

            // The depths are fixed: the behaviors tag is searched at depth 2 and its actions at
            // depth 3. This entry point therefore expects the behaviors element directly under the
            // root.
            int tag = waitBehaviorsTag(2);
            if (tag > 0) {
                // The TouchUpEvent only collects the behaviors and is never added to mEventMap.
                // Its list is returned as is, or null when there was no behaviors tag or the tag
                // produced no actions.
                TouchUpEvent event = new TouchUpEvent();
                parseBehaviors(3, component, event);

                if (event.getBehaviors() != null && !event.getBehaviors().isEmpty()) {
                    resultList = event.getBehaviors();
                }
            }

            // 最後の後処理
            runPostProcess();

            return resultList;
        } catch (Exception e) {
            // Only Exceptions are logged here and rethrown; other Throwables pass through
            // unlogged.
            Log.e(getClass().getSimpleName(), "パース処理中に予期しない例外を捕捉" ,e);
            throw e; // 上位に渡す
        }
    }

    /**
     * 後処理を実行する
     */
    private void runPostProcess() {

        // すべてのViewPostProcにて後処理実行
        int size = mPostProcViews.size();
        // Runs each queued view's postProcess in queue order, then empties the queue, so a second
        // call in the same parse does nothing. parse and the public parseBehaviors each call it
        // once, at the end.
        for (int i=0; i<size; i++) {
            mPostProcViews.get(i).postProcess();
        }
        mPostProcViews.clear(); // 処理済みなので破棄する
    }

    private int waitActionTags(int depth){
        return waitTags(depth, TAG_SET_BEHAVIORS);
    }

    /**
     * behaviorsをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param component 親となるコンポーネント
     * @param event parseBehaviorsに呼び出された場合、紐づくイベント
     * @throws Throwable 
     */
    private void parseBehaviors(int depth, ICustomView component, AppEvent event) throws Throwable {
        // Each action tag at this depth becomes one behavior, appended to the event's list in
        // document order.
        int tag = waitActionTags(depth);

        while(tag > 0){
            AppBehavior behavior = null;

            // A matched number with no case here leaves behavior null, so the tag is skipped and
            // the loop continues with the next one.
            switch(tag){
            case TAG_BEHAVIOR_CHANGE_TAB:
                behavior = new ChangeTabBehavior();
                break;
            case TAG_BEHAVIOR_PUSH_NAV:
                behavior = new PushNavBehavior();
                break;
            case TAG_BEHAVIOR_POP_NAV:
                behavior = new PopNavBehavior();
                break;
            case TAG_BEHAVIOR_OPEN_MODAL:
                behavior = new OpenModalBehavior();
                break;
            case TAG_BEHAVIOR_CLOSE_MODAL:
                behavior = new CloseModalBehavior();
                break;
            case TAG_BEHAVIOR_SHOW_ALERT:
                behavior = new ShowAlertBehavior();
                break;
            case TAG_BEHAVIOR_OPEN_SAFARI:
                behavior = new OpenSafariBehavior();
                break;
            case TAG_BEHAVIOR_HTTP:
                behavior = new HttpBehavior();
                break;
            case TAG_BEHAVIOR_LOAD_COMPONENTS:
                behavior = new LoadComponentsBehavior();
                break;
            case TAG_BEHAVIOR_RELOAD:
                behavior = new ReloadBehavior();
                break;
            case TAG_BEHAVIOR_ANIMATION:
                behavior = new AnimationBehavior();
                break;
            case TAG_BEHAVIOR_MOVE_TO:
                behavior = new MoveToBehavior();
                break;
            case TAG_BEHAVIOR_MOVE_BY:
                behavior = new MoveByBehavior();
                break;
            case TAG_BEHAVIOR_RESIZE_TO:
                behavior = new ResizeToBehavior();
                break;
            case TAG_BEHAVIOR_RESIZE_BY:
                behavior = new ResizeByBehavior();
                break;
            case TAG_BEHAVIOR_COLOR:
                behavior = new ColorBehavior();
                break;
            case TAG_BEHAVIOR_ALPHA:
                behavior = new AlphaBehavior();
                break;
            case TAG_BEHAVIOR_CHANGE_IMAGE:
                behavior = new ChangeImageBehavior();
                break;
            case TAG_BEHAVIOR_CHANGE_TEXT:
                behavior = new ChangeTextBehavior();
                break;
            case TAG_BEHAVIOR_OPEN_HOVER:
                behavior = new OpenHoverBehavior();
                break;
            case TAG_BEHAVIOR_CLOSE_HOVER:
                behavior = new CloseHoverBehavior();
                break;
            case TAG_BEHAVIOR_SELECT_PHOTO:
                behavior = new SelectPhotoBehavior();
                break;
            case TAG_BEHAVIOR_BIND:
                behavior = new BindBehavior();
                break;
            case TAG_BEHAVIOR_ADD_COMPONENTS:
                behavior = new AddComponentsBehavior();
                break;
            case TAG_BEHAVIOR_REMOVE_COMPONENT:
                behavior = new RemoveComponentBehavior();
                break;
            case TAG_BEHAVIOR_LOAD_BEHAVIORS:
                behavior = new LoadBehaviorsBehavior();
                break;
            case TAG_BEHAVIOR_OPEN_MAILER:
                behavior = new OpenMailerBehavior();
                break;
            case TAG_BEHAVIOR_GPS:
                behavior = new GpsBehavior();
                break;
            case TAG_BEHAVIOR_SET_BADGE:
                behavior = new SetBadgeBehavior();
                break;
            case TAG_BEHAVIOR_UPDATE_TIME:
                behavior = new UpdateTimeBehavior();
                break;
            case TAG_BEHAVIOR_SHOW_ACTIONSHEET:
                behavior = new ShowActionsheetBehavior();
                break;
            case TAG_BEHAVIOR_FINISH_MORE:
                behavior = new FinishMoreBehavior();
                break;
            case TAG_BEHAVIOR_STOP_MORE:
                behavior = new StopMoreBehavior();
                break;
            case TAG_BEHAVIOR_SHOW_DATEPICKER:
                behavior = new ShowDatePickerBehavior();
                break;
            case TAG_BEHAVIOR_CHECK_VERSION:
                behavior = new CheckVersionBehavior();
                break;
            case TAG_BEHAVIOR_START_TIMER:
                behavior = new StartTimerBehavior();
                break;
            case TAG_BEHAVIOR_STOP_TIMER:
                behavior = new StopTimerBehavior();
                break;
            case TAG_BEHAVIOR_START_LOADING:
                behavior = new StartLoadingBehavior();
                break;
            case TAG_BEHAVIOR_STOP_LOADING:
                behavior = new StopLoadingBehavior();
                break;
            case TAG_BEHAVIOR_FOCUS:
                behavior = new FocusBehavior();
                break;
            case TAG_BEHAVIOR_OPEN_SIDE_LEFTMENU_BEHAVIORS:
                behavior = new OpenLeftmenuBehavior();
                break;
            case TAG_BEHAVIOR_START_BAR_READER:
                behavior = new StartBarReaderBehavior();
                break;
            case TAG_BEHAVIOR_STOP_BAR_READER:
                behavior = new StopBarReaderBehavior();
                break;
            case TAG_BEHAVIOR_FACEBOOK:
                behavior = new FacebookBehavior();
                break;
            case TAG_BEHAVIOR_RESTART_MONITOR_BEACON:
                behavior = new RestartMonitorBeaconBehavior();
                break;
            default:
                break;
            }

            // Attributes are read before behaviorAdditionalParse descends one level. If
            // getBehaviors returns null, a new list is created and set on the event first. The
            // event therefore shares the same list object that later behaviors are added to.
            if (behavior != null) {
                behavior.setAttributes(this);
                behavior.setParentView(component);
                List<AppBehavior> behaviorList = event.getBehaviors();
                if (behaviorList == null) {
                    behaviorList = new ArrayList<AppBehavior>();
                    event.setBehaviors(behaviorList);
                }
                behaviorList.add(behavior);

                // extended tag parse
                behaviorAdditionalParse(depth+1, behavior);
            }

            tag = waitActionTags(depth);
        }
    }

    private int waitComponentTags(int depth){
        return waitTags(depth, TAG_SET_COMPONENTS);
    }

    /**
     * 複数のcomponentをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param parent componentの親Viewとなるview
     * @param container 包括先のView
     * @throws Throwable 
     */
    private void parseComponents(int depth, ICustomView parent, ICustomView container) throws Throwable {
        // Loops over sibling component tags at this depth. Each one, including its whole subtree,
        // is finished by procComponent before the next sibling is searched for.
        int tag = waitComponentTags(depth);

        while(tag > 0) {
            procComponent(tag, depth, parent, container);
            tag = waitComponentTags(depth);
        }
    }

    /**
     * 該当depthのcomponent処理を行う
     * @param component_tag component_tag
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param parent componentの親Viewとなるview
     * @param container 包括先のView
     * @throws Throwable 
     */
    private void procComponent(int component_tag, int depth, ICustomView parent, ICustomView container) throws Throwable {
    	
        // view stays null for the behaviors tag. That tag is sent to parseEvents one level deeper,
        // with the current parent as the component owning the events.
        ICustomView view = null;

        // 画面部品を分岐させる　イベント定義と処理を同じ空間に配置
        if (component_tag == TAG_BEHAVIOR_COMPONENTS) {
            // イベント定義の処理を親となる処理に委譲
            parseEvents(depth+1, parent);
        } else {
            // 各種画面部品Viewの生成を委譲
            switch(component_tag){
            case TAG_COMPONENT_IMG:
                view = new ImgView(mContext);
                break;
            case TAG_COMPONENT_BOX:
                view = new BoxView(mContext);
                break;
            case TAG_COMPONENT_SCROLL:
                view = new ScrollView(mContext);
                break;
            case TAG_COMPONENT_ZOOM:
                view = new ZoomView(mContext);
                break;
            case TAG_COMPONENT_GALLERY:
                view = new GalleryView(mContext);
                break;
            case TAG_COMPONENT_LABEL:
                view = new LabelView(mContext);
                break;
            case TAG_COMPONENT_HR:
                view = new HrView(mContext);
                break;
            case TAG_COMPONENT_VR:
                view = new VrView(mContext);
                break;
            case TAG_COMPONENT_TEXT:
                view = new TextView(mContext);
                break;
            case TAG_COMPONENT_TEXTAREA:
                view = new TextareaView(mContext);
                break;
            case TAG_COMPONENT_SWITCH:
                view = new SwitchView(mContext);
                break;
            case TAG_COMPONENT_MAP:
                view = new StaticMapView(mContext);
                break;
            case TAG_COMPONENT_WEB:
                view = new WebView(mContext);
                break;
            case TAG_COMPONENT_WEB_TOOL:
                view = new WebToolView(mContext);
                // web_tool is the only view queued for post-processing here, and the cast requires
                // WebToolView to implement IPostProcessView. Its postProcess runs when parse or
                // the public parseBehaviors finishes.
                mPostProcViews.add((IPostProcessView)view); // 後処理リストにwebtoolを格納
                break;
            case TAG_COMPONENT_BAR_READER:
                view = new BarReaderView(mContext);
                break;
            }

            // Children of a plain component receive the same outer container as the component
            // itself, unless an extension parser places them otherwise.
            initView(view, parent, container);

            // ギャラリー項目の唯一の画像は原点に配置する
            if ((component_tag == TAG_COMPONENT_IMG) && (parent instanceof GalleryItemView)) {
                // initView has just added the image to the gallery item's children, so a size of 1
                // means it is the item's first child. Only in that case are its x and y forced to
                // 0.
                if (parent.getChildren().size() == 1) {
                    view.getBaseInfo().setX(0);
                    view.getBaseInfo().setY(0);
                }
            }

            // initLayout runs before calcMax and before any children are parsed, and init runs
            // only after them, in the same order as parseComponentWithSubTree.
            view.initLayout();

            // set max size if need
            calcMax(view);

            // カスタムViewの場合
            int funcDepth = depth + 1;
            // Child tags sit one level deeper than the component's own tag. A true result from an
            // extension view skips generic parsing.
            if (this.componentAdditionalParse(funcDepth, view) == false) {
                // 子の画面部品を解析する
                parseComponents(funcDepth, view, container);
            }

            view.init(null);

            if ((view.getBaseInfo().getHeight() == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue())
                || (view.getBaseInfo().getWidth() == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue()))
            {
                ((LabelView)view).calcSize();
            }
            
            // Runs last, once the view's size is final, and may enlarge the parent when the parent
            // is fit-sized.
            adjustPosition(view,parent);                                
        }
    }

    /**
     * Max値が設定された場合、親からWidthHeightを算出・設定
     * @param target　対象のView
     * */
    private void calcMax(ICustomView target) {

        // 端末情報取得
        TerminalInfoCache tic = TerminalInfoCache.getInstance();
        
        // Maxテスト
        if (target.getBaseInfo().hasMaxSize()) {
            
            //最大Width設定
            if (target.getBaseInfo().getWidth() == ViewDelegation.MAX) {            
                // For example, a screen 1080 pixels wide and an absoluteX of 100 give a calcWidth
                // of 980; any fraction is dropped by the int cast.
                int calcWidth = (int)(tic.getWidthPixelsForDouble() - target.getBaseInfo().getAbsoluteX());
                target.getBaseInfo().setCalcWidth(calcWidth);
            }
            //最大Height設定
            if (target.getBaseInfo().getHeight() == ViewDelegation.MAX) {
                // For example, a screen height of 1920 minus a status bar of 72 minus an absoluteY
                // of 200 gives 1648. Subtracting a tab bar of 150 and a nav bar of 120 leaves
                // 1378. Only the screen part is cast before the bar heights come off.
                int calcHeight = (int)(tic.getHeightPixelsForDouble() 
                	      -tic.getStatusHeightPixelsForDouble() - target.getBaseInfo().getAbsoluteY()
                	) - mTabHeight - mNavHeight;
                target.getBaseInfo().setCalcHeight(calcHeight);
            }    
        }
    }

    /** 
     * 包括先を指定された場合に、位置を補正
     * @param adjustTarget 補正対象のView
     * @param Container 補正に使用する親のView
     */
    private void adjustPosition(ICustomView adjustTarget,ICustomView Container) {

        // position指定下の処置
        ViewBaseInfo viewInfo = adjustTarget.getBaseInfo();
        // position names another component by its id attribute, registered in document order by
        // initView. If that name is not registered yet, for example one declared later in the
        // document, the method returns here: the view keeps its coordinates, and the fit handling
        // below is skipped as well.
        String posId = viewInfo.getPosition();

        // positionが設定されていた場合の処理
        if (StringUtil.isNotNull(posId)) {
            
            ICustomView base = mFragment.getComponent(posId);
            if (base == null) { //nullだった場合
                return; // 基準が無いので無視する
            }
            ViewBaseInfo baseInfo = base.getBaseInfo();
            // left_top adds the view's x and y to the base's absolute point; right variants also
            // add the base's calcWidth, and bottom variants its calcHeight. For example, a base at
            // 50,100 with calcWidth 200 and a view with x 10 and y 5 give right_top an absolute
            // position of 260,105.
            switch (viewInfo.getOrigin()) {
                
            case left_top:
                viewInfo.setAbsoluteX(
                        baseInfo.getAbsoluteX() + viewInfo.getX());
                viewInfo.setAbsoluteY(
                        baseInfo.getAbsoluteY() + viewInfo.getY());                
                break;
            case right_top:
                viewInfo.setAbsoluteX(
                        baseInfo.getAbsoluteX() + baseInfo.getCalcWidth() + viewInfo.getX());
                viewInfo.setAbsoluteY(
                        baseInfo.getAbsoluteY() + viewInfo.getY());                
                break;
            case left_bottom:
                viewInfo.setAbsoluteX(
                        baseInfo.getAbsoluteX() + viewInfo.getX());
                viewInfo.setAbsoluteY(
                        baseInfo.getAbsoluteY() + baseInfo.getCalcHeight() + viewInfo.getY());                
                break;
            case right_bottom:
                viewInfo.setAbsoluteX(
                        baseInfo.getAbsoluteX() + baseInfo.getCalcWidth() + viewInfo.getX());
                viewInfo.setAbsoluteY(
                        baseInfo.getAbsoluteY() + baseInfo.getCalcHeight() + viewInfo.getY());                
                break;
            default:
                break;
            }
        }
        
        // width or height == fitだった場合
        if (adjustTarget.getBaseInfo().hasFitSize()) {
            
            // fit幅設定
            if (adjustTarget.getBaseInfo().getWidth() == ViewDelegation.FIT) {
                // A fit dimension adds padding once to whatever calcWidth or calcHeight holds at
                // this point, usually the size reached while its children were added. For example,
                // 120 with a padding of 8 becomes 128.
                int calcWidth = adjustTarget.getBaseInfo().getCalcWidth() 
                                        + adjustTarget.getBaseInfo().getPadding();
                adjustTarget.getBaseInfo().setCalcWidth(calcWidth);
            }
            
            // fit高さ設定と再計算
            if (adjustTarget.getBaseInfo().getHeight() == ViewDelegation.FIT) {
                int calcHeight = adjustTarget.getBaseInfo().getCalcHeight()
                                        + adjustTarget.getBaseInfo().getPadding();
                adjustTarget.getBaseInfo().setCalcHeight(calcHeight);
            }   
        }
        
        // コンテナ側がfitだった場合の処置
        if (Container.getBaseInfo().hasFitSize()) {
            
            // fit時のWidth処理
            if (Container.getBaseInfo().getWidth() == ViewDelegation.FIT) {
                
                // A fit container only grows. If the child's right edge passes the container's,
                // the container's calcWidth becomes the child's edge minus the container's
                // absoluteX. For example, a container at x 0 with calcWidth 100 and a child at x
                // 80 with calcWidth 50 give an edge of 130, so the container's calcWidth becomes
                // 130.
                int parentWidth = Container.getBaseInfo().getCalcWidth()
                    + Container.getBaseInfo().getAbsoluteX(); //親の最大サイズ
                int adjustTargetWidth = adjustTarget.getBaseInfo().getCalcWidth()
                    + adjustTarget.getBaseInfo().getAbsoluteX(); 
                if (parentWidth < adjustTargetWidth) {
                    // 再計算
                    adjustTargetWidth = (adjustTargetWidth-
                            Container.getBaseInfo().getAbsoluteX());
                    Container.getBaseInfo().setCalcWidth(adjustTargetWidth);
                }
            }
            
            // fit時のHeight処理
            if (Container.getBaseInfo().getHeight() == ViewDelegation.FIT) {
                
                // The same growth rule applies vertically, using absoluteY and calcHeight.
                int parentHeight = Container.getBaseInfo().getCalcHeight()
                    + Container.getBaseInfo().getAbsoluteY(); //親の最大サイズ
                int adjustTargetHeight = adjustTarget.getBaseInfo().getCalcHeight()
                + adjustTarget.getBaseInfo().getAbsoluteY();
                if (parentHeight < adjustTargetHeight) {
                    // 再計算
                    adjustTargetHeight = (adjustTargetHeight-
                            Container.getBaseInfo().getAbsoluteY());
                    Container.getBaseInfo().setCalcHeight(adjustTargetHeight);
                }
            }
        }
    }
    
  /**
   * 各詳細クラスとパーサーの結合インターフェースとして機能するメソッド
   * - 自分の子にパース機能を委譲することができる
   * @param depth
   * @param view
   * @return パースされたか否か
   * @throws Throwable 
   * */
  private boolean componentAdditionalParse(int depth, ICustomView view) throws Throwable {

      // A null view, or one that does not implement IContentParseExtendable, returns false, so the
      // caller parses its children generically.
      if (view == null) {
          return false;
      }

      try {
          // CustomViewの場合
          if (view instanceof IContentParseExtendable) {
              IContentParseExtendable customView = (IContentParseExtendable) view;
              // The view receives this parser and the depth of its child tags. Its boolean result
              // is passed back unchanged; a Throwable is logged and rethrown.
              return customView.parse(this, depth);
          }
      } catch (Throwable e) {
          Log.e(getClass().getSimpleName(), "パース処理の委譲中に予期しない例外を捕捉" ,e);
          throw e; // 上位に渡す
      }
      return false;
  }

  /**
   * 各詳細クラスとパーサーの結合インターフェースとして機能するメソッド
   * - 自分の子にパース機能を委譲することができる
   * @param depth
   * @param behavior
   * @return パースされたか否か
   * @throws Throwable 
   * */
  private boolean behaviorAdditionalParse(int depth, AppBehavior behavior) throws Throwable {

      if (behavior == null) {
          return false;
      }

      try {
          // 拡張パース対応のBehaviorの場合
          if (behavior instanceof IContentParseExtendable) {
              IContentParseExtendable extendable = (IContentParseExtendable) behavior;
              // Same delegation for behaviors. parseBehaviors ignores the boolean result, so a
              // behavior's own child tags are read only if it implements this interface.
              return extendable.parse(this, depth);
          }
      } catch (Throwable e) {
          Log.e(getClass().getSimpleName(), "パース処理の委譲中に予期しない例外を捕捉" ,e);
          throw e; // 上位に渡す
      }
      return false;
  }

    /**
     * 座標系（X・Y・W・H含む）属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @param isRegulate 占位設定(boolean)：true - する  false - しない
     * @return コンバート結果（MAX,FIT,AUTOでない場合）
     */
    static public int convertAttributeDimension(String value, int defaultValue, boolean isRegulate) {

        // Defaults in the range -3 to -1 are returned untouched, so numberRegulator never changes
        // those codes. Any other default is regulated when isRegulate is true.
        if (StringUtil.isNull(value)) {
            // MAX, FIT, AUTOの場合
            if ((defaultValue >= -3) && (defaultValue <= -1)) {
                return defaultValue;
            }

            return isRegulate ? mTerminalInfoCache.numberRegulator(defaultValue) : defaultValue;
        }

        // A value getEnum recognises returns that constant's value. Otherwise "120" parses to 120
        // and is returned either as is or regulated, and "12.9" truncates to 12. Text that neither
        // matches nor parses returns INVALID_INT, whatever the default is.
        EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT convertedVal = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.getEnum(value);
        if (convertedVal == null) {
            // 数値指定の場合
            float fvalue = StringUtil.parseFloat(value);
            if (fvalue != StringUtil.INVALID_FLOAT) {
                return isRegulate ? mTerminalInfoCache.numberRegulator((int)fvalue) : (int)fvalue;
            }

            return StringUtil.INVALID_INT;
        } else {
            // MAX, FIT, AUTOの場合
            return convertedVal.getValue();
        }
    }

    /**
     * 整数属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @param isRegulate 占位設定(boolean)：true - する  false - しない
     * @return コンバート結果
     */
    static public int convertAttributeInteger(String value, int defaultValue, boolean isRegulate) {

        // A value tryParseInt cannot read falls back to the default, and that default is regulated
        // too when isRegulate is true.
        int result = StringUtil.tryParseInt(value, defaultValue);
        return isRegulate ? mTerminalInfoCache.numberRegulator(result) : result;
    }

    /**
     * 整数属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @param isRegulate 占位設定(boolean)：true - する  false - しない
     * @return コンバート結果
     */
    static public long convertAttributeLong(String value, long defaultValue, boolean isRegulate) {

        // Same rule as the int converter, using the long parser and the long form of
        // numberRegulator.
        long result = StringUtil.tryParseLong(value, defaultValue);
        return isRegulate ? mTerminalInfoCache.numberRegulator(result) : result;
    }

    /**
     * 浮動小数点属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @param isRegulate 占位設定(boolean)：true - する  false - しない
     * @return コンバート結果
     */
    static public float convertAttributeFloat(String value, float defaultValue, boolean isRegulate) {

        // Same rule, with float parsing and regulation; no truncation happens here.
        float result = StringUtil.tryParseFloat(value, defaultValue);
        return isRegulate ? mTerminalInfoCache.numberRegulator(result) : result;
    }

    /**
     * 浮動小数点属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @param isRegulate 占位設定(boolean)：true - する  false - しない
     * @return コンバート結果
     */
    static public double convertAttributeDouble(String value, double defaultValue, boolean isRegulate) {

        // Same rule, with double parsing and regulation.
        double result = StringUtil.tryParseDouble(value, defaultValue);
        return isRegulate ? mTerminalInfoCache.numberRegulator(result) : result;
    }

    /**
     * 行数(lines)属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @return コンバート結果
     */
    static public int convertAttributeLines(String value, int defaultValue) {

        // autoの場合
        if (EnumConst.ATTRIBUTE_LABEL_LINES.auto.toString().equals(value)) {
            // Only the exact text of the auto constant selects its value. Anything else is read as
            // an unregulated integer, with the default used when parsing fails.
            return EnumConst.ATTRIBUTE_LABEL_LINES.auto.getValue();
        } else {
            return convertAttributeInteger(value, defaultValue, false);
        }
    }

    /**
     * カラー属性のタイプコンバータ
     * @param value 設定値
     * @param defaultValue デフォルト値
     * @return コンバート結果
     */
    static public int convertAttributeColor(String value, String defaultValue) {

        // When value does not parse, the default string is parsed instead. If the default is
        // invalid too, its INVALID_COLOR result is returned.
        int converted = ColorUtil.parseColor(value);
        return converted == ColorUtil.INVALID_COLOR ?
                ColorUtil.parseColor(defaultValue) : converted;
    }

    /**
     * 文字列属性のタイプコンバータ
     * @param value 設定値
     * @param componentFieldAnnotaion 属性のアノテーション
     * @return コンバート結果
     */
    static public String convertAttributeString(String value, ComponentFieldAnnotaion componentFieldAnnotaion) {
        // Only null falls back to the annotation default; an empty string is returned unchanged.
        return value == null ? componentFieldAnnotaion.defaultValue : value;
    }

    /**
     * 列挙型属性のタイプコンバータ
     * @param field 属性のFiled
     * @param value 設定値
     * @param componentFieldAnnotaion 属性のアノテーション
     * @return コンバート結果
     * @throws Exception タイプコンバート時に例外が発生
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static public Enum<?> convertAttributeEnum(Field field, String value, ComponentFieldAnnotaion componentFieldAnnotaion) throws Exception {

        // Looks up the cached getEnum for the field's declared type. Before preCache has run the
        // map is empty, so every call throws.
        Method method = mEnumFactoryMethods.get(field.getType());
        if (method == null) {
            Log.e("ContentParser", String.format("列挙型[%s]にメソッドgetEnum(String)が定義されていません", field.getType().getSimpleName()) );
            throw new Exception();
        } else {
            try {
                // getEnum is invoked statically with the raw value. A null result retries with the
                // annotation's default text, and a second null throws IllegalArgumentException,
                // which the catch below logs again and rethrows.
                Enum enumVal = (Enum) method.invoke(null, value);
                if (enumVal == null) {
                    enumVal = (Enum) method.invoke(null, componentFieldAnnotaion.defaultValue);

                    if (enumVal == null) {
                        Log.e("ContentParser", String.format("型[%s]に列挙子(%s)は定義されていません", field.getType().getSimpleName(), componentFieldAnnotaion.defaultValue) );
                        throw new IllegalArgumentException();
                    }
                }

                return enumVal;
            } catch (Exception e) {
                Log.e("ContentParser", String.format("%s.getEnum(%s)呼び出し中に予期しない例外を補足",
                        field.getType().getSimpleName(), componentFieldAnnotaion.defaultValue) );
                throw e;
            }
        }
    }

    /**
     * disposeを行う
     */
    public void dispose(){
        // After this both fields are null; every view build and every initView call uses them, so
        // the parser is not used for parsing again.
        mFragment = null;
        mContext = null;
    }

    private int waitAnimationTags(int depth){
        return waitTags(depth, TAG_SET_ANIMATIONS);
    }
    
    /**
     * animationItemのパースをする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param parent 親となるViewオブジェクト
     * @return パースされたAnimationItemのリスト
     */
    public List<AnimationItemBehavior> parseAnimationItem(int depth, ICustomView parent) {
        // Unlike parseBehaviors, these items are collected into a returned list rather than
        // attached to an event, and no extension parsing runs for them. The list is empty, never
        // null, when nothing matches.
        List<AnimationItemBehavior> behaviors = new ArrayList<AnimationItemBehavior>();

        int tag = waitAnimationTags(depth);

        while(tag > 0){
            AnimationItemBehavior behavior = null;

            switch(tag){
            case TAG_ANIMATION_MOVE_TO:
                behavior = new MoveToBehavior();
                break;
            case TAG_ANIMATION_MOVE_BY:
                behavior = new MoveByBehavior();
                break;
            case TAG_ANIMATION_RESIZE_TO:
                behavior = new ResizeToBehavior();
                break;
            case TAG_ANIMATION_RESIZE_BY:
                behavior = new ResizeByBehavior();
                break;
            case TAG_ANIMATION_COLOR:
                behavior = new ColorBehavior();
                break;
            case TAG_ANIMATION_ALPHA:
                behavior = new AlphaBehavior();
                break;
            default:
                break;
            }

            // The parent view recorded on each item is the one passed in, not a view created here.
            if (behavior != null) {
                behavior.setAttributes(this);
                behavior.setParentView(parent);
                behaviors.add(behavior);
            }

            tag = waitAnimationTags(depth);
        }

        return behaviors;
    }

    private int waitHttpItemTags(int depth){
        return waitTags(depth, TAG_SET_HTTP);
    }

    /**
     * httpのparamタグをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @return パースされたhttpRequestItemのリスト
     */
    public List<HttpRequestBehaviorItem> parseHttpRequestItems(int depth) {

        // Each item reads its own attributes through setAttribute. The list keeps document order
        // and is empty, never null, when no item tag is found.
        List<HttpRequestBehaviorItem> items = new ArrayList<HttpRequestBehaviorItem>();

        int tag = waitHttpItemTags(depth);

        while(tag > 0) {
            HttpRequestBehaviorItem behavior = null;

            switch(tag){
            case TAG_HTTP_TEXT:
                behavior = new HttpRequestBehaviorItemText();
                break;
            case TAG_HTTP_SWITCH:
                behavior = new HttpRequestBehaviorItemSwitch();
                break;
            case TAG_HTTP_STRING:
                behavior = new HttpRequestBehaviorItemString();
                break;
            case TAG_HTTP_PHOTO:
                behavior = new HttpRequestBehaviorItemPhoto();
                break;
            case TAG_HTTP_DEVICETOKEN:
                behavior = new HttpRequestBehaviorItemDeviceToken();
                break;
            default:
                break;
            }

            if (behavior != null) {
                behavior.setAttribute(this);
                items.add(behavior);
            }

            tag = waitHttpItemTags(depth);
        }

        return items;
    }

    private int waitGalleryTags(int depth){
        return waitTags(depth, TAG_SET_GALLERY);
    }

    /**
     * Pagerタグをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param gallery 親GalleryView
     * @throws Throwable 
     */
    public void parseGallery(int depth, GalleryView gallery) throws Throwable {
        int tag = waitGalleryTags(depth); 

        while(tag > 0){
            switch(tag) {
            case TAG_GALLERY_ITEMS:
                // Each items block builds a fresh adapter, so a second items block replaces the
                // first through setAdapter.
                GalleryAdapter adapter = new GalleryAdapter();
                int itemDepth = depth+1;
                // item tags are searched one level below items, and each item's content two levels
                // below.
                int itemTag = waitTags(itemDepth, TAG_NAME_ITEM);

                while(itemTag > 0){

                    // ItemViewは親にGalleryViewを持つ
                    GalleryItemView view = new GalleryItemView(gallery.getContext());

                    // With the gallery as parent, the item goes into the gallery's container view,
                    // and the item view itself becomes the container for its content.
                    parseComponentWithSubTree(depth+2, gallery, view);

                    adapter.pages.add(view);
                    itemTag = waitTags(itemDepth, TAG_NAME_ITEM);
                }

                gallery.setAdapter(adapter);
                break;
            case TAG_GALLERY_PAGER:
                // ページャーはGalleryViewを親として構築する

                GalleryPagerView pager = new GalleryPagerView(gallery.getContext());
                // The pager's own tags are read one level deeper, and it follows the same
                // container rule as the items.
                parseComponentWithSubTree(depth+1, gallery, pager);
                break;
    
            }
            tag = waitGalleryTags(depth);
        }
    }

    private int waitLabelTags(int depth){
        return waitTags(depth, TAG_SET_LABEL);
    }

    private int waitFormatRuleTags(int depth){
        return waitTags(depth, TAG_SET_FORMAT_RULE);
    }

    /**
     * Labelをパースする
     * @param depth 処理対象となる最後の開始タグの深さ
     * @param view 親Label(TextViewを利用)コンポーネント
     * @throws Throwable 
     */
    public List<FormatRule> parseLabel(int depth, LabelView view) throws Throwable {

        // Returns null when the label has no format_rules tag. A second format_rules tag replaces
        // the rules collected from the first.
        int tag = waitLabelTags(depth);
        List<FormatRule> ret = null;

        while(tag > 0){
            if (tag == TAG_LABEL_FORMAT_RULES) {
                ret = new ArrayList<FormatRule>();
                int formatRuleDepth = depth+1;
                int formatRuleTag = waitFormatRuleTags(formatRuleDepth);
                while(formatRuleTag > 0){
                    FormatRule rule = parseFormatRule(formatRuleTag);
                    if (rule != null) {
                        ret.add(rule);
                    }
                    formatRuleTag = waitFormatRuleTags(formatRuleDepth);
                }
            } else {
                // Any other tag becomes a child component, with the label as logical parent and
                // the label's container as its ViewGroup.
                procComponent(tag, depth, view, view.getContainerView());
            }

            tag = waitLabelTags(depth);
        }

        return ret;
    }

    private FormatRule parseFormatRule(int tag) {

        // Any number outside 1 to 6, including 0, yields null, and parseLabel then skips the rule.
        if (tag == 0)
            return null;

        DateFormatRule rule = null;
        switch (tag) {
        case TAG_FORMAT_RULE_EQ:
            rule = new DateFormatRuleEq();
            break;
        case TAG_FORMAT_RULE_NE:
            rule = new DateFormatRuleNe();
            break;
        case TAG_FORMAT_RULE_LT:
            rule = new DateFormatRuleLt();
            break;
        case TAG_FORMAT_RULE_LE:
            rule = new DateFormatRuleLe();
            break;
        case TAG_FORMAT_RULE_GT:
            rule = new DateFormatRuleGt();
            break;
        case TAG_FORMAT_RULE_GE:
            rule = new DateFormatRuleGe();
            break;
        default:
            break;
        }

        if (rule != null) {
            // Copies the value and format attributes of the current rule tag onto the new rule.
            setAttributes(rule, ATTR_SET_FORMAT_RULE);
        }

        return rule;
    }

    public List<Button> parseButtons(int depth) {
        // Returns null, not an empty list, when no button tag is found; the list is created at the
        // first button.
        int tag = waitTags(depth, TAG_NAME_BUTTON);
        List<Button> ret = null;
        int count = 0;

        while(tag > 0){
            if (count == 0) {
                ret = new ArrayList<Button>();
            }

            Button btn = new Button();
            setAttributes(btn, ATTR_SET_BUTTON);
            ret.add(btn);
            count++;

            tag = waitTags(depth, TAG_NAME_BUTTON);
        }

        return ret;
    }

    /**
     * "Map"のイベントリストを返却する
     * @return "Map"のイベントリスト
     */
    public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
        // Returned by reference, so a caller can pass this map to another parser's constructor to
        // keep adding events to it.
        return mEventMap;
    }

    /**
     * idのHashSetを返却する
     * @return idのHashSet
     */
    public HashSet<Integer> getComponentInsideIdMap() {
        // Returned by reference; it holds every ID generateId issued while this parser, or any
        // parser sharing the set, was running.
        return mComponentInsideIdMap;
    }
}
