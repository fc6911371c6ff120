/*
 * Builds an AppContext from XML bytes in one forward pass over the pull parser that AppXmlParser
 * wraps. loadAppContext finds context at depth 2 and hands its tab_bar, nav_bar and assets
 * children to loaders. Each loader reads attributes from its own start tag first, then searches
 * one level deeper with waitTags, and takes text with getText. The parser never rewinds, so
 * elements are read only in the order the loaders ask for them. Elements that are not in a
 * searched set are skipped along with their subtrees.
 */
package jp.prilevo.cloudnine9.parser;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.behavior.LoadComponentsBehavior;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.contents.event.ViewWillAppearEvent;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Assets;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Badge;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Caption;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Icons;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Img;
import jp.prilevo.cloudnine9.datacontainer.appcontext.NavBar;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tab;
import jp.prilevo.cloudnine9.datacontainer.appcontext.TabBar;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tabs;

public class AppContextParser extends AppXmlParser {

	private static final String TAG_NAME_CONTEXT = "context";
	private static final String TAG_NAME_TAB_BAR = "tab_bar";
	private static final String TAG_NAME_NAV_BAR = "nav_bar";
	private static final String TAG_NAME_ASSETS = "assets";

	private static final String TAG_NAME_TABS = "tabs";
	private static final String TAG_NAME_BADGE = "badge";

	private static final String TAG_NAME_TAB = "tab";
	private static final String TAG_NAME_BEHAVIORS = "behaviors";
	private static final String TAG_NAME_CAPTION = "caption";
	private static final String TAG_NAME_ICONS = "icons";

	private static final String TAG_NAME_IMG = "img";
	
	private static final String TAG_NAME_BEHAVIOR = "behavior";
	private static final String TAG_NAME_LOAD_COMPONENTS = "load_components";
	
	private static final String TAG_NAME_ASSET = "asset";
	private static final String TAG_NAME_ID = "id";
	private static final String TAG_NAME_PATH = "path";
	private static final String TAG_NAME_RETINA_PATH = "retina_path";
	private static final String TAG_NAME_WIDTH = "width";
	private static final String TAG_NAME_HEIGHT = "height";
	
	/**
	 * waitTags returns a 1-based position in these arrays, and the TAG_ integer constants below
	 * must match that position; for example nav_bar is second here and TAG_NAV_BAR is 2, so
	 * reordering an array means renumbering its constants.
	 */
	private static final String[] TAG_SET_CONTEXT = {TAG_NAME_TAB_BAR, TAG_NAME_NAV_BAR, TAG_NAME_ASSETS };
	private static final String[] TAG_SET_TAB     = {TAG_NAME_ICONS, TAG_NAME_CAPTION, TAG_NAME_BEHAVIORS };
	private static final String[] TAG_SET_ASSET   = {TAG_NAME_ID, TAG_NAME_PATH, TAG_NAME_RETINA_PATH, TAG_NAME_WIDTH, TAG_NAME_HEIGHT };

	// アトリビュート名
	private static final String ATTR_NAME_VERSION = "version";
	private static final String ATTR_NAME_ID = "id";
	private static final String ATTR_NAME_STATE = "state";
	private static final String ATTR_NAME_ASSET = "asset";
	private static final String ATTR_NAME_INIT = "init";
	private static final String ATTR_NAME_BACKGROUND = "background";
	private static final String ATTR_NAME_BACKGROUND_SELECTED = "background_selected";
	private static final String ATTR_NAME_COLOR = "color";
	private static final String ATTR_NAME_FONT = "font";
	private static final String ATTR_NAME_SIZE = "size";
	private static final String ATTR_NAME_WEIGHT = "weight";
	private static final String ATTR_NAME_HEIGHT = "height";
	private static final String ATTR_NAME_WIDTH = "width";
	private static final String ATTR_NAME_STYLE = "style";
	private static final String ATTR_NAME_ROW_HEIGHT = "row_height";
	private static final String ATTR_NAME_X = "x";
	private static final String ATTR_NAME_EVENT = "event";
	private static final String ATTR_NAME_URL = "url";
	
