/*
 * Wraps an XmlPullParser over a byte array and offers forward-only helpers that subclasses combine
 * into nested loaders. waitTags finds the next wanted child at a given depth, and the other
 * helpers read text or attributes at the current position. All of them share one parser cursor and
 * the mStartTagAhead flag that passes state from getText to waitTags. Failures are logged and come
 * back as 0 or null.
 */
package jp.prilevo.cloudnine9.parser;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import jp.prilevo.cloudnine9.exception.AppRuntimeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppXmlParser {
	
	protected XmlPullParser mParser;
	
	private final static int NOT_FOUND   = 0;

	/** getText stopped on the start tag of a child that waitTags has not looked at yet. */
	private boolean mStartTagAhead = false;
	
	public AppXmlParser(){}
	
	public AppXmlParser(byte[] bytes){
		
		if( bytes == null || bytes.length == 0 ){
			Log.e(getClass().getSimpleName(), "XMLデータのバイト配列が指定されていません。");
			throw new AppRuntimeException();
		}
		
		try{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			mParser = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser detect the encoding from the input.
			mParser.setInput(inputStream, null);

		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "XMLパーサの生成に失敗しました。");
			throw new AppRuntimeException(e);
		}
	}
	
	/**
	 * 指定階層でタグ名の候補を探す。
	 * 見つかれば候補の1始まりの番号、指定階層を抜けたか見つからなければNOT_FOUNDを返す。
	 */
	public int waitTags(int iBaseDepth, String[] arrTagName){
		
		// Returns the 1-based position of the first start tag at exactly iBaseDepth whose name is
		// in arrTagName, skipping other tags at that depth and all deeper events. For example,
		// waitTags(3, {tab_bar, nav_bar, assets}) on nav_bar returns 2. It returns 0 at the end of
		// the document, on an exception, or on an end tag shallower than iBaseDepth, and it leaves
		// the cursor there for the parent's own search.
		try {
			
			int eventType = mParser.getEventType();
			
			//まず自身がXmlPullParser.START_TAGかTEXTなら前進する（getTextが止まった子の開始タグは除く）
			if ( (eventType == XmlPullParser.START_TAG && !mStartTagAhead) || eventType == XmlPullParser.TEXT ) {
				// Steps off the start tag a previous call returned, so the same element is not
				// matched again.
				eventType = mParser.next();
			}
			mStartTagAhead = false;
			
			//依頼された階層より浅い位置の終了タグなら見つからなかったものとみなす。
			int baseDepth = mParser.getDepth();
			if (baseDepth < iBaseDepth && eventType == XmlPullParser.END_TAG) {
				return NOT_FOUND;
			}

			//依頼された階層より深い位置から呼ばれた場合は依頼された階層を基準にする
			if (baseDepth > iBaseDepth) {
				// Without this clamp, a search starting inside a deeper subtree would stop as soon
				// as it climbed out, before reaching siblings at iBaseDepth.
				baseDepth = iBaseDepth;
			}

			int idx;
			while(eventType != XmlPullParser.END_DOCUMENT){
				int currentDepth = mParser.getDepth();

				if ( currentDepth == iBaseDepth && eventType == XmlPullParser.START_TAG ) {
					String tagName = mParser.getName();	
					idx = 1;
					for (String parentTagName : arrTagName) {
						if ( parentTagName.equals(tagName) ) {
							return idx;
						}
						idx++;
					}
				} else if ( baseDepth > currentDepth && eventType != XmlPullParser.TEXT
						|| iBaseDepth > currentDepth && eventType == XmlPullParser.END_TAG ) {
					// An end tag above the requested depth closes the parent, as at the start above.
					return NOT_FOUND;
				}

				eventType = mParser.next();
			}
		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "Parser.waitTags 予期しない例外を捕捉", e);			
		}
		return NOT_FOUND;
	}

	public int waitTags(int iBaseDepth, String sTagName){
		return waitTags(iBaseDepth, new String[] {sTagName});
	}
	
	/**
	 * 現在の要素のテキストを返す。文書の終わりに達した場合や例外時はnull
	 * @return テキスト
	 */
	public String getText(){
		
		// Joins the text events at the starting element's depth and stops at its end tag or at the
		// first child start tag, which sits one level deeper. On a child it sets mStartTagAhead,
		// so that waitTags examines the child instead of stepping past it.
		try{
			StringBuilder stringBuilder = new StringBuilder();
		
			int eventType = mParser.getEventType();
			int baseDepth = mParser.getDepth();
			
			while( baseDepth == mParser.getDepth() && eventType != XmlPullParser.END_TAG ){

				if( eventType == XmlPullParser.END_DOCUMENT ){
					return null;
				}
				
				if( eventType == XmlPullParser.TEXT ){
					stringBuilder.append(mParser.getText());
				}

				eventType = mParser.next();
			}
			mStartTagAhead = (eventType == XmlPullParser.START_TAG);
			return stringBuilder.toString();
		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "Parser.getText 予期しない例外を捕捉", e);
		}
		return null;
	}

	/**
	 * Hands each attribute of the current start tag whose name is listed to the holder; does
	 * nothing when the cursor is not on a start tag.
	 */
	public void setAttributes(IAttributeHolder holder, String... arrAttrName){

		try{
			int eventType = mParser.getEventType();
			if(eventType != XmlPullParser.START_TAG){
				return;
			}

			int attrCount = mParser.getAttributeCount();
			for(int i = 0; i < attrCount; i++){
				String attrName = mParser.getAttributeName(i);
				for(String name : arrAttrName){
					if(name.equals(attrName)){
						holder.setAttribute(attrName, mParser.getAttributeValue(i));
						break;
					}
				}
			}
		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "Parser.setAttribute 予期しない例外を捕捉", e);
		}
	}
	
	/**
	 * Filters the same way into a new map: null off a start tag or on failure, empty when no names
	 * match.
	 */
	public HashMap<String, String> getAttributes(String... arrAttrName){

		try{
			int eventType = mParser.getEventType();
			if(eventType != XmlPullParser.START_TAG){
				return null;
			}

			HashMap<String, String> ret = new HashMap<String, String>();
			int attrCount = mParser.getAttributeCount();
			for(int i = 0; i < attrCount; i++){
				String attrName = mParser.getAttributeName(i);
				for(String name : arrAttrName){
					if(name.equals(attrName)){
						ret.put(attrName, mParser.getAttributeValue(i));
						break;
					}
				}
			}
			return ret;
		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "Parser.setAttribute 予期しない例外を捕捉", e);
			return null;
		}
	}
	
	public String getAttribute(String attrName) {
		try{
			int eventType = mParser.getEventType();
			if(eventType != XmlPullParser.START_TAG){
				return null;
			}

			int attrCount = mParser.getAttributeCount();
			for(int i = 0; i < attrCount; i++){
				String attrNameIn = mParser.getAttributeName(i);
				if (attrName.equals(attrNameIn)) {
					return mParser.getAttributeValue(i);
				}
			}

		} catch(Exception e){
			Log.e(getClass().getSimpleName(), "Parser.setAttribute 予期しない例外を捕捉", e);
		}
		
		return null;
	}
}
