/*
 * Describes an image sent as one request parameter, taken either from a view by id or from an
 * asset. HttpBehavior prefers id over asset and switches the whole request to POST whenever such
 * an item is present.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class HttpRequestBehaviorItemPhoto extends HttpRequestBehaviorItem implements IAttributeHolder {

    private static final long serialVersionUID = 1L;
    private static final String ATTR_NAME_ID = "id";
    private static final String ATTR_NAME_ASSET = "asset";
    private static final String ATTR_NAME_NAME = "name";
    private static final String[] ATTR_SET = {
            ATTR_NAME_ID, ATTR_NAME_ASSET, ATTR_NAME_NAME
    };

    /**
     * Id of a view that must implement IGetHttpRequestData to supply the image body.
     */
    public String id;
    /**
     * Asset id looked up through ViewUtil.findAssetByid; the file at its retina path is sent.
     */
    public String asset;

    @Override
    public void setAttribute(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName.equals(ATTR_NAME_ID)) {
            this.id = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_ASSET)) {
            this.asset = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_NAME)) {
            this.name = attributeValue;
        }
    }

}