	// アトリビュートのセット
	private static final String[] ATTR_SET_TAB_BAR = {
			ATTR_NAME_INIT,
			ATTR_NAME_BACKGROUND,
			ATTR_NAME_HEIGHT,
			ATTR_NAME_STYLE,
			ATTR_NAME_WIDTH,
			ATTR_NAME_ROW_HEIGHT
	};

	private static final String[] ATTR_SET_IMG = {
			ATTR_NAME_STATE,
			ATTR_NAME_ASSET
	};

	private static final String[] ATTR_SET_CAPTION = {
			ATTR_NAME_SIZE,
			ATTR_NAME_WEIGHT,
			ATTR_NAME_X,
			ATTR_NAME_COLOR
	};
	
	private static final String[] ATTR_SET_NAV_BAR = {
			ATTR_NAME_BACKGROUND,
			ATTR_NAME_HEIGHT
	};

	private static final String[] ATTR_SET_ICON = {
			ATTR_NAME_X
	};
	
	/**
	 * XmlPullParser depth of the context element: the document root is depth 1, context is its
	 * child at 2, tab_bar and its siblings are at 3, and so on down.
	 */
	private static final int CONTENTS_START_DEPTH = 2;
	
	//parse基点タグ
	private static final int TAG_CONTEXT   = 1;

	// contextの子供タグ
	private static final int TAG_TAB_BAR   = 1;
	private static final int TAG_NAV_BAR   = 2;
	private static final int TAG_ASSETS    = 3;
	
	// tabの子供タグ
	private static final int TAG_ICONS     = 1;
	private static final int TAG_CAPTION   = 2;
	private static final int TAG_BEHAVIORS = 3;
	
	// asset内のタグ
	private static final int TAG_ASSET_ID         = 1;
	private static final int TAG_ASSET_PATH       = 2;
	private static final int TAG_ASSET_RETINA_PATH= 3;
	private static final int TAG_ASSET_WIDTH      = 4;
	private static final int TAG_ASSET_HEIGHT     = 5;
	
	
	public AppContextParser(byte[] data){
		super(data);
	}
		
	/**
	 * Children of context may come in any order and may repeat; a later tab_bar, nav_bar or assets
	 * replaces the one read before, and a missing one leaves that field as constructed.
	 */
	public AppContext loadAppContext(){

		AppContext context = new AppContext();

		int tag = waitTags(CONTENTS_START_DEPTH, TAG_NAME_CONTEXT);
		if ( tag == TAG_CONTEXT ) {
			// Must run before the next waitTags, which moves the parser off the context start tag.
			setAttributes(context, ATTR_NAME_VERSION);
		}
		
		// Returns 0 on reaching the context end tag at depth 2, which ends the loop.
		tag = waitTags(CONTENTS_START_DEPTH + 1, TAG_SET_CONTEXT);
		while (tag > 0) {
			switch (tag) {
			    case TAG_TAB_BAR:
			    	context.tabBar = loadTabBar(CONTENTS_START_DEPTH + 2);		    		
		    		break;
			    case TAG_NAV_BAR:
			    	// Only attributes are read, and any children of nav_bar are passed over by the
			    	// next depth-3 search.
			    	context.navBar = loadNavBar();
			    	break;
			    case TAG_ASSETS :
			    	context.assets = loadAssets(CONTENTS_START_DEPTH + 2);
			    	break;
			}
			tag = waitTags(CONTENTS_START_DEPTH + 1, TAG_SET_CONTEXT);
		}
			
		return context;
	}
		
	/**
	 * Runs while the parser is on the tab_bar start tag. tabs and badge are searched at the same
	 * depth one after the other, so a badge is read only when it comes after tabs. If tabs is
	 * missing, the first search stops on the tab_bar end tag, and the badge search then returns 0
	 * at once.
	 */
	private TabBar loadTabBar(int iBaseDepth){
		TabBar tabBar = new TabBar();
		setAttributes(tabBar, ATTR_SET_TAB_BAR);

		int tag = waitTags(iBaseDepth, TAG_NAME_TABS);
		if ( tag == 1 ) {
			tabBar.tabs = loadTabs(iBaseDepth + 1);
		}

		tag = waitTags(iBaseDepth, TAG_NAME_BADGE);
		if ( tag == 1 ) {
			// One setAttributes call per name copies the same values as a single call listing all
			// five names.
			Badge badge = new Badge();
			setAttributes(badge, ATTR_NAME_BACKGROUND);
			setAttributes(badge, ATTR_NAME_SIZE);
			setAttributes(badge, ATTR_NAME_WEIGHT);
			setAttributes(badge, ATTR_NAME_FONT);
			setAttributes(badge, ATTR_NAME_COLOR);
			tabBar.badge = badge;			
		}

		return tabBar;
	}	
	
