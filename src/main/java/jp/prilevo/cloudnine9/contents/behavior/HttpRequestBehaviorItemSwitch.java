/*
 * Points by id at a view whose own IGetHttpRequestData supplies the parameter body, sent under
 * name. When the view is missing or does not implement that interface, HttpBehavior logs a warning
 * and leaves the parameter out.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class HttpRequestBehaviorItemSwitch extends HttpRequestBehaviorItem implements IAttributeHolder {

    private static final long serialVersionUID = 1L;
    private static final String ATTR_NAME_ID = "id";
    private static final String ATTR_NAME_NAME = "name";
    private static final String[] ATTR_SET = {
            ATTR_NAME_ID, ATTR_NAME_NAME
    };

    public String id;

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName.equals(ATTR_NAME_ID)) {
            this.id = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_NAME)) {
            this.name = attributeValue;
        }
    }

    @Override
    public void setAttribute(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }
}