	/**
	 * Collects every tab at iBaseDepth in document order; index is the 0-based count of tabs read
	 * before it, so the third tab gets 2. An empty tabs element yields an empty list, not null.
	 */
	private Tabs loadTabs(int iBaseDepth){
		Tabs tabs = new Tabs();
		
		ArrayList<Tab> arrayTab = new ArrayList<Tab>();
		
		int idxTab = 0;
		int tag = waitTags(iBaseDepth, TAG_NAME_TAB);
		while (tag > 0) {		
			Tab tab = new Tab();
			tab.index = idxTab;

			// Tab attributes must be read before the child search below moves the parser off the
			// tab start tag.
			setAttributes(tab, ATTR_NAME_ID);				
			setAttributes(tab, ATTR_NAME_BACKGROUND);				
			setAttributes(tab, ATTR_NAME_BACKGROUND_SELECTED);				

			// A tab's children may come in any order; a repeated icons, caption or behaviors
			// replaces the earlier one, and the loop ends at the tab end tag.
			tag = waitTags(iBaseDepth + 1, TAG_SET_TAB);
			while (tag > 0) {
				switch (tag) {
				    case TAG_ICONS   :
				    	tab.icons = loadIcons(iBaseDepth + 2);
					    break;
				    case TAG_CAPTION :
				    	tab.caption = loadCaption();
					    break;
				    case TAG_BEHAVIORS :
				    	tab.behaviors = loadBehaviors(iBaseDepth + 2);
					    break;
				}
				tag = waitTags(iBaseDepth + 1, TAG_SET_TAB);
			} 
		    
		    arrayTab.add(tab);

			tag = waitTags(iBaseDepth, TAG_NAME_TAB);
			idxTab++;
		} 
		
		tabs.tabs = arrayTab;

		return tabs;
	}	
	
	/**
	 * Reads the x attribute of icons, then adds one Img per img child in document order.
	 */
	private Icons loadIcons(int iBaseDepth){
		Icons icons = new Icons();
		
		setAttributes(icons, ATTR_SET_ICON);
		int tag = waitTags(iBaseDepth, TAG_NAME_IMG);
		while (tag > 0) {
			icons.add(loadImg());
			tag = waitTags(iBaseDepth, TAG_NAME_IMG);
		} 

		return icons;
	}	
	
	/**
	 * img要素のアトリビュートを読みこむ
	 * @return Img
	 */
	private Img loadImg(){
		Img img = new Img();
		setAttributes(img, ATTR_SET_IMG);
		return img;
	}	
	
	/**
	 * タブのキャプションを読みこむ
	 * @return Caption
	 */
	private Caption loadCaption(){
		Caption caption = new Caption();
		
		// Attributes come first because getText moves off the start tag. The text joins only the
		// text events that come before the caption end tag or its first child element.
		setAttributes(caption, ATTR_SET_CAPTION);
		caption.text = getText();
		
		return caption;
	}	

	/**
	 * Returns null rather than an empty list when no behavior element is found; behaviors with an
	 * unsupported event are left out.
	 */
	private List<AppEvent> loadBehaviors(int iBaseDepth) {
		List<AppEvent> list = null;
		
		int tag = waitTags(iBaseDepth, TAG_NAME_BEHAVIOR);
		while (tag > 0) {
			if (list == null) {
				list = new ArrayList<AppEvent>();
			}
			AppEvent behavior = loadBehavior(iBaseDepth + 1);
			if (behavior != null) {
				list.add(behavior);
			}
			tag = waitTags(iBaseDepth, TAG_NAME_BEHAVIOR);
		}
		return list;
	}
	
	/**
	 * behavior要素を一個読み込む
	 * @param iBaseDepth 子要素の階層
	 * @return 対応していないイベントならnull
	 */
	private AppEvent loadBehavior(int iBaseDepth) {
		String event = getAttribute(ATTR_NAME_EVENT);
		
		AppEvent appEvent = null;
		// Any of these five event names, each matched against the toString of an EVENT_TYPE
		// constant, yields a ViewWillAppearEvent. Any other or missing event value leaves appEvent
		// null, and the caller's next search then passes over that element's children.
		if (EnumConst.EVENT_TYPE.viewwillappear.toString().equals(event) ||
			EnumConst.EVENT_TYPE.viewwilldisappear.toString().equals(event) ||
			EnumConst.EVENT_TYPE.viewdidload.toString().equals(event) ||
			EnumConst.EVENT_TYPE.viewdidappear.toString().equals(event) ||
			EnumConst.EVENT_TYPE.viewdiddisappear.toString().equals(event)) {
			// TODO 一応
			appEvent = new ViewWillAppearEvent();
		}
		if (appEvent != null) {
			appEvent.setBehaviors(loadBehaviorList(iBaseDepth));
		}
	
		return appEvent;
	}
	
	/**
	 * Returns null when no load_components child is found, otherwise one behavior per child in
	 * document order.
	 */
	private List<AppBehavior> loadBehaviorList(int iBaseDepth) {
		List<AppBehavior> list = null;
		
		int tag = waitTags(iBaseDepth, TAG_NAME_LOAD_COMPONENTS);
		while (tag > 0) {
			if (list == null) {
				list = new ArrayList<AppBehavior>();
			}
			LoadComponentsBehavior behavior = loadLoadComponents();
			if (behavior != null) {
				list.add(behavior);
			}
			tag = waitTags(iBaseDepth, TAG_NAME_LOAD_COMPONENTS);
		}

		return list;
	}
	
	private LoadComponentsBehavior loadLoadComponents() {
		LoadComponentsBehavior behavior = new LoadComponentsBehavior();
		
		setAttributes(behavior, ATTR_NAME_URL);
		
		return behavior;
	}
	
	/**
	 * nav_bar要素の読み取り
	 * @return NavBar
	 */
	private NavBar loadNavBar(){
		NavBar navBar = new NavBar();
		
		setAttributes(navBar, ATTR_SET_NAV_BAR);
		
		return navBar;
	}

	/**
	 * Unlike loadBehaviors, always returns an Assets, whose list is empty when there are no asset
	 * children.
	 */
	private Assets loadAssets(int iBaseDepth){
		
		ArrayList<Asset> elements = new ArrayList<Asset>();
		
		int tag = waitTags(iBaseDepth, TAG_NAME_ASSET);
		while (tag > 0) {
			elements.add(loadAsset(iBaseDepth + 1));
			tag = waitTags(iBaseDepth, TAG_NAME_ASSET);
		} 
		
		Assets assets = new Assets();
		assets.assets = elements;
		
		return assets;		
	}	
	
	/**
	 * Assetsタグ内のAssetを一個読み込む
	 * @param iBaseDepth 子要素の階層
	 * @return Asset
	 */
	private Asset loadAsset(int iBaseDepth){
		
		Asset asset = new Asset();
		
		// Each recognised child's text is stored as a string, width and height included. A missing
		// child leaves its field as constructed, a repeated one overwrites the earlier value, and
		// other names are skipped.
		int tag = waitTags(iBaseDepth, TAG_SET_ASSET);
		while (tag > 0) {
			switch (tag) {
				case TAG_ASSET_ID:
					asset.id = getText();
					break;
				case TAG_ASSET_PATH:
					asset.path = getText();
					break;
				case TAG_ASSET_RETINA_PATH:
					asset.retinaPath = getText();
					break;
				case TAG_ASSET_WIDTH:
					asset.width = getText();
					break;
				case TAG_ASSET_HEIGHT:
					asset.height = getText();
					break;
			} 
			tag = waitTags(iBaseDepth, TAG_SET_ASSET);
		}
		
		return asset;
	}
}
